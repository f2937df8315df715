/*
 * Wraps a single Rect describing a rectangular shape; the no-argument form leaves it null.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;

public class RectangleGeometry {
    private Rect rect;

    public RectangleGeometry() {}

    public RectangleGeometry(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
