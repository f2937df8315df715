/*
 * Base for drawing contexts backed by a raster surface, with size and resolution fixed at
 * construction. Scale factors compare the device DPI with the standard 96, so a 192-dpi context
 * has scale 2. Renderers divide width and height by that scale to work in 96-dpi units, and
 * subclasses supply the surface through GetDrawingArea.
 */
package com.garderio.printengine.renderers;

public abstract class RasterizedDrawingContext extends DrawingContext {

    private double width, height;

    public static double getStandardDpiX(){
        return 96.0;
    }

    public static double getStandardDpiY(){
        return 96.0;
    }

    private final double dpiX;
    private final double dpiY;

    public RasterizedDrawingContext(double width, double height, double dpiX, double dpiY)
    {
        this.width = width;
        this.height = height;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public double getScaleX() { return this.dpiX / RasterizedDrawingContext.getStandardDpiX(); } ;
    public double getScaleY() { return this.dpiY / RasterizedDrawingContext.getStandardDpiY(); } ;

    public double getWidth() { return width; } ;
    public double getHeight() { return height; } ;

    public double getDpiX() { return dpiX; } ;
    public double getDpiY() { return dpiY; } ;


    public abstract Object GetDrawingArea();

}
