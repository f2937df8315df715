/*
 * Holds the parameters of one symbol size as seven public fields. The constructor sets them once,
 * with no checks or derived values.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

public class Matrix
{
        public int Height;
        public int Width;
        public int FH;
        public int FW;
        public int Bytes;
        public int Datablock;
        public int RSblock;

    public Matrix(int height, int width, int fh, int fw, int bytes, int datablock, int rsBlock)
    {
        Height = height;
        Width = width;
        FH = fh;
        FW = fw;
        Bytes = bytes;
        Datablock = datablock;
        RSblock = rsBlock;
    }
}
