/*
 * Mutable double width and height with plain accessors and no checks; the no-argument constructor
 * leaves both at 0.0.
 */
package com.garderio.printengine.common;

/**
 * A width and a height.
 */
public class SizeDouble {
    private double width;
    private double height;

    public SizeDouble() {
    }

    public SizeDouble(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
