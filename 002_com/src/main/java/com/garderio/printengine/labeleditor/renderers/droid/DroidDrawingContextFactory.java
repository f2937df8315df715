/*
 * Builds Android render targets and the drawing contexts that paint on them.
 * CreateRenderTargetBitmap makes a DroidRenderTargetBitmap, and CreateDrawingContext wraps that
 * object's native Bitmap in a DroidDrawingContext, passing along its width, height and dpi. Any
 * other RenderTargetBitmap type is rejected with IllegalArgumentException, so a context can only
 * be made for a bitmap created here.
 */
package com.garderio.printengine.labeleditor.renderers.droid;

import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.RenderTargetBitmap;

public class DroidDrawingContextFactory
{
    /**DroidDrawingContextFactory constructor
     */
    public DroidDrawingContextFactory() { }

    public DrawingContext CreateDrawingContext(boolean isPrintMode, RenderTargetBitmap bitmap) 
    {
        if (bitmap instanceof DroidRenderTargetBitmap)
        {
            var droidRenderTargetBitmap = (DroidRenderTargetBitmap)bitmap;
            return new DroidDrawingContext(
                droidRenderTargetBitmap.getBitmap(),
                isPrintMode,
                droidRenderTargetBitmap.getWidth(),
                droidRenderTargetBitmap.getHeight(),
                droidRenderTargetBitmap.getDpiX(),
                droidRenderTargetBitmap.getDpiY());
        }
        else
            throw new IllegalArgumentException("Need A DroidRenderTargetBitmap");
    }

    public RenderTargetBitmap CreateRenderTargetBitmap(double pixelWidth, double pixelHeight, double dpiX, double dpiY)
    {
        // The int casts truncate, so a width of 100.9 gives a 100-pixel bitmap and a dpi of 299.7
        // becomes 299.
        return new DroidRenderTargetBitmap((int)pixelWidth, (int)pixelHeight, (int)dpiX, (int)dpiY);
    }

    /**
     * Same as the two-argument overload with isPrintMode false, so text keeps antialiasing and
     * rectangles are not inset by a pixel.
     */
    public DrawingContext CreateDrawingContext(RenderTargetBitmap bitmap)
    {
        if (bitmap instanceof DroidRenderTargetBitmap)
        {
            var droidRenderTargetBitmap = (DroidRenderTargetBitmap)bitmap;

            return new DroidDrawingContext(
                droidRenderTargetBitmap.getBitmap(),
                    false,
                droidRenderTargetBitmap.getWidth(),
                droidRenderTargetBitmap.getHeight(),
                droidRenderTargetBitmap.getDpiX(),
                droidRenderTargetBitmap.getDpiY());
        }
        else
            throw new IllegalArgumentException("Need A DroidRenderTargetBitmap");
    }
}
