package com.garderio.printengine.renderers;

/**
 * The offsets below are static, so every instance and every renderer shares them, and setting one
 * affects all later renders.
 */
public class RenderOverride extends IRenderOverrides
{
    public RenderOverride()
    {
        imagePlaceholderMode = ImagePlaceholderMode.DrawX;
    }

    /**
     * The x-axis offset applied when rendering for print.
     */
    private static double printOffsetX;
    public static double getPrintOffsetX() { return printOffsetX; }
    public static void setPrintOffsetX(double value) { printOffsetX = value; }

    /**
     * The y-axis offset applied when rendering for print.
     */
    private static double printOffsetY;
    public static double getPrintOffsetY() { return printOffsetY; }
    public static void setPrintOffsetY(double value) { printOffsetY = value; }

    /**
     * The x-axis offset applied to object positions when rendering for print or preview.
     */
    private static double previewPrintOffsetX;
    /**
     * RectangleRenderer adds this in inches to the X position before scaling, in Print and Preview
     * modes.
     */
    public static double getPreviewPrintOffsetX() { return previewPrintOffsetX; }
    public static void setPreviewPrintOffsetX(double value) { previewPrintOffsetX = value; }

    /**
     * The y-axis offset applied to object positions when rendering for print or preview.
     */
    private static double previewPrintOffsetY;
    public static double getPreviewPrintOffsetY() { return previewPrintOffsetY; }
    public static void setPreviewPrintOffsetY(double value) { previewPrintOffsetY = value; }
}
