/*
 * Draws a rectangle entity onto a drawing context and reports its measured size and bounds. The
 * pen colour comes from the fore-colour override or defaults to black. A fill brush is added for
 * filled entities, or a transparent one when the transparent-background override is set. The
 * rectangle is centred in the raster context for every mode except Print and Preview, where it
 * sits at its own position plus the preview/print offset. Rotation and opacity layers are pushed
 * before drawing and popped afterwards in reverse order, so each Push must keep a matching Pop.
 * Measure and CalculateBounds scale the entity's inch values by the standard DPI, and the
 * data-taking overloads ignore the data.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RectangleEntity;

class RectangleRenderer extends IRenderer {
  public RectangleRenderer() { }

  public void Render(DrawingContext drawingContext, EntityBase renderObject, DrawMode drawMode, IRenderOverrides renderOptions) {
    if (drawingContext == null) {
      throw new IllegalArgumentException("DrawingContext cannot be null.");
    }

    RectangleEntity rectangleObject = (RectangleEntity) renderObject;
    if (rectangleObject == null) {
      throw new IllegalArgumentException("rectangleObject cannot be null.");
    }

    // Only Design mode honours canShowOnScreen; every other mode draws the object regardless.
    if (!rectangleObject.canShowOnScreen() && drawMode == DrawMode.Design) {
      // Short-circuit this logic.
      return;
    }

    Color color = Colors.BLACK;
    if (renderOptions.getOverrideForeColor() != null && renderOptions.getOverrideForeColor().isPresent()) {
      color = renderOptions.getOverrideForeColor().get();
    }

    double lineThickness = rectangleObject.getLineThickness();
    // Line thickness is scaled into device units by the standard DPI; for example, a thickness of
    // 0.02 at 96 DPI gives a pen 1.92 units wide.
    double width = lineThickness * RasterizedDrawingContext.getStandardDpiX();

    // The fill stays null when the entity is not filled and no transparent background is
    // requested, so DrawRectangle then strokes the outline only.
    SolidColorBrush fill = null;
    if (rectangleObject.isFilled()) {
      Color fillColor = renderObject.getBackColor();
      if (renderOptions.getOverrideBackColor() != null && renderOptions.getOverrideBackColor().isPresent()) {
        fillColor = renderOptions.getOverrideBackColor().get();
      }

      fill = new SolidColorBrush(fillColor);
    }
    else if (renderOptions.getDrawTransparentBackground() != null && renderOptions.getDrawTransparentBackground().isPresent() &&
        renderOptions.getDrawTransparentBackground().get()) {
      fill = new SolidColorBrush(Colors.TRANSPARENT);
    }

    SolidColorBrush penBrush = new SolidColorBrush(color);
    Pen pen = new Pen(penBrush, width);

    // Width and height are scaled by a fixed 96; for example, a 2 x 1 entity becomes 192 x 96.
    double rectanguleWidth = rectangleObject.getWidth() * 96.0d;
    double rectangleHeight = rectangleObject.getHeight() * 96.0d;
    Point rectangleLocation = null;
    // Every mode other than Print and Preview casts the context to RasterizedDrawingContext, so
    // those modes need that context type or the cast throws.
    if (drawMode != DrawMode.Print && drawMode != DrawMode.Preview) {
      RasterizedDrawingContext rasterizedDrawingContext = (RasterizedDrawingContext) drawingContext;
      // Dividing by the scale puts the container size in the same unscaled units as the rectangle;
      // for example, 400 wide at scale 2 gives 200, and a 96-wide rectangle is then placed at x =
      // 100 - 48 = 52.
      double parentContainerWidth = rasterizedDrawingContext.getWidth() / rasterizedDrawingContext.getScaleX();
      double parentContainerHeight = rasterizedDrawingContext.getHeight() / rasterizedDrawingContext.getScaleY();

      rectangleLocation = new Point((parentContainerWidth / 2) - (rectanguleWidth / 2),
          (parentContainerHeight / 2) - (rectangleHeight / 2));
    }
    else {
      // Print and Preview place the rectangle at its own position plus the shared preview/print
      // offset, with the sum scaled by 96.
      rectangleLocation = new Point((rectangleObject.getPosition().getX() + RenderOverride.getPreviewPrintOffsetX()) * 96,
          (rectangleObject.getPosition().getY() + RenderOverride.getPreviewPrintOffsetY()) * 96);
    }

    Size contentSize = new Size(rectanguleWidth, rectangleHeight);

    // The position override is applied after either placement, so it shifts both centred and
    // positioned rectangles.
    if (renderOptions.getPositionOffset() != null && renderOptions.getPositionOffset().isPresent()) {
      rectangleLocation.offset(renderOptions.getPositionOffset().get().getX(), renderOptions.getPositionOffset().get().getY());
    }

    Rect rect = new Rect(rectangleLocation, contentSize);
    
    // The inset removes one full pen width from each dimension; for example, a pen width of 2
    // turns (0,0) 100 x 50 into (1,1) 98 x 48.
    if (color == Colors.TRANSPARENT) {
      // Inset the rectangle by half the pen width on each side.
      double halfPenWidth = width / 2;
      rect.setX(rect.getX() + halfPenWidth);
      rect.setY(rect.getY() + halfPenWidth);
      rect.setWidth(rect.getWidth() - width);
      rect.setHeight(rect.getHeight() - width);
    }

    // The pivot is taken after the offset and inset so rotation turns about the rectangle actually
    // drawn; the final Pop must stay under the same condition.
    if (rectangleObject.getRotation() != 0) {
      Point centerPoint = rect.GetCenter();
      drawingContext.PushTransform(new RotateTransform(rectangleObject.getRotation(), centerPoint.getX(), centerPoint.getY()));
    }
    
    // Dim non-printable objects and grayed template objects in design mode.
    if (drawMode == DrawMode.Design &&
        (!renderObject.canPrint() ||
        (renderObject.isTemplate() && renderOptions.getGrayTemplateObjects() != null && renderOptions.getGrayTemplateObjects().isPresent() &&
        renderOptions.getGrayTemplateObjects().get()))) {
      // This condition is repeated for the Pop further down, and the two must stay identical or
      // the context stack is left unbalanced.
      drawingContext.PushOpacity(0.5);
    }
    
    // For design-mode objects that are cuttable but not printable, a zero-opacity layer is stacked
    // on the half-opacity one, so their error border is pushed at zero opacity; it is popped
    // first, before the half-opacity layer.
    if (drawMode == DrawMode.Design && !renderObject.canPrint() && renderObject.canCut()) {
      drawingContext.PushOpacity(0.0);
    }

    // Non-printable objects skip the rectangle itself and can still receive the error border and
    // the preview cut outline.
    if (rectangleObject.canPrint()) {
      drawingContext.DrawRectangle(fill, pen, rect);
    }

    if (drawMode == DrawMode.Design && renderObject.isHasError()) {
      // The error border is drawn only when both an override colour and an override width are
      // present; it uses no fill.
      if (renderOptions.getOverrideErrorBorderColor() != null && renderOptions.getOverrideErrorBorderColor().isPresent() &&
          renderOptions.getOverrideErrorBorderWidth().isPresent()) {
        drawingContext.DrawRectangle(null,
            new Pen(new SolidColorBrush(renderOptions.getOverrideErrorBorderColor().get()), renderOptions.getOverrideErrorBorderWidth().get()),
            rect);
      }
    }
    
    if (drawMode == DrawMode.Design && !renderObject.canPrint() && renderObject.canCut()) {
      drawingContext.Pop();
    }
    
    if (drawMode == DrawMode.Design &&
        (!renderObject.canPrint() ||
        (renderObject.isTemplate() && renderOptions.getGrayTemplateObjects() != null && renderOptions.getGrayTemplateObjects().isPresent() &&
        renderOptions.getGrayTemplateObjects().get()))) {
      drawingContext.Pop();
    }

    // Cuttable objects in Preview get a 1-unit black outline with a 2-unit dotted yellow outline
    // drawn over the same rectangle.
    if (renderObject.canCut() && drawMode == DrawMode.Preview) {
      Pen boxPen = new Pen(new SolidColorBrush(Colors.BLACK), 1);
      drawingContext.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), boxPen, rect);

      Pen selectionPen = new Pen(new SolidColorBrush(Colors.YELLOW), 2);
      selectionPen.setDashStyle(DashStyles.getDot());
      drawingContext.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), selectionPen, rect);
    }

    // Popped last because the rotation was pushed before both opacity layers.
    if (rectangleObject.getRotation() != 0) {
      drawingContext.Pop();
    }
  }

  public void Render(DrawingContext drawingContext, EntityBase renderObject, DrawMode drawMode) {
    // Uses a default RenderOverride so callers without overrides get black, unfilled-unless-filled
    // behaviour.
    Render(drawingContext, renderObject, drawMode, new RenderOverride());
  }

  /**
   * Size is the entity's width and height times the standard DPI; line thickness is not added.
   */
  public Size Measure(EntityBase renderObject) {
    //TODO: Lets make sure we are honoring line thickness.
    return new Size(renderObject.getWidth() * RasterizedDrawingContext.getStandardDpiX(), renderObject.getHeight()  * RasterizedDrawingContext.getStandardDpiY());
  }

  public Size Measure(EntityBase renderObject, Object data) {
    //TODO: Lets make sure we are honoring line thickness.
    return new Size(renderObject.getWidth() * RasterizedDrawingContext.getStandardDpiX(), renderObject.getHeight()  * RasterizedDrawingContext.getStandardDpiY());
  }

  public Rect CalculateBounds(EntityBase renderObject) {
    // Defaults to pixel bounds, although the flag does not change the result.
    return CalculateBounds(renderObject, true);
  }

  /**
   * Bounds use the entity's stored position, not the centred or offset location Render computes,
   * and they ignore rotation.
   */
  public Rect CalculateBounds(EntityBase renderObject, boolean getPixelBounds) {
    RectangleEntity rectangleObject = (RectangleEntity) renderObject;
    if (rectangleObject == null) {
      throw new IllegalArgumentException("rectangleObject cannot be null.");
    }

    Size contentSize = new Size(rectangleObject.getWidth() * RasterizedDrawingContext.getStandardDpiX(), rectangleObject.getHeight() * RasterizedDrawingContext.getStandardDpiY());
    Point location = new Point(rectangleObject.getPosition().getX() * RasterizedDrawingContext.getStandardDpiX(), rectangleObject.getPosition().getY() * RasterizedDrawingContext.getStandardDpiY());

    return new Rect(location, contentSize);
  }

  public Rect CalculateBounds(EntityBase renderObject, Object data, boolean getPixelBounds) {
    return CalculateBounds(renderObject, getPixelBounds);
  }

  public boolean IsDataValid(EntityBase renderObject) {
    // Rectangles carry no data, so any input is reported as valid.
    return true;
  }

  public boolean IsDataValid(EntityBase renderObject, Object data) {
    return true;
  }
}
