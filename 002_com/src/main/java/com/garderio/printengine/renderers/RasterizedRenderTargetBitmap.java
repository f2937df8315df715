/*
 * Base for bitmap render targets; width, height and the horizontal and vertical DPI are set once
 * at construction and cannot change afterwards, and a native bitmap object is exposed through
 * getNativeBitmap.
 */
package com.garderio.printengine.renderers;

public abstract class RasterizedRenderTargetBitmap extends RenderTargetBitmap {

    private final double width,height,dpiX,dpiY;
    private Object nativeBitmap;

    public RasterizedRenderTargetBitmap(double width, double height, double dpiX, double dpiY)
    {
        super();
        this.width = width;
        this.height = height;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getDpiX() {
        return dpiX;
    }

    public double getDpiY() {
        return dpiY;
    }

    public Object getNativeBitmap() {
        return nativeBitmap;
    }
}
