/*
 * Holds a width, height and separate horizontal and vertical resolution fixed at construction, and
 * passes them to a new DroidDrawingContext on every RenderOpen call.
 */
package com.garderio.printengine.labeleditor.renderers.droid;

import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.DrawingVisual;

public class DroidDrawingVisual extends DrawingVisual {

    double _w; double _h;
    double _dpix;
    double _dpiy;

    public DroidDrawingVisual(double w, double h, double dpix, double dpiy) {
        _w = w;
        _h = h;
        _dpix = dpix;
        _dpiy = dpiy;
    }

    @Override
    public DrawingContext RenderOpen() {
        // Each call builds a fresh context, so separate calls share only these stored values.
        return new DroidDrawingContext(_w, _h, _dpix, _dpiy);
    }
}
