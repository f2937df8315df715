package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

/**
 * Module placement grids of the square ECC 000-140 symbols, one per side length (odd, 7 to 47),
 * that DataMatrixEncoder keys by side. Only ECC 200 is encoded (DataMatrixEncoder refuses every
 * other level before a grid would be read), so the grids are allocated at their sizes and left
 * unfilled.
 */
public class PlacementLarge {
    public final int[][] Placement_7x7 = new int[7][7];
    public final int[][] Placement_9x9 = new int[9][9];
    public final int[][] Placement_11x11 = new int[11][11];
    public final int[][] Placement_13x13 = new int[13][13];
    public final int[][] Placement_15x15 = new int[15][15];
    public final int[][] Placement_17x17 = new int[17][17];
    public final int[][] Placement_19x19 = new int[19][19];
    public final int[][] Placement_21x21 = new int[21][21];
    public final int[][] Placement_23x23 = new int[23][23];
    public final int[][] Placement_25x25 = new int[25][25];
    public final int[][] Placement_27x27 = new int[27][27];
    public final int[][] Placement_29x29 = new int[29][29];
    public final int[][] Placement_31x31 = new int[31][31];
    public final int[][] Placement_33x33 = new int[33][33];
    public final int[][] Placement_35x35 = new int[35][35];
    public final int[][] Placement_37x37 = new int[37][37];
    public final int[][] Placement_39x39 = new int[39][39];
    public final int[][] Placement_41x41 = new int[41][41];
    public final int[][] Placement_43x43 = new int[43][43];
    public final int[][] Placement_45x45 = new int[45][45];
    public final int[][] Placement_47x47 = new int[47][47];
}
