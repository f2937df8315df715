package com.garderio.printengine.common;

/**
 * A position given by its X and Y coordinates.
 */
public class PointDouble {
    private double x;
    private double y;

    public PointDouble() {
    }

    public PointDouble(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
