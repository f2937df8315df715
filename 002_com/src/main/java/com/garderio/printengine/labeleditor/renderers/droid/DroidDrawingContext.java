package com.garderio.printengine.labeleditor.renderers.droid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.Geometry;
import com.garderio.printengine.renderers.LineSegment;
import com.garderio.printengine.renderers.PathFigure;
import com.garderio.printengine.renderers.PathGeometry;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RectangleGeometry;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.Transform;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.FillRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;

/**
 * Drawing context backed by an Android Canvas. Coordinates arrive in document units and are
 * multiplied by getScaleX or getScaleY before they reach the canvas. Each PushTransform records an
 * undo step that Pop replays, last in first out.
 */
public class DroidDrawingContext extends RasterizedDrawingContext
{
    private Canvas canvas;
    /**
     * PushTransform adds an entry for each recognized transform type, and PushClip and PushOpacity
     * add one that undoes nothing. Pop removes the latest entry, so it throws EmptyStackException
     * when nothing has been pushed.
     */
    private final Stack<Consumer> popActions = new Stack<>();
    private Bitmap bitmap;
    private final boolean isPrintMode;
    private boolean useAntiAlias;

    /**DroidDrawingContext is a drawing context that provides a method for drawing an item.
     * @param bitmap bitmap to draw on
     * @param isPrintMode whether or not we are drawing for print
     * @param w Width of the bitmap
     * @param h Height of the bitmap
     * @param dpiXAsDouble The dpi of the x coordinates
     * @param dpiYAsDouble The dpi of the y coordinates
     */
    public DroidDrawingContext(final Bitmap bitmap, final boolean isPrintMode, final double w, final double h, final double dpiXAsDouble, final double dpiYAsDouble)
    {
        super(w, h, dpiXAsDouble, dpiYAsDouble);
        setBitmap(bitmap);
        // The canvas draws straight into the given bitmap. setCanvas can replace the canvas later,
        // but getBitmap still returns this bitmap.
        canvas = new Canvas(getBitmap());
        this.isPrintMode = isPrintMode;
        // Anti-aliasing starts on. Each draw method reads the flag when it builds its Paint.
        setUseAntiAlias(true);
    }
    /**
     * A context without a canvas or bitmap; setCanvas gives it one.
     */
    public DroidDrawingContext(final double w, final double h, final double dpiXAsDouble, final double dpiYAsDouble)
    {
        super(w, h, dpiXAsDouble, dpiYAsDouble);
        this.isPrintMode = false;
        setUseAntiAlias(true);
    }
    private void setBitmap(final Bitmap bitmap) { this.bitmap = bitmap; }

    /** Rect is mutable and Scale changes it in place; the draw methods scale a copy. */
    private static Rect copyOf(final Rect rect)
    {
        return rect.IsEmpty() ? rect : new Rect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * A dash pattern is applied only for a non-solid style with at least two entries. Otherwise
     * the paint keeps its solid default.
     */
    private static void InitializePaintWithPenDashStyle(final Paint paint, final Pen pen)
    {
        if (paint != null && pen != null && pen.getDashStyle() != DashStyles.getSolid() && pen.getDashStyle().Dashes != null && pen.getDashStyle().Dashes.size() >= 2)
        {
            // Even entries are dash lengths widened by the pen thickness, odd entries are gap lengths
            var floatArray = new ArrayList<Float>();
            for (int i = 0; i < pen.getDashStyle().Dashes.size(); i++)
            {
                if (i % 2 == 0)
                    floatArray.add((float)(pen.getDashStyle().Dashes.get(i) * pen.getThickness() + 2.0f * 0.5 * pen.getThickness()));
                else
                    floatArray.add((float)(pen.getDashStyle().Dashes.get(i) * pen.getThickness()));
            }

            var floatPrimitiveArray = new float[floatArray.size()];
            int index = 0;

            for (var floatValue : floatArray)
                floatPrimitiveArray[index++] = floatValue;

            // Phase 0 starts the pattern at the beginning of each path.
            paint.setPathEffect(new DashPathEffect(floatPrimitiveArray, 0));
        }
    }

    /**
     * Maps the pen's join to the Android join. The pen must be non-null, and any other join value
     * throws and stops the calling draw.
     */
    private void InitializePaintWithJoinStyle(final Paint paint, final Pen pen)
    {
        switch (pen.getLineJoin())
        {
            case Bevel:
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;

            case Miter:
                paint.setStrokeJoin(Paint.Join.MITER);
                break;

            case Round:
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;

            default:
                throw new IllegalArgumentException("This line join has not been implemented");
        }
    }

    /**
     * Get the canvas to draw on
     * @return the native drawing area
     */
    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Set the canvas to draw on
     * @param canvas canvas
     */
    public void setCanvas(final Canvas canvas) {
        this.canvas = canvas;
    }

    public Bitmap getBitmap() { return bitmap; }

    @Override public Object GetDrawingArea() { return getCanvas(); }

    /**
     * Draw an ellipse
     * @param brush brush to be used to fill the ellipse
     * @param pen pen used to draw the border of the ellipse
     * @param center center of the ellipse
     * @param radiusX Horizontal radius of the ellipse
     * @param radiusY Vertical radius of the ellipse
     */
    @Override
    public void DrawEllipse(final Brush brush, final Pen pen, final Point center, final double radiusX, final double radiusY)
    {
        // With neither fill nor outline there is nothing to draw.
        if (brush == null && pen == null)
           return;

        if(brush!=null && !(brush instanceof com.garderio.printengine.renderers.SolidColorBrush))
            throw new IllegalArgumentException("SolidColorBrush is the only currently supported Brush type.");

        // Any failure, including an unsupported line join, is printed and swallowed. A fill that
        // has already been drawn stays on the canvas.
        try
        {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAntiAlias(isUseAntiAlias());

            // The fill is drawn first so the stroke lands on top of it.
            if (brush != null)
            {
                paint.setColor(((SolidColorBrush)brush).getColor().toArgb());
                paint.setStyle(android.graphics.Paint.Style.FILL);

                canvas.drawOval(
                        new RectF(
                                (float) ((center.getX() - radiusX) * getScaleX()),
                                (float) ((center.getY() - radiusY) * getScaleY()),
                                (float) ((center.getX() + radiusX) * getScaleX()),
                                (float) ((center.getY() + radiusY) * getScaleY())
                        ),
                        paint);
            }

            if (pen != null)
            {
                InitializePaintWithPenDashStyle(paint, pen);
                InitializePaintWithJoinStyle(paint, pen);

                paint.setColor(pen.getBrush().getColor().toArgb());
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                // Stroke width uses only the horizontal scale, so with unequal X and Y scales the
                // outline thickness follows X.
                paint.setStrokeWidth((float)(pen.getThickness() * getScaleX()));
                canvas.drawOval(
                        new RectF(
                                (float) ((center.getX() - radiusX) * getScaleX()),
                                (float) ((center.getY() - radiusY) * getScaleY()),
                                (float) ((center.getX() + radiusX) * getScaleX()),
                                (float) ((center.getY() + radiusY) * getScaleY())
                        ),
                        paint);
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Used to draw any arbitrary geometry
     * @param brush brush to be used to fill the geometry
     * @param pen pen used to draw the border of the geometry
     * @param geometry geometry to draw
     */
    @Override
    public void DrawGeometry(final Brush brush, final Pen pen, final Geometry geometry)
    {
        // Only PathGeometry is drawn. Any other geometry, including null, throws.
        if (geometry instanceof PathGeometry)
        {
            PathGeometry pathGeometry = (PathGeometry)geometry;

            if(brush!=null && !(brush instanceof SolidColorBrush))
                throw new IllegalArgumentException("SolidColorBrush is the only currently supported Brush type.");

            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAntiAlias(isUseAntiAlias());
            var path = new android.graphics.Path();

            // EvenOdd maps to EVEN_ODD, and every other fill rule becomes WINDING.
            path.setFillType((pathGeometry.getFillRule() == FillRule.EvenOdd) ? android.graphics.Path.FillType.EVEN_ODD : android.graphics.Path.FillType.WINDING);

            if(pen!=null)
            {
                InitializePaintWithPenDashStyle(paint, pen);
                InitializePaintWithJoinStyle(paint, pen);
            }

            for (PathFigure figure : pathGeometry.getFigures().get_collection())
            {
                path.moveTo((float) (figure.getStartPoint().getX() * getScaleX()), (float) (figure.getStartPoint().getY() * getScaleY()));

                // Segments are cast to LineSegment, so only straight-line figures are supported.
                // Another segment type fails with ClassCastException.
                for (LineSegment lineSegment : (List<LineSegment>) (List) figure.getSegments().get_collection())
                    path.lineTo((float) (lineSegment.getPoint().getX() * getScaleX()), (float) (lineSegment.getPoint().getY() * getScaleY()));

                // Open figures stay open. Only IsClosed adds the closing edge, which shows in the
                // stroke.
                if (figure.IsClosed)
                    path.close();
            }

            if (brush != null)
            {
                SolidColorBrush solidColorBrush =  (SolidColorBrush) brush;
                paint.setStyle(android.graphics.Paint.Style.FILL);
                paint.setColor(solidColorBrush.getColor().toArgb());
                canvas.drawPath(path, paint);
            }

            // The stroke is drawn after the fill so the outline sits over the filled area.
            if (pen != null)
            {
                paint.setStrokeWidth((float) (pen.getThickness() * getScaleX()));
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setColor(pen.getBrush().getColor().toArgb());
                canvas.drawPath(path, paint);
            }
        }
        else
            throw new IllegalArgumentException("PathGeometry is the only currently support Geometry type.");
    }

    /**
     * Used to draw a straight line
     * @param pen pen used to draw the line
     * @param start starting point
     * @param end ending point
     */
    @Override
    public void DrawLine(final Pen pen, final Point start, final Point end)
    {
        // A null pen throws here instead of returning quietly as the other shapes do.
        if (pen != null)
        {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAntiAlias(isUseAntiAlias());
            paint.setColor(pen.getBrush().getColor().toArgb());
            paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);

            InitializePaintWithPenDashStyle(paint, pen);
            InitializePaintWithJoinStyle(paint, pen);

            paint.setStrokeWidth((float) (pen.getThickness() * getScaleX()));
            var path = new android.graphics.Path();
            path.moveTo((float) (start.getX() * getScaleX()), (float) (start.getY() * getScaleY()));
            path.lineTo((float) (end.getX() * getScaleX()), (float) (end.getY() * getScaleY()));
            canvas.drawPath(path, paint);
        }
        else
           throw new IllegalArgumentException("The pen must not be null.");
    }

    /**
     * Used to draw a rectangle
     * @param brush brush to be used to fill the rectangle
     * @param pen pen used to draw the border of the rectangle
     * @param rect rect to draw
     */
    @Override
    public void DrawRectangle(final Brush brush, final Pen pen, Rect rect)
    {
        if (brush == null && pen == null)
            return;
        
        if(brush!=null && !(brush instanceof com.garderio.printengine.renderers.SolidColorBrush))
            throw new IllegalArgumentException("SolidColorBrush is the only currently supported Brush type.");

        Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(isUseAntiAlias());

        if(pen!=null)
        {
            InitializePaintWithPenDashStyle(paint, pen);
            InitializePaintWithJoinStyle(paint, pen);
        }

        // Converts a copy of the rectangle to pixel coordinates before taking the native RectF, so
        // the caller's rectangle keeps its document units.
        rect = copyOf(rect);
        rect.Scale(getScaleX(), getScaleY());
        RectF rectF = rect.ToNativeRectF();

        // In print mode the right and bottom edges move in by one pixel, so 0..100 becomes 0..99
        // while left and top stay put.
        if(isPrintMode) //Inset by a pixel.
            rectF.set(rectF.left, rectF.top, rectF.right - 1, rectF.bottom - 1);
        
        // The fill is drawn first so the stroke is painted over it.
        if (brush != null)
        {
            SolidColorBrush solidColorBrush =  (SolidColorBrush) brush;
            paint.setColor(solidColorBrush.getColor().toArgb());
            paint.getColor();
            paint.setStyle(android.graphics.Paint.Style.FILL);
            canvas.drawRect(rectF,paint);
        }

        if (pen != null)
        {
            paint.setColor(pen.getBrush().getColor().toArgb());
            paint.getColor();
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth((float) (pen.getThickness() * getScaleX()));
            canvas.drawRect(rectF,paint);
        }
    }
    
    /**
     * Rounded rectangles are not drawn by this context.
     * @param brush brush to be used to fill the rounded rectangle
     * @param pen pen used to draw the border of the rounded rectangle
     * @param rect rect to draw
     * @param radiusX Width of the corner radius
     * @param radiusY Height of the corner radius
     */
    @Override
    public void DrawRoundedRectangle(final Brush brush, final Pen pen, final Rect rect, final double radiusX, final double radiusY) {
    }

    /**
     * Used to draw strings
     * @param paint paint recipe for the text
     * @param string the string to draw
     * @param x starting x position
     * @param y starting y position
     * @param start index of string to start drawing
     * @param end index of string to end drawing
     * @param scale the scale of the text to draw
     */
    public void DrawString(TextPaint paint, String string, float x, float y, int start, int end, float scale)
    {
        try
        {
            // Print output draws text without anti-aliasing. The finally block always turns it
            // back on for the caller's paint, even if it was off before the call.
            if(isPrintMode)
                paint.setAntiAlias(false);

            x *= (float) getScaleX();
            y *= (float) getScaleY();

            // Saving and restoring to this count undoes the scale so later drawing is not
            // affected.
            var checkpoint1 = canvas.save();

            // Scaling about (x, y) keeps the text origin in place while resizing the glyphs. For
            // example, dpiX 300 with scale 72 gives a factor of about 4.17.
            float scaleRatio = (float) getDpiX() / scale;
            canvas.scale(scaleRatio,scaleRatio, x, y);
            canvas.drawText(string, start, end, x, y, paint);
            canvas.restoreToCount(checkpoint1);
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        finally
        {
            paint.setAntiAlias(true);
        }
    }

    /**
     * Runs the undo step of the most recent push of any kind (PushTransform, PushClip or PushOpacity).
     */
    @Override
    public void Pop() { popActions.pop().accept(this); }

    @Override
    public void PushClip(RectangleGeometry clip)
    {
        popActions.push(c -> { });
    }

    @Override
    public void PushOpacity(double opacity)
    {
        popActions.push(c -> { });
    }

    /**
     * Each recognized transform saves the canvas and pushes a restore to that save count.
     * restoreToCount also discards any saves made after it. An unrecognized type pushes nothing.
     */
    @Override
    public void PushTransform(Transform transform)
    {
        
        if (transform instanceof TranslateTransform)
        {
            TranslateTransform translateTransform = (TranslateTransform)transform;

            var checkpoint1 = canvas.save();

            // Offsets are in document units, so they are scaled to pixels.
            canvas.translate((float) (translateTransform.getOffsetX() * getScaleX()), (float) (translateTransform.getOffsetY() * getScaleY()));
            Consumer consumer = (c) ->
            {
                canvas.restoreToCount(checkpoint1);
            };

            popActions.push(consumer);
        }
        else if (transform instanceof RotateTransform)
        {
            RotateTransform rotateTransform = (RotateTransform)transform;
            var checkpoint = canvas.save();
            // The angle goes to Canvas.rotate unchanged, in degrees. Only the pivot point is
            // scaled to pixels.
            canvas.rotate((float) (rotateTransform.getAngel()), (float) (rotateTransform.getCenterX() * getScaleX()) , (float) (rotateTransform.getCenterY() * getScaleY()));

            Consumer consumer = (c) ->
            { 
            	canvas.restoreToCount(checkpoint);
            };

            popActions.push(consumer);
        }
        else if (transform instanceof ScaleTransform)
        {
            var checkpoint1 = canvas.save();

            ScaleTransform scaleTransform = (ScaleTransform) transform;

            // Scale factors have no units, so only the center point is converted to pixels.
            canvas.scale(
                (float)scaleTransform.getScaleX(),
                (float)scaleTransform.getScaleY(),
                (float) (scaleTransform.getCenterX() * getScaleX()),
                (float) (scaleTransform.getCenterY() * getScaleY())
            );

            Consumer consumer = (c) -> { canvas.restoreToCount(checkpoint1); };

            popActions.push(consumer);
        }
    }

    /**
     * Unless the image is already scaled, destRect is converted to pixels first. A null image or
     * rect throws.
     */
    @Override
    public void DrawImage(BitmapImage b, Rect destRect, DrawMode drawMode, boolean isImageAlreadyScaled)
    {
        Bitmap sourceImage = b.getBitmap();

        if (!isImageAlreadyScaled)
        {
            destRect = copyOf(destRect);
            destRect.Scale(getScaleX(), getScaleY());
        }

        RectF destRectF = destRect.ToNativeRectF();

        var paint = new Paint();

        if (drawMode.equals(DrawMode.Print))
        {
            // Print mode resamples once to the truncated destination size without filtering, so a
            // width of 99.7 becomes 99. A size that truncates to 0 makes createScaledBitmap throw.
            sourceImage = Bitmap.createScaledBitmap(sourceImage, (int)destRectF.width(), (int)destRectF.height(), false);
            paint.setAntiAlias(false);
        }

        // A null source rect draws the whole bitmap, stretched to destRectF.
        canvas.drawBitmap(sourceImage, null, destRectF, paint);
    }

    @Override
    public BitmapImage RotateImage(BitmapImage b, double angle)
    {
        return null;
    }

    @Override
    public void PrintingRenderingCompleted()
    {
       System.out.println("New Entity Drawn!");
    }

    @Override
    public boolean isUseAntiAlias()
    {
        return useAntiAlias;
    }

    @Override
    public void setUseAntiAlias(boolean useAntiAlias)
    {
        this.useAntiAlias = useAntiAlias;
    }

    /**
     * Paints the color over the canvas's entire current clip.
     */
    @Override
    public void FillBackgroundWithColor(Color color) { canvas.drawColor(color.toArgb()); }
}
