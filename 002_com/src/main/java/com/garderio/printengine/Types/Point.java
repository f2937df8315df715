/*
 * Mutable point with double coordinates, moved in place by offset. equals uses Double.compare, so
 * NaN equals NaN and 0.0 differs from -0.0, matching the Double hash codes that Objects.hash
 * combines.
 */
package com.garderio.printengine.Types;

import java.util.Objects;

/**
 * A position given by its X and Y coordinates.
 */
public class Point {
    private double x;
    private double y;

    public Point() {
    }

    public Point(double x, double y) {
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

    /** Moves this point by the given amounts. */
    public void offset(double offsetX, double offsetY) {
        // Moving a point changes its hash code, so a point held in a hash set must be removed
        // before it is moved.
        x += offsetX;
        y += offsetY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point p = (Point) o;
        return Double.compare(p.x, x) == 0 && Double.compare(p.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        // (1.5, 2) prints as "1.5,2.0".
        return x + "," + y;
    }
}
