package com.garderio.printengine.renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Renders a zone container: it draws each child label through its own renderer and, in preview
 * with linemode lines enabled, hatches the zone space the labels leave free. Pens and the zone are
 * kept in instance fields between calls.
 */
class StackedTextRenderer extends IRenderer {
    private static Double _scale;


//region Constructor
    public StackedTextRenderer() {
    }

//endregion Constructor

//region Properties

    public static Color getOverrideWiremarkRichtextColor() {
        return StackedTextRenderer.overrideWiremarkRichtextColor;
    }
    public static void setOverrideWiremarkRichtextColor(Color overrideWiremarkRichtextColor) {
        StackedTextRenderer.overrideWiremarkRichtextColor = overrideWiremarkRichtextColor;
    }
    /**
     * Static, so one override color is shared by every instance.
     */
    private static Color overrideWiremarkRichtextColor;

    public static Color getDashedLineColor() {
        return StackedTextRenderer.dashedLineColor;
    }
    public static void setDashedLineColor(Color dashedLineColor) {
        StackedTextRenderer.dashedLineColor = dashedLineColor;
    }
    /**
     * Read only when an instance first creates its brush, so later changes do not reach pens that
     * already exist.
     */
    private static Color dashedLineColor = Color.valueOf(Color.rgb(204,204,204));
    private ZoneContainerEntity _zoneContainerEntity;

    /** This is the pen used for most of the drawing inside the zone */
    private Pen _solidPen;
    /** This is the pen used for the dashed lines along the text entities */
    private Pen _dashedPen;

    private SolidColorBrush _brush;

//endregion Properties

//region Methods

    private void InitializePensAndBrushes() {
        if (_brush == null) {
            // Created once per instance; both pens start with this same brush.
            _brush = new SolidColorBrush(StackedTextRenderer.getDashedLineColor());
        }
        if (_solidPen == null) {
            _solidPen = new Pen(_brush, 1);
        }
        _solidPen.setBrush(_brush);
        if (_dashedPen == null) {
            _dashedPen = new Pen(_brush, 1);
            Double[] dashLengths = {8.0,3.0};
            // Dash pattern of 8 on and 3 off, in the pen's dash units.
            _dashedPen.setDashStyle(new DashStyle (Arrays.asList(dashLengths)));
        }
    }

    private void DrawDashedLines(DrawingContext drawingContext, IRenderOverrides renderOverrides) {
        Rect controlRect = new Rect(
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getLeft()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getTop()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getWidth()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getHeight()));

        // Only rich text children get dashed guides; other label types are skipped.
        java.util.List<RichTextEntity> richTextEntities = _zoneContainerEntity.getLabelEntities()
            .stream().filter(l -> l instanceof RichTextEntity)
            .map(l -> (RichTextEntity)l)
            .collect(Collectors.toList());

        for(RichTextEntity r : richTextEntities) {
            // Corner coordinates are scaled by 96; for example a bottom edge at 0.5 becomes 48.
            Point p1 = new Point(r.getBounds().getBottomLeft().getX() * 96, r.getBounds().getBottomLeft().getY() * 96);
            Point p2 = new Point(r.getBounds().getBottomRight().getX() * 96, r.getBounds().getBottomRight().getY() * 96);
            Point p3 = new Point(r.getBounds().getTopLeft().getX() * 96, r.getBounds().getTopLeft().getY() * 96);
            Point p4 = new Point(r.getBounds().getTopRight().getX() * 96, r.getBounds().getTopRight().getY() * 96);

            if (renderOverrides.getOverrideShowLinemodeLines().isPresent()) {
                if (renderOverrides.getOverrideShowLinemodeLines().get()) {
                    // Only the bottom edge is shifted by the zone origin, and only when the
                    // override is present and true. The top edge keeps its unshifted position.
                    p1.offset(-controlRect.getX(), -controlRect.getY());
                    p2.offset(-controlRect.getX(), -controlRect.getY());
                }
            }
            // Adjust the pen to the override foreground color if provided
            if (renderOverrides != null) {
                if (renderOverrides.getOverrideForeColor() != null) {
                    if (renderOverrides.getOverrideForeColor().isPresent()) {
                        // The pen keeps this brush on later renders; it is not reset when no
                        // override color is given.
                        _dashedPen.setBrush(new SolidColorBrush(renderOverrides.getOverrideForeColor().get()));
                    }
                }
            }

            // Each text entity gets a dashed line on its top edge and its bottom edge.
            drawingContext.DrawLine(_dashedPen, p3, p4);
            drawingContext.DrawLine(_dashedPen, p1, p2);
        }
    }

    private void DrawDiagonalLinesTopJustified(DrawingContext drawingContext, IRenderOverrides renderOverrides) {
        double labelHeightInDots = 0;

        Rect controlRect = new Rect(
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getLeft()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getTop()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getWidth()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getHeight()));

        // If we have labels then we'll need to leave room and only draw the diagonal lines on
        // the space below the labels
        for (EntityBase entity : _zoneContainerEntity.getLabelEntities()) {
            if (entity instanceof RichTextEntity) {
                // Label heights add up into one stack height. For example, labels of 0.5 and 0.25
                // become 48 + 24 = 72 dots.
                labelHeightInDots += ((RichTextEntity) entity).getHeight() * 96;
            }
        }

        // With no rotation, the hatched area starts below the stack. A zone 200 high with a 72-dot
        // stack gives y 72 and height 128. When labels overflow the zone, the height is clamped to
        // 0.
        Rect drawRect = new Rect(0, labelHeightInDots, controlRect.getWidth(), Math.max(0, controlRect.getHeight() - labelHeightInDots));

        // The rotation is truncated to an int, so only exact 90, 180 and 270 match. Any other
        // value keeps the unrotated rectangle.
        switch ((int) _zoneContainerEntity.getRotation()) {
            case 90:
                drawRect = new Rect(0, 0, Math.max(0, controlRect.getWidth() - labelHeightInDots), controlRect.getHeight());
                break;
            case 180:
                drawRect = new Rect(0, 0, controlRect.getWidth(), Math.max(0, controlRect.getHeight() - labelHeightInDots));
                break;
            case 270:
                drawRect = new Rect(labelHeightInDots, 0, Math.max(0, controlRect.getWidth() - labelHeightInDots), controlRect.getHeight());
                break;
            default: { /* nothing to do */ }
            break;
        }

        if (renderOverrides != null) {
            if (renderOverrides.getOverrideShowLinemodeLines() != null) {
                if (renderOverrides.getOverrideShowLinemodeLines().isPresent()) {
                    // The shift by the zone origin happens whenever the override is present,
                    // whatever its value.
                    drawRect.Offset(controlRect.getX(), controlRect.getY());
                }
            }
        }
        // Adjust the pen to the override foreground color if provided
        if (renderOverrides != null) {
            if (renderOverrides.getOverrideForeColor() != null) {
                if (renderOverrides.getOverrideForeColor().isPresent()) {
                    _solidPen.setBrush(new SolidColorBrush(renderOverrides.getOverrideForeColor().get()));
                }
            }
        }
        DrawDiagonalLinesInRectangle(drawingContext, drawRect, _solidPen, _zoneContainerEntity.getRotation());
    }

    private void DrawDiagonalLinesBottomJustified(DrawingContext drawingContext, IRenderOverrides renderOverrides) {
        double labelHeightInDots = 0;
        Rect controlRect = new Rect(
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getLeft()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getTop()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getWidth()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getHeight()));

        // If we have labels then we'll need to leave room and only draw the diagonal
        // lines on the space above(top) the labels
        for (EntityBase entity : _zoneContainerEntity.getLabelEntities()) {
            if (entity instanceof RichTextEntity) {
                labelHeightInDots += ((RichTextEntity) entity).getHeight() * 96;
            }
        }

        // Here the label stack sits at the bottom, so for 0 degrees the hatched area is the part
        // above it.
        Rect drawRect = Rect.Empty();
        switch ((int) _zoneContainerEntity.getRotation()) {
            case 90:
                drawRect = new Rect(labelHeightInDots, 0, Math.max(0, controlRect.getWidth() - labelHeightInDots), controlRect.getHeight());
                break;
            case 180:
                drawRect = new Rect(0, labelHeightInDots, controlRect.getWidth(), Math.max(0, controlRect.getHeight() - labelHeightInDots));
                break;
            case 270:
                drawRect = new Rect(0, 0, Math.max(0, controlRect.getWidth() - labelHeightInDots), controlRect.getHeight());
                break;
            default:
                drawRect = new Rect(0, 0, controlRect.getWidth(), Math.max(0, controlRect.getHeight() - labelHeightInDots));
                break;
        }
        if (renderOverrides != null) {
            if (renderOverrides.getOverrideShowLinemodeLines() != null) {
                if (renderOverrides.getOverrideShowLinemodeLines().isPresent()) {
                    drawRect.Offset(controlRect.getX(), controlRect.getY());
                }
            }
        }
        // Adjust the pen to the override foreground color if provided
        if (renderOverrides != null) {
            if (renderOverrides.getOverrideForeColor() != null) {
                if (renderOverrides.getOverrideForeColor().isPresent()) {
                    _solidPen.setBrush(new SolidColorBrush(renderOverrides.getOverrideForeColor().get()));
                }
            }
        }

        DrawDiagonalLinesInRectangle(drawingContext, drawRect, this._solidPen, _zoneContainerEntity.getRotation());
    }

    private void DrawDiagonalLinesCenterJustified(DrawingContext drawingContext, IRenderOverrides renderOverrides) {
        double labelHeightInDots = 0;
        Rect topRect = Rect.Empty();
        Rect bottomRect = Rect.Empty();
        Rect controlRect = Rect.Empty();

        controlRect = new Rect(
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getLeft()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getTop()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getWidth()),
            ExtensionMethods.InchesToDots(_zoneContainerEntity.getZoneBounds().getHeight()));

        // If we have labels then we'll need to leave room and only draw the diagonal
        // lines on the space on both sides of the labels
        for (EntityBase entity : _zoneContainerEntity.getLabelEntities()) {
            if (entity instanceof RichTextEntity) {
                labelHeightInDots += ((RichTextEntity) entity).getHeight() * 96;
            }
        }
        switch ((int) _zoneContainerEntity.getRotation()) {
            case 90:
            case 270:
                // The free width is split evenly on both sides of the labels. A width of 300 with
                // a 100-dot stack gives halfH 100, so the rectangles cover 0 to 100 and 200 to
                // 300.
                double halfH = Math.max(0, (controlRect.getWidth() - labelHeightInDots) / 2);
                topRect = new Rect(0, 0, halfH, controlRect.getHeight());
                bottomRect = new Rect(controlRect.getWidth() - halfH, 0, halfH, controlRect.getHeight());
                break;
            case 0:
            case 180:
                double halfV = Math.max(0, (controlRect.getHeight() - labelHeightInDots) / 2);
                topRect = new Rect(0, 0, controlRect.getWidth(), halfV);
                // The lower rectangle ends at the zone bottom. With a height of 200 and halfV 50,
                // it starts at y 150.
                bottomRect = new Rect(0, Math.max(0, controlRect.getHeight() - halfV), controlRect.getWidth(), halfV);
                break;
            // Here both rectangles stay empty. They are still passed on to the hatching and
            // outline calls.
            default:
                // Other rotations keep empty rectangles
                break;
        }
        if (renderOverrides != null) {
            if (renderOverrides.getOverrideShowLinemodeLines() != null) {
                if (renderOverrides.getOverrideShowLinemodeLines().isPresent()) {
                    topRect.Offset(controlRect.getX(), controlRect.getY());
                    bottomRect.Offset(controlRect.getX(), controlRect.getY());
                }
            }
        }
        // Adjust the pen to the override foreground color if provided
        if (renderOverrides != null) {
            if (renderOverrides.getOverrideForeColor() != null) {
                if (renderOverrides.getOverrideForeColor().isPresent()) {
                    _solidPen.setBrush(new SolidColorBrush(renderOverrides.getOverrideForeColor().get()));
                }
            }
        }
        DrawDiagonalLinesInRectangle(drawingContext, topRect, _solidPen, _zoneContainerEntity.getRotation());
        DrawDiagonalLinesInRectangle(drawingContext, bottomRect, _solidPen, _zoneContainerEntity.getRotation());
    }

    private void DrawDiagonalLinesInRectangle(DrawingContext drawingContext, Rect rect, Pen pen, double rotation) {
        Point topLeft = null;
        Point bottomRight = null;

        if(rotation == 0 || rotation == 180){
            // tan(PI/4) is 1, so xStep equals the rectangle height and every stroke runs at 45
            // degrees. For a height of 50 and a pen thickness of 1, strokes begin every 50.5 dots.
            double xStep = rect.getHeight() / Math.tan(Math.PI / 4);

            // Termination relies on a positive step. The pen thickness here is 1, so the step is
            // at least 0.5 even for a zero-height rectangle.
            for (double xCurrent = rect.getLeft(); xCurrent < rect.getRight(); xCurrent += pen.getThickness() / 2 + xStep) {
                topLeft = new Point(xCurrent, rect.getBottom());
                bottomRight = new Point(xCurrent + xStep, rect.getTop());
                drawingContext.DrawLine(pen, topLeft, bottomRight);
            }
        } else {
            // For 90 and 270 degrees the hatch runs down the rectangle instead, stepping by its
            // width.
            double yStep = rect.getWidth() / Math.tan(Math.PI / 4);

            for (double yCurrent = rect.getTop(); yCurrent < rect.getBottom(); yCurrent += pen.getThickness() / 2 + yStep) {
                topLeft = new Point(rect.getLeft(), yCurrent);
                bottomRight = new Point(rect.getRight(), yCurrent + yStep);

                drawingContext.DrawLine(pen, topLeft, bottomRight);
            }
        }
        // The outline is drawn after the strokes, so it lies on top of them.
        drawingContext.DrawRectangle(null, pen, rect);
    }
//endregion Methods

//region IRenderer Members

    /**
     * Renders a LabelObject (ZoneObjects are containers of LabelObjects) on a DrawingContext with formatting information
     * @param drawingContext   The context to render on.
     * @param labelObject      The label object to render
     * @param mode             Render mode
     */
    @Override
    public void Render(DrawingContext drawingContext, EntityBase labelObject, DrawMode mode ) {
        // Uses a default override object, so the full overload always gets a non-null one from
        // this path.
        Render(drawingContext,labelObject,mode,new RenderOverride());
    }

    /**
     * Renders a LabelObject (ZoneObjects are containers of LabelObjects) on a DrawingContext with formatting information.
     * @param drawingContext   The context to render on.
     * @param labelObject      The label object to render.
     * @param mode             Render mode.
     * @param renderOverrides  Optional render overrides
     */
    @Override
    public void Render(DrawingContext drawingContext, EntityBase labelObject, DrawMode mode, IRenderOverrides renderOverrides) {
        if (drawingContext != null) {
            // A labelObject that is not a ZoneContainerEntity fails here with a
            // ClassCastException. A null one reaches the exception below.
            _zoneContainerEntity = (ZoneContainerEntity)labelObject;
            if (_zoneContainerEntity != null) {
                // This must run before any drawing; the line helpers use the pens without null
                // checks.
                InitializePensAndBrushes();

                // Children are drawn first, so the linemode lines end up on top of the text.
                if (mode == DrawMode.Print || mode == DrawMode.Preview) {
                    for (EntityBase entity : _zoneContainerEntity.getLabelEntities()) {
                        IRenderer renderer = RendererFactory.GetRenderer(entity.getTypeId());
                        if (renderer != null) {
                            renderer.Render(drawingContext, entity, mode, renderOverrides);
                        }
                    }
                }

                //region Linemode Lines
                if (mode == DrawMode.Preview) {
                    // In Preview this dereferences renderOverrides, so callers must pass a
                    // non-null one.
                    if (renderOverrides.getOverrideShowLinemodeLines() != null) {
                        if (renderOverrides.getOverrideShowLinemodeLines().isPresent()) {
                            if (renderOverrides.getOverrideShowLinemodeLines().get()) {
                                // Only Top, Bottom and Center are handled; any other alignment
                                // throws.
                                switch (_zoneContainerEntity.getVerticalAlignment()) {
                                    case Top:
                                        DrawDiagonalLinesTopJustified(drawingContext, renderOverrides);
                                        break;
                                    case Bottom:
                                        DrawDiagonalLinesBottomJustified(drawingContext, renderOverrides);
                                        break;
                                    case Center:
                                        DrawDiagonalLinesCenterJustified(drawingContext, renderOverrides);
                                        break;
                                    default:
                                        throw new IllegalArgumentException("The specified vertical alignment is not supported");
                                }
                            }
                        }
                    }
                }
                //endregion Linemode Lines

            } else {
                throw new IllegalArgumentException("Parameter {nameof(labelObject)} must be a valid {nameof(ZoneContainerEntity)}.");
            }
        } else {
            throw new IllegalArgumentException("drawingContext cannot be null.");
        }
    }

    /**
     * Measures the size of a RichTextEntity
     * @param labelObject The RichTextEntity whose size will be measured
     * @return The size of textObject
     */
    @Override
    public Size Measure(EntityBase labelObject) {
        // A non-RichTextEntity argument fails in the cast.
        RichTextEntity textObject = (RichTextEntity)labelObject;
        if (textObject != null) {
            return Measure(textObject, textObject.getValue());
        } else {
            throw new IllegalArgumentException("{nameof(textObject)} cannot be null.");
        }
    }

    /**
     * Measures an object based on the constraints of its associated object
     * @param labelObject The entity whose size will be measured
     * @param data The data to measure
     * @return The size of the object once it's arranged on the associated ZoneObject
     */
    @Override
    public Size Measure(EntityBase labelObject, Object data) {
        // data must be a RichTextDocument, or the cast throws.
        return RichTextRenderer.Measure(labelObject,(RichTextDocument)data);
    }

    /**
     * Bounds calculation is not supported for zone containers
     * @param labelObject A LabelObject
     * @return Always null
     */
    @Override
    public Rect CalculateBounds(EntityBase labelObject) {
        // Callers must handle a null result.
        return null;
    }

    /**
     * Bounds calculation is not supported for zone containers
     * @param labelObject A LabelObject
     * @param refreshLayout A flag indicating if the layout should be updated
     * @return Always null
     */
    @Override
    public Rect CalculateBounds(EntityBase labelObject, boolean refreshLayout) {
        return null;
    }

    /**
     * Bounds calculation is not supported for zone containers
     * @param labelObject A LabelObject
     * @param data The data to measure
     * @param refreshLayout A flag indicating if the layout should be updated
     * @return Always null
     */
    @Override
    public Rect CalculateBounds(EntityBase labelObject, Object data, boolean refreshLayout) {
        return null;
    }

    @Override
    public boolean IsDataValid(EntityBase zoneObject)
    {
        // Always reports the data as invalid.
        return false;  // this is an empty interface override
    }

    @Override
    public boolean IsDataValid(EntityBase zoneObject, Object data)
    {
        // Always false, whatever data is given.
        return false; // this is an empty interface override
    }
    //endregion
}
