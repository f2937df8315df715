/*
 * Plain holder of six double measurements of a laid-out text, each with a getter and setter and no
 * checks, so a new instance reads 0.0 for every field until set.
 */
package com.garderio.printengine.common;

/**
 * Measured size of a laid-out text, in 96-DPI units.
 */
public class TextMetrics {
    /**
     * Stored as set; it is not derived from the whitespace or width fields.
     */
    private double height;
    private double width;
    private double start;
    private double topWhitespace;
    private double bottomWhitespace;
    private double wrapWidth;

    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }

    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }

    public double getStart() { return start; }
    public void setStart(double start) { this.start = start; }

    public double getTopWhitespace() { return topWhitespace; }
    public void setTopWhitespace(double topWhitespace) { this.topWhitespace = topWhitespace; }

    public double getBottomWhitespace() { return bottomWhitespace; }
    public void setBottomWhitespace(double bottomWhitespace) { this.bottomWhitespace = bottomWhitespace; }

    public double getWrapWidth() { return wrapWidth; }
    public void setWrapWidth(double wrapWidth) { this.wrapWidth = wrapWidth; }
}
