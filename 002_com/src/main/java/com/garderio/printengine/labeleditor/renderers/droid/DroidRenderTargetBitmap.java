/*
 * Holds an ARGB_8888 Android Bitmap sized from the constructor's width and height, and hands its
 * pixels to the shared raster pipeline as packed ARGB ints. close, Dispose and finalize all go
 * through doDispose, where the _disposed flag makes the bitmap be recycled at most once.
 */
package com.garderio.printengine.labeleditor.renderers.droid;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.garderio.printengine.renderers.Int32Rect;
import com.garderio.printengine.renderers.RasterizedRenderTargetBitmap;

public class DroidRenderTargetBitmap extends RasterizedRenderTargetBitmap
{
    private final Bitmap bitmap;

    public DroidRenderTargetBitmap(double width, double height, double dpiX, double dpiY)
    {
        super(width, height, dpiX, dpiY);
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() { return bitmap; }

    private boolean _disposed;

    @Override
    public Pair<byte[], int[]> GetBitmapPixelValues(byte[] rbgValues, int[] alphaValues)
    {
        // One int per pixel in row-major order with a row stride equal to the width; in a 4x3
        // bitmap, pixel (1,2) lands at index 2*4+1=9.
        int[] pixels = new int[getBitmap().getWidth() * getBitmap().getHeight()];

        try
        {
            getBitmap().getPixels(pixels, 0, getBitmap().getWidth(), 0, 0, getBitmap().getWidth(), getBitmap().getHeight());
        }
         catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            // On failure the pair carries null pixels; rbgValues is returned unchanged and
            // alphaValues is not used.
            pixels = null;
        }

        return new Pair<>(rbgValues, pixels);
    }

    @Override
    public Object getNativeBitmap() { return getBitmap(); }

    @Override
    public int GetBitmapWidth()
    {
        return getBitmap().getWidth();
    }

    @Override
    public int GetBitmapHeight()
    {
        return getBitmap().getHeight();
    }

    @Override
    public void CopyPixels(Int32Rect rect, int[] buffer, int bufferOffset, int stride)
    {
        // Pixels are written relative to the rectangle's origin: with X=10, Y=5, stride 20 and
        // offset 0, pixel (12,7) goes to 0+2*20+2=42.
        int sourceX = rect.X;
        int sourceY = rect.Y;

        int sourceMaxX = rect.X + rect.Width;
        int sourceMaxY = rect.Y + rect.Height;

        for (int x = sourceX; x < sourceMaxX; x++)
            for(int y = sourceY; y < sourceMaxY; y++)
                buffer[bufferOffset + (y - sourceY) * stride + (x - sourceX)] = getBitmap().getPixel(x,y);
    }

    @Override
    public void close() { Dispose(); }

    @Override
    public void Dispose()
    {
        doDispose();
    }


    public void doDispose()
    {
        // The flag keeps a second Dispose or a later finalize from recycling the bitmap again.
        if (!_disposed)
        {
            if(getBitmap() != null)
                getBitmap().recycle();
        }

        _disposed = true;
    }

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        doDispose();
    }
}
