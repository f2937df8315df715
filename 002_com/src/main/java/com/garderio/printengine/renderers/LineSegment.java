package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Point;

/**
 * A straight segment from the previous point to this one.
 */
public class LineSegment extends PathSegment {
    private Point point;

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
