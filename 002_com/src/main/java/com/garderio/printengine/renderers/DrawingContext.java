/*
 * Abstract drawing surface that renderers draw onto. Subclasses implement shape, geometry and
 * image drawing, background filling, image rotation, antialias control, and the Push and Pop
 * operations for clips, transforms and opacity. Disposal is handled here: Dispose and close both
 * run the Dispose(boolean) hook with true at most once, guarded by a flag, so a context works in
 * try-with-resources.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;
import android.graphics.Paint;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;

public abstract class DrawingContext implements AutoCloseable
{
    private boolean _disposed = false;

    private Paint paintObj;
    public boolean useAntiAlias;

    public abstract void Pop();

    public abstract void DrawRoundedRectangle(Brush brush, Pen pen, Rect rectangle, double width, double height);
    public abstract void DrawLine(Pen pen, Point point1, Point point2);

    public abstract void DrawRectangle(Brush brush, Pen pen, Rect rectangle);
    public abstract void DrawEllipse(Brush brush, Pen pen, Point center, double radiusX, double radiusY);
    public abstract void DrawGeometry(Brush brush, Pen pen, Geometry geometry);

    public abstract void FillBackgroundWithColor(Color color);
    public abstract BitmapImage RotateImage(BitmapImage image, double angle);
    public abstract void DrawImage(BitmapImage brandImage, Rect rect, DrawMode drawMode, boolean renderShapeAsRectangle);

    public abstract void PrintingRenderingCompleted();

    public abstract void PushClip(RectangleGeometry clipGeometry);
    public abstract void PushTransform(Transform skTransform);
    public abstract void PushOpacity(double opacity);
    public abstract boolean isUseAntiAlias();
    public abstract void setUseAntiAlias(boolean value);

    public void Dispose() {
        if(!_disposed)
        {
            // The flag is set before the hook runs, so the hook is not rerun if it calls Dispose
            // again or throws.
            _disposed = true;
            Dispose(true);
        }
    }

    /**
     * Override to release resources; the base version does nothing.
     */
    public void Dispose(boolean disposing) {
    }

    @Override
    public void close() {
        Dispose();
    }
}
