package com.garderio.printengine.common;

import com.garderio.printengine.Types.Point;

/**
 * A position given by its X and Y coordinates.
 */
public class PointDouble extends Point {
    public PointDouble() {
    }

    public PointDouble(double x, double y) {
        super(x, y);
    }
}
