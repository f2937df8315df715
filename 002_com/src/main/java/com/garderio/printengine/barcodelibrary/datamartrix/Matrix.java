/*
 * Holds seven integer values for one matrix size, set once by the constructor and exposed as
 * public fields; nothing here checks them.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

public class Matrix {
    public int FW;
    public int Height;
    public int Datablock;
    public int Width;
    public int Bytes;
    public int RSblock;
    public int FH;

    /**
     * Height is passed before width, unlike the field order.
     */
    public Matrix(int H, int W, int FH, int FW, int Bytes, int Datablock, int RSblock) {
        this.Height = H;
        this.Width = W;
        this.FH = FH;
        this.FW = FW;
        this.Bytes = Bytes;
        this.Datablock = Datablock;
        this.RSblock = RSblock;
    }
}
