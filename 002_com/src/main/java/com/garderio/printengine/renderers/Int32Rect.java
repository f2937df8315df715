package com.garderio.printengine.renderers;

/**
 * A pixel rectangle with public fields, all 0 when built without arguments.
 */
public class Int32Rect {
    public int X;
    public int Y;
    public int Width;
    public int Height;

    public Int32Rect() {
    }

    public Int32Rect(int x, int y, int width, int height) {
        X = x;
        Y = y;
        Width = width;
        Height = height;
    }
}
