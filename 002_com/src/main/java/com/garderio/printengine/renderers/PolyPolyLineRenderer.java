/*
 * Draws an entity made of several polylines onto a DrawingContext and reports its size and bounds
 * in dots, converting inches at 96 per inch. Render chooses a position: page location for print
 * and preview, or centred in the drawing area otherwise. It then pushes rotation and opacity
 * layers, draws an error or normal border, passes the lines to DrawPolyPolyline and pops each
 * layer it pushed. DrawPolyPolyline batches consecutive polylines of matching style into one
 * PathGeometry, and DoDrawGeometry builds each batch's brush and pen from the polyline and the
 * overrides.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.enumerations.FillRule;

import java.util.Optional;
import java.util.Vector;

class PolyPolyLineRenderer extends IRenderer {

    public PolyPolyLineRenderer() {}

    private static Point DrawPolyPolyline(DrawingContext drawingContext,
                                          EntityBase objectBase,
                                          IRenderOverrides renderOverrides,
                                          PolyPolyLineEntity polyPolylineEntity, Point location) {
        // The current batch; a fresh geometry replaces it each time the style changes.
        PathGeometry pathGeometry = new PathGeometry();
        PathFigureCollection pathFigures = new PathFigureCollection();
        pathGeometry.setFigures(pathFigures);
        // Style reference for the current batch; reading element 0 needs at least one polyline,
        // which Render checks before calling.
        PolyLine lastPolyLine = polyPolylineEntity.getPolyLines().get(0);

        for (int polyNum = 0; polyNum < polyPolylineEntity.getPolyLines().size(); polyNum++) {
            PolyLine polyLine = polyPolylineEntity.getPolyLines().get(polyNum);
            // Straight lines are shifted to the middle of the bounds using a copy of the poly line
            if (polyPolylineEntity.isVerticalLine()) {
                // Only the first two points survive, and x moves by half the bounds width: with
                // width 2, a point at x 0.5 goes to 1.5.
                Point startPoint = new Point(polyLine.getPoints().get(0).getX() + polyPolylineEntity.getBounds().getWidth() / 2, polyLine.getPoints().get(0).getY());
                Point endPoint = new Point(polyLine.getPoints().get(1).getX() + polyPolylineEntity.getBounds().getWidth() / 2, polyLine.getPoints().get(1).getY());
                PolyLine line = polyPolylineEntity.getPolyLines().get(polyNum).clone();
                polyLine = line;
                line.getPoints().clear();
                line.getPoints().add(startPoint);
                line.getPoints().add(endPoint);
            }

            // Same shift along y for horizontal lines; if both flags are set, this pass starts
            // from the copy already shifted in x.
            if (polyPolylineEntity.isHorizontalLine()) {
                Point startPoint = new Point(polyLine.getPoints().get(0).getX(), polyLine.getPoints().get(0).getY() + polyPolylineEntity.getBounds().getHeight() / 2);
                Point endPoint = new Point(polyLine.getPoints().get(1).getX(), polyLine.getPoints().get(1).getY() + polyPolylineEntity.getBounds().getHeight()/ 2);
                PolyLine line = polyPolylineEntity.getPolyLines().get(polyNum).clone();
                polyLine = line;
                line.getPoints().clear();
                line.getPoints().add(startPoint);
                line.getPoints().add(endPoint);
            }

            // A change in thickness, fill colour or stroke colour closes the batch: for styles A,
            // A, B, the two A figures are drawn together here when B arrives, and B is drawn after
            // the loop.
            if (!(polyLine.getThickness() == lastPolyLine.getThickness() &&
                    polyLine.getFillColor().equals(lastPolyLine.getFillColor()) &&
                    polyLine.getStrokeColor().equals(lastPolyLine.getStrokeColor()))) {
                if (polyPolylineEntity.getFillRule() == FillRule.Nonzero)
                    pathGeometry.setFillRule(FillRule.Nonzero);
                else
                    pathGeometry.setFillRule(FillRule.EvenOdd);

                // Drawn with the previous polyline's style, since lastPolyLine still describes the
                // batch being flushed.
                DoDrawGeometry(lastPolyLine, drawingContext, renderOverrides, pathGeometry);
                lastPolyLine = polyLine;
                pathGeometry = new PathGeometry();
                pathFigures = new PathFigureCollection();
                pathGeometry.setFigures(pathFigures);
            }

            PathFigure pathFigure = new PathFigure();
            pathFigure.Segments = new PathSegmentCollection();
            pathFigure.IsClosed = polyLine.isClosed();
            // Every figure is marked as filled; whether a fill shows depends on the brush that
            // DoDrawGeometry picks.
            pathFigure.IsFilled = true;
            pathFigures.add(pathFigure);
            int numberOfSegments = polyLine.getPoints().size();
            Vector v = polyLine.getPoints();

            // Each point goes through InchesToDots and is then offset by location, so figures land
            // at the entity's position on the page.
            pathFigure.StartPoint = new Point(
                    location.getX() + ExtensionMethods.InchesToDots(((Point) v.get(0)).getX()),
                    location.getY() + ExtensionMethods.InchesToDots(((Point) v.get(0)).getY()));

            // A polyline of n points becomes a start point plus n-1 line segments; a single point
            // gives a figure with no segments.
            for (int i = 1; i < numberOfSegments; i++) {
                LineSegment lineSegment = new LineSegment();
                lineSegment.setPoint(new Point(
                                location.getX() + ExtensionMethods.InchesToDots(((Point) v.get(i)).getX()),
                                location.getY() + ExtensionMethods.InchesToDots(((Point) v.get(i)).getY())));

                pathFigure.Segments.add(lineSegment);
            }
        }

        if (polyPolylineEntity.getFillRule() == FillRule.Nonzero) {
            pathGeometry.setFillRule(FillRule.Nonzero);
        } else {
            pathGeometry.setFillRule(FillRule.EvenOdd);
        }

        // Draws the final batch, which the loop itself never flushes.
        DoDrawGeometry(lastPolyLine, drawingContext, renderOverrides, pathGeometry);
        // Returns location unchanged, so the value Render stores back is the same position.
        return location;
    }

    /**
     * Thickness is in inches times 96, e.g. 0.01 gives 0.96. Filled lines get a fill brush, with
     * OverrideBackColor replacing the fill color. Unfilled lines get a transparent brush only when
     * DrawEmptyTextRectangle is true; otherwise the brush stays null. OverrideForeColor replaces
     * the stroke color, as for rectangles. An override pen replaces the whole pen, including
     * thickness and join.
     */
    private static void DoDrawGeometry(PolyLine polyLine, DrawingContext drawingContext, IRenderOverrides renderOverrides, PathGeometry pathGeometry) {
        SolidColorBrush solidColorBrush = null;
        double lineThickness = polyLine.getThickness();
        double actualLineThickness = lineThickness * RasterizedDrawingContext.getStandardDpiX();
        Pen pen;
        Color color;

        if (polyLine.isFilled()) {
            color = polyLine.getFillColor();

            if ((renderOverrides.getOverrideBackColor() != null) && renderOverrides.getOverrideBackColor().isPresent()) {
                color = renderOverrides.getOverrideBackColor().get();
            }

            solidColorBrush = new SolidColorBrush(color);
        } else if ((renderOverrides.getDrawEmptyTextRectangle() != null) &&
                        renderOverrides.getDrawEmptyTextRectangle().isPresent()) {
            if (renderOverrides.getDrawEmptyTextRectangle().get()) {
                solidColorBrush = new SolidColorBrush(Colors.TRANSPARENT);
            }
        }

        color = polyLine.getStrokeColor();

        if ((renderOverrides.getOverrideForeColor() != null) && renderOverrides.getOverrideForeColor().isPresent()) {
            color = renderOverrides.getOverrideForeColor().get();
        }

        SolidColorBrush borderBrush = new SolidColorBrush(color);
        pen = new Pen(borderBrush, actualLineThickness);

        if (polyLine.isLineRounded()) {
            pen.setLineJoin(PenLineJoin.Round);
        }else {
            pen.setLineJoin(PenLineJoin.Miter);
        }

        if (renderOverrides.getOverridePen() != null && renderOverrides.getOverridePen().isPresent()) {
            pen = renderOverrides.getOverridePen().get();
        }

        drawingContext.DrawGeometry(solidColorBrush, pen, pathGeometry);
    }

    @Override
    public void Render(DrawingContext drawingContext, EntityBase objectBase, DrawMode drawMode) {
        Render(drawingContext, objectBase, drawMode, new RenderOverride());
    }

    @Override
    public void Render(DrawingContext drawingContext,
                       EntityBase objectBase,
                       DrawMode drawMode,
                       IRenderOverrides renderOverrides) {
        if (drawingContext == null)
            throw new IllegalArgumentException("DrawingContext cannot be null.");

        // Because the cast comes before the null check, the check only catches a null objectBase;
        // an entity of another type fails at the cast.
        PolyPolyLineEntity polyPolylineEntity = (PolyPolyLineEntity) objectBase;

        if (polyPolylineEntity == null)
            throw new IllegalArgumentException("polyPolylineObject cannot be null.");

        // In design mode, entities marked as not shown on screen are skipped entirely.
        if ((!polyPolylineEntity.canShowOnScreen()) && (drawMode == DrawMode.Design))
            return;

        if (polyPolylineEntity.getPolyLines().isEmpty())
            return;

        // Size in dots: a 2 x 1 inch entity gives 192 x 96.
        double polylineWidth = polyPolylineEntity.getWidth() * RasterizedDrawingContext.getStandardDpiX();
        double polylineHeight = polyPolylineEntity.getHeight() * RasterizedDrawingContext.getStandardDpiY();
        Size polylineSize = new Size(polylineWidth, polylineHeight);
        Color polylineColor = Colors.BLACK;

        if ((renderOverrides.getOverrideForeColor() != null) && renderOverrides.getOverrideForeColor().isPresent()) {
            polylineColor = renderOverrides.getOverrideForeColor().get();
        }

        double polylineLineThickness =
                polyPolylineEntity.getLineThickness() * RasterizedDrawingContext.getStandardDpiX();
        SolidColorBrush polylineBrush = new SolidColorBrush(polylineColor);
        Pen polylinePen = new Pen(polylineBrush, polylineLineThickness);
        Point position;

        // Page position plus the global print offset, both in inches, is scaled by 96: x 1.0 with
        // offset 0.25 gives 120.
        if ((drawMode == DrawMode.Print) || (drawMode == DrawMode.Preview)) {
            double newX = (polyPolylineEntity.getPosition().getX() + RenderOverride.getPrintOffsetX());
            newX = newX * RasterizedDrawingContext.getStandardDpiX();
            double newY = (polyPolylineEntity.getPosition().getY() + RenderOverride.getPrintOffsetY());
            newY = newY * RasterizedDrawingContext.getStandardDpiY();
            position = new Point(newX, newY);
        } else {
            position = new Point(0,0);
        }

        // The caller's offset is added after scaling, so it is taken in dots.
        if ((renderOverrides.getPositionOffset() != null) && renderOverrides.getPositionOffset().isPresent()) {
            position.offset(
                    renderOverrides.getPositionOffset().get().getX(),
                    renderOverrides.getPositionOffset().get().getY());
        }

        // The context must be a RasterizedDrawingContext, or this cast throws.
        RasterizedDrawingContext previewDrawingContext = (RasterizedDrawingContext) drawingContext;
        // Dividing by scale gives the area in 96-dpi units: 800 wide at 192 dpi gives 400.
        double centerX = previewDrawingContext.getWidth() / previewDrawingContext.getScaleX();
        double centerY = previewDrawingContext.getHeight() / previewDrawingContext.getScaleY();

        // Outside print and preview, this centred position replaces the one built above, offset
        // included: with centerX 400, width 96 and thickness 0.96, x is 200 - 48.48 = 151.52.
        if ((drawMode != DrawMode.Print) && (drawMode != DrawMode.Preview))
            position = new Point(
                    (centerX / 2) - (polylineLineThickness + polylineWidth) / 2,
                    (centerY / 2) - (polylineLineThickness + polylineHeight) / 2);
        Rect rect = new Rect(position, polylineSize);

        // Each rotation pushed here, the entity's and then its parent's, both about the rect
        // centre, is popped at the end under the same condition.
        if (polyPolylineEntity.getRotation() != 0) {
            Point centerPoint = rect.GetCenter();
            RotateTransform transform = new RotateTransform(
                    polyPolylineEntity.getRotation(), centerPoint.getX(), centerPoint.getY());
            drawingContext.PushTransform(transform);
        }

        if (objectBase.getParent() != null) {
            if (objectBase.getParent().getRotation() != 0) {
                Point centerPoint = rect.GetCenter();
                RotateTransform transform = new RotateTransform(
                        objectBase.getParent().getRotation(), centerPoint.getX(), centerPoint.getY());
                drawingContext.PushTransform(transform);
            }
        }

        // In design mode, the error border takes the place of the normal border; it needs the
        // error width override and also reads the error colour override with get().
        if ((drawMode == DrawMode.Design) && (objectBase.isHasError() ||
                ((objectBase.getParent() != null) && objectBase.getParent().isHasError())) &&
                (renderOverrides.getOverrideErrorBorderWidth().isPresent())) {
            Pen errorPen = new Pen(
                    new SolidColorBrush(renderOverrides.getOverrideErrorBorderColor().get()),
                    renderOverrides.overrideErrorBorderWidth.get().doubleValue());
            drawingContext.DrawRectangle(null, errorPen, rect);
        } else {
            if (objectBase.drawBorder() || ((objectBase.getParent() != null) && objectBase.getParent().drawBorder())) {
                Pen borderPen = new Pen(new SolidColorBrush(objectBase.getBorderColor()), objectBase.getBorderWidth());
                drawingContext.DrawRectangle(null, borderPen, rect);
            }
        }

        // Non-printable objects, and templates when grey templates are on, draw at half opacity; a
        // non-printable cut object adds a second, zero-opacity layer, and the pops below undo both
        // in reverse order.
        if ((drawMode == DrawMode.Design) &&
                (!objectBase.canPrint() || (objectBase.isTemplate() && renderOverrides.getGrayTemplateObjects().get()))) {
            drawingContext.PushOpacity(0.5f);
        }

        if ((drawMode == DrawMode.Design) && (!objectBase.canPrint() && objectBase.canCut()))
            drawingContext.PushOpacity(0f);

        position = DrawPolyPolyline(drawingContext, objectBase, renderOverrides, polyPolylineEntity, position);

        if ((drawMode == DrawMode.Design) && (!objectBase.canPrint() && objectBase.canCut()))
            drawingContext.Pop();

        if ((drawMode == DrawMode.Design) && (!objectBase.canPrint() || (objectBase.isTemplate() &&
                renderOverrides.getGrayTemplateObjects().get()))) {
            drawingContext.Pop();
        }

        // In preview, cut entities are traced twice over the drawn lines, first with a solid black
        // 1.0 pen and then with a dotted yellow 2.0 pen; these overrides stay on renderOverrides
        // after Render returns.
        if (objectBase.canCut()) {
            if (drawMode == DrawMode.Preview) {
                Color borderColor = Colors.BLACK;
                renderOverrides.setOverridePen(
                        Optional.of(new Pen(new SolidColorBrush(borderColor), 1.0)));
                Color backColor = Color.valueOf(0.0f, 0.0f, 0.0f, 0.0f);
                renderOverrides.setOverrideBackColor(Optional.of(backColor));
                DrawPolyPolyline(drawingContext, objectBase, renderOverrides, polyPolylineEntity,
                        position);
                borderColor = Colors.YELLOW;
                renderOverrides.setOverridePen(
                        Optional.of(new Pen(new SolidColorBrush(borderColor), 2.0)));
                backColor = Color.valueOf(0.0f, 0.0f, 0.0f, 0.0f);
                renderOverrides.getOverridePen().get().setDashStyle(DashStyles.getDot());
                DrawPolyPolyline(drawingContext, objectBase, renderOverrides, polyPolylineEntity,
                        position);
            }
        }

        if (polyPolylineEntity.getRotation() != 0.0)
            drawingContext.Pop();

        if (objectBase.getParent() != null) {
            if (objectBase.getParent().getRotation() != 0.0)
                drawingContext.Pop();
        }
    }

    /**
     * Size in dots at 96 per inch: 1.5 x 0.5 inches gives 144 x 48.
     */
    @Override
    public Size Measure(EntityBase objectBase) {
        double sizeWidth = objectBase.getWidth() * RasterizedDrawingContext.getStandardDpiX();
        double sizeHeight = objectBase.getHeight() * RasterizedDrawingContext.getStandardDpiY();
        Size size = new Size(sizeWidth, sizeHeight);
        return size;
    }

    /**
     * The extra argument is ignored, so the result matches the single-argument form.
     */
    @Override
    public Size Measure(EntityBase objectBase, Object obj) {
        double sizeWidth = objectBase.getWidth() * RasterizedDrawingContext.getStandardDpiX();
        double sizeHeight = objectBase.getHeight() * RasterizedDrawingContext.getStandardDpiY();
        Size size = new Size(sizeWidth, sizeHeight);
        return size;
    }

    @Override
    public Rect CalculateBounds(EntityBase objectBase) {
        return CalculateBounds(objectBase, true);
    }

    /**
     * Page position and size are scaled to dots; the print offset is not added, and
     * bWithRotationIncluded does not change the result.
     */
    @Override
    public Rect CalculateBounds(EntityBase objectBase, boolean bWithRotationIncluded) {
        PolyPolyLineEntity polyPolylineEntity = (PolyPolyLineEntity) objectBase;

        if (polyPolylineEntity == null)
            throw new IllegalArgumentException("polyPolyLineObject cannot be null.");

        double width = polyPolylineEntity.getWidth() * RasterizedDrawingContext.getStandardDpiX();
        double height = polyPolylineEntity.getHeight() * RasterizedDrawingContext.getStandardDpiY();
        Size size = new Size(width, height);
        double x = polyPolylineEntity.getPosition().getX() * RasterizedDrawingContext.getStandardDpiX();
        double y = polyPolylineEntity.getPosition().getY() * RasterizedDrawingContext.getStandardDpiY();
        Point point = new Point(x, y);
        Rect rect = new Rect(point, size);
        return rect;
    }

    @Override
    public Rect CalculateBounds(EntityBase objectBase, Object obj, boolean bWithRotationIncluded) {
        return CalculateBounds(objectBase, bWithRotationIncluded);
    }

    /**
     * Every entity is accepted as valid.
     */
    @Override
    public boolean IsDataValid(EntityBase objectBase) {
        return true;
    }

    @Override
    public boolean IsDataValid(EntityBase objectBase, Object obj) {
        return true;
    }
}
