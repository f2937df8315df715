package com.garderio.printengine.renderers;

import androidx.core.util.Pair;

/**
 * A bitmap that a DrawingContext draws into and whose pixels can be read back.
 */
public abstract class RenderTargetBitmap implements AutoCloseable {

    public abstract Pair<byte[], int[]> GetBitmapPixelValues(byte[] rbgValues, int[] alphaValues);

    public abstract Object getNativeBitmap();

    public abstract int GetBitmapWidth();

    public abstract int GetBitmapHeight();

    public abstract void CopyPixels(Int32Rect rect, int[] buffer, int bufferOffset, int stride);

    public abstract void Dispose();

    @Override
    public abstract void close();
}
