/*
 * Measures, places and draws one rich-text entity, turning the entity's position and size into
 * drawing coordinates by multiplying them by 96.0. Measure gets the text's unwrapped size and
 * applies the horizontal expand/condense percentage. CalculateBounds uses that size, or the fixed
 * size, and places it inside the text justification bounds according to the paragraphs' alignments
 * before adding margins. Render works under one class-wide lock: it picks the value or the hint
 * text, works out the wrap width and text bounds, pushes rotation, opacity and scale onto the
 * context, draws backgrounds, borders and each formatted line, then pops those pushes in reverse
 * order. Measure and Render both change the document they are given in place.
 */
package com.garderio.printengine.renderers.textrendering;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.ITextRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.Iterator;
import java.util.List;

//--------------------------------------------------------------------------
/**
 * Helper class for rendering single lines of text.
 * 
 */
public class SingleLineTextHelper {
    // ======================================================================
    // CLASS VARIABLES

    /**
     * Lock that lets only one thread render at a time
     */
    private static final Object Locker = new Object();

    // ======================================================================
    // PUBLIC METHODS

    // ----------------------------------------------------------------------
    /**
     * Calculate the actual display size of a single line text entity
     * 
     * @param entity The entity to calculate the display size of
     * @param richTextDocument The value of the entity
     * 
     * @return The calculated size of the single line text entity
     */
    public static Size Measure(RichTextEntity entity, RichTextDocument richTextDocument) {
        Size size = new Size(0, 0);
        // Collapsing changes the caller's document itself, so the measured height is that of a
        // single paragraph; CalculateBounds passes its own document here, so it is collapsed too.
        if (entity.isDisabledMultiLine()) {
            richTextDocument.collapseDownToOneParagraph();
        }

        TextMetrics metrics = null;
        try {
            // NoWrap with a null wrap width gives the natural, unwrapped extent of the text; any
            // failure is rethrown unchecked rather than continuing with no metrics.
            metrics = CommonTextHelper.CalculateTextMetrics(richTextDocument, TextWrapping.NoWrap, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Empty text gets a default width of 10 px
        double width = metrics.getWidth();
        double height = metrics.getHeight();

        // An empty document keeps the height from the metrics, so an empty entity still has a
        // line's height but a fixed width before scaling.
        if (richTextDocument.isEmpty()) {
            width = 10;
        }

        // Only the width is scaled, which matches the horizontal-only ScaleTransform in Render: a
        // percentage of 150 gives a ratio of 1.5, so 80 px of text becomes 120 px wide.
        double widthPercent = entity.getExpandCondensePercentage() / 100.0;
        width = width * widthPercent;

        size = new Size(width, height);

        return size;

    }

    // ----------------------------------------------------------------------
    /**
     * Render a single line text entity to the given rendering context
     * 
     * @param context The context to render the entity to
     * @param entity The entity to render
     * @param drawMode The mode to render the entity in
     * @param overrides Optional override class used to change how an entity is
     *            rendered
     */
    public static void Render(
        DrawingContext context,
        RichTextEntity entity,
        DrawMode drawMode,
        IRenderOverrides overrides) {
        // Locker is static, so renders of all entities on all threads run one at a time, and that
        // includes the in-place edits made to the entity's document below.
        synchronized (Locker) {
            // This return comes before any push onto the context, so nothing has to be popped.
            if (!entity.canShowOnScreen() && drawMode == DrawMode.Design) {

                return;
            }

            double top = 0;
            double left = 0;
            boolean isHint = false;
            boolean isOpacity = false;
            boolean isRotation = false;
            boolean isTransform = false;

            // Only Print and Preview start at the entity's own position; in any other mode the
            // text starts at 0,0 plus any override offset.
            if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview) {
                left = entity.getPosition().getX() * 96.0;
                top = entity.getPosition().getY() * 96.0;
            }

            // overrides must not be null; each optional override is a holder where null means "not
            // set" and get() gives the value.
            if (overrides.getPositionOffset() != null) {
                left += overrides.getPositionOffset().get().getX();
                top += overrides.getPositionOffset().get().getY();
            }

            RichTextDocument usedValue;
            // The hint is used only when hint drawing is asked for, a hint exists, the entity is
            // not data bound and its value text is empty. Otherwise the value is used, and isHint
            // is still true for an empty value, which later selects 0.75 opacity and the dashed
            // empty-text rectangle.
            if (overrides.getDrawHintText() != null
                && overrides.getDrawHintText().get()
                && entity.getHintText() != null
                && !entity.isDataBound()
                && (entity.getValue().getText() == null || TextUtils
                    .isEmpty(entity.getValue().getText()))) {
                usedValue = entity.getHintText();
                isHint = true;
            } else {
                usedValue = entity.getValue();
                isHint = usedValue.isEmpty();
            }

            // This collapse applies to whichever document was chosen, the hint included, and
            // changes it in place.
            if (entity.isDisabledMultiLine()) {
                usedValue.collapseDownToOneParagraph();
            }

            // Passes the chosen document to CommonTextHelper.Underline6And9, which may change it
            // in place as the collapse above does.
            if (entity.isUnderline6And9()) {
                CommonTextHelper.Underline6And9(usedValue);
            }

            // For example, 80 gives 0.8. This ratio is used for the wrap width, the bounds width
            // and the scale transform.
            double expandRatio = entity.getExpandCondensePercentage() / 100.0;

            // The wrap width is divided by the ratio, so the text fills the target width once it
            // is scaled by the same ratio.
            final Double wrapWidth = CalculateWrapWidth(entity, expandRatio);

            TextMetrics metrics = null;
            try {
                // The metrics use the capped wrap width but no wrapping; they drive the text
                // bounds, the vertical alignment and the formatter's wrap width below.
                metrics = CommonTextHelper.CalculateTextMetrics(usedValue, TextWrapping.NoWrap, wrapWidth);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            // These bounds include the whitespace margins and are shared by the background fill,
            // the borders, the rotation center and the cut outline.
            Rect textBounds = CalculateTextBounds(
                entity,
                overrides,
                left,
                top,
                usedValue,
                expandRatio,
                wrapWidth,
                metrics,
                drawMode);

            if (entity.getRotation() != 0) {
                // In any mode other than Print or Preview, a rotated entity needs the context to
                // be a RasterizedDrawingContext, because of the cast below.
                if (drawMode != DrawMode.Print && drawMode != DrawMode.Preview) {

                    // If we are in design mode, we want to draw the item in
                    // the center of the rendering context
                    RasterizedDrawingContext rasterizingContext = (RasterizedDrawingContext)context;
                    // Dividing the pixel size by the scale gives the extent in drawing units: a
                    // 400 px wide context at scale 2 is 200 wide, so a 60-wide box gets left 70.
                    // Changing left and top here also moves where the text itself is drawn.
                    double width = rasterizingContext.getWidth() / rasterizingContext.getScaleX();
                    double height = rasterizingContext.getHeight() / rasterizingContext.getScaleY();

                    left = (width / 2) - (textBounds.getWidth() / 2);
                    top = (height / 2) - (textBounds.getHeight() / 2);
                    textBounds = new Rect(left, top, textBounds.getWidth(), textBounds.getHeight());
                }

                // Rotating the bounds about their own center and taking the center of the result
                // gives the default pivot.
                RotateTransform transform =
                    new RotateTransform(entity.getRotation(), textBounds.GetCenter().getX(),
                        textBounds.GetCenter().getY());
                Rect rotatedBounds = transform.TransformBounds(textBounds);
                Point rotationCenter = rotatedBounds.GetCenter();

                // Only Print and Preview honor a top-left anchor; the other modes always rotate
                // about the center worked out above.
                if (drawMode == DrawMode.Preview || drawMode == DrawMode.Print) {
                    // Rotate around bounding rectangle center unless
                    // the entity is anchored at top-left
                    if (entity.getRotationAnchorPoint() == PositionPoint.TopLeft) {
                        rotationCenter = textBounds.getTopLeft();
                    }
                }

                // If this entity requires a rotation, add one here
                context.PushTransform(new RotateTransform(entity.getRotation(), rotationCenter
                    .getX(), rotationCenter.getY()));
                isRotation = true;
            }

            // The first matching rule wins. A non-printable entity that is not cut gets 0.5, and
            // so does a non-printable template when graying is on. Cut-only entities get 0.0, and
            // hints get 0.75.
            if ((!entity.canPrint() && !entity.canCut())
                || (!entity.canPrint()
                    && entity.isTemplate() && overrides.getGrayTemplateObjects() != null && overrides
                    .getGrayTemplateObjects()
                    .get())) {
                // This opacity stays pushed while the backgrounds, borders and text are drawn, and
                // it is popped before the cut outline.
                context.PushOpacity(0.5);
                isOpacity = true;
            } else if (!entity.canPrint() && entity.canCut()) {
                context.PushOpacity(0.0);
                isOpacity = true;
            } else if (entity.getHintText() != null && isHint) {
                context.PushOpacity(0.75);
                isOpacity = true;
            }

            // A color override replaces the entity's color only when the override holder is set.
            Color foreColor = entity.getForeColor();
            if (overrides.getOverrideForeColor() != null) {
                foreColor = overrides.getOverrideForeColor().get();
            }
            Color backColor = entity.getBackColor();
            if (overrides.getOverrideBackColor() != null) {
                backColor = overrides.getOverrideBackColor().get();
            }

            // In reverse mode the text takes the background color, and the box is filled with the
            // entity's own fore color below.
            if (entity.isReverseColor()) {
                foreColor = backColor;
            }

            // ======================================================================
            // DRAWING OPERATIONS

            TextFormatter formatter = new TextFormatter();

            // The fill uses the entity's fore color, not the override, and it is drawn before the
            // scale push, so it covers the unscaled textBounds.
            if (entity.isReverseColor()) { // Fill the background with the entity's fore color
                context.DrawRectangle(
                    new SolidColorBrush(entity.getForeColor()),
                    null,
                    textBounds);
            } else if (overrides.getDrawTransparentBackground() != null
                && overrides.getDrawTransparentBackground().get()) { // Draw
                                                                     // transparent background
                context.DrawRectangle(
                    new SolidColorBrush(Colors.TRANSPARENT),
                    null,
                    textBounds);
            }

            // Render borders on entities that have them set
            if (entity.drawBorder()) {
                // The border is stroked on the same textBounds and is not affected by the scale
                // pushed later.
                context.DrawRectangle(
                    null,
                    new Pen(new SolidColorBrush(entity.getBorderColor()), entity.getBorderWidth()),
                    textBounds);
            }

            // Render Error Border
            if (drawMode == DrawMode.Design
                && entity.isHasError()
                && overrides.getOverrideErrorBorderColor() != null
                && overrides.getOverrideErrorBorderWidth() != null) {
                // The error border is drawn only in Design mode, and only when both the error
                // color override and the error width override are set.
                Pen pen =
                    new Pen(
                        new SolidColorBrush(overrides.getOverrideErrorBorderColor().get()),
                        overrides.getOverrideErrorBorderWidth().get());
                context.DrawRectangle(null, pen, textBounds);
            }

            entity.isTemplate();

            // If this entity requires a scale, add one here
            if (entity.getExpandCondensePercentage() != 100) {
                // The scale is horizontal only and anchored at (left, top): with ratio 0.5 and
                // left 100, a point at x=140 is drawn at x=120. It is pushed before the whitespace
                // offset is added to left and top.
                context.PushTransform(new ScaleTransform(
                    expandRatio,
                    1,
                    left,
                    top));
                isTransform = true;
            }

            // The override color is written into the document, paragraph and run fonts, so the
            // document keeps this color after rendering.
            if (overrides.getOverrideRichTextColor() != null) {
                usedValue.getFont().setColor(overrides.getOverrideRichTextColor().get());
                for (RichTextParagraph para : usedValue.getParagraphs()) {
                    para.getFont().setColor(overrides.getOverrideRichTextColor().get());
                    for (RichTextRun run : para.getRuns()) {
                        run.getFont().setColor(overrides.getOverrideRichTextColor().get());
                    }
                }

            }

            // Draw a rectangle around text that is showing a hint text
            if (isHint &&
                overrides.getDrawEmptyTextRectangle() != null
                && overrides.getDrawEmptyTextRectangle().get()) {
                // This dashed rectangle uses the entity's raw position and size, not textBounds,
                // so it ignores the position offset, the whitespace and the Design-mode origin.
                Pen pen = new Pen(new SolidColorBrush(foreColor), 1);
                pen.setDashStyle(DashStyles.getDash());
                context.DrawRectangle(
                    null,
                    pen,
                    new Rect(
                        entity.getPosition().getX() * 96.0,
                        entity.getPosition().getY() * 96.0,
                        entity.getWidth() * 96.0,
                        entity.getHeight() * 96.0));

            }

            // Align vertically if entity is fixed-size
            if (entity.isFixedSize()) {
                // Example: an entity height of 0.5 gives 48 px; with a text height of 20, Center
                // adds 14 and Bottom adds 28. Top adds nothing, and text taller than the entity
                // moves up.
                if (entity.getVerticalAlignment() == VerticalAlignment.Center) {
                    top +=
                        (entity.getHeight() * 96.0 - metrics.getHeight()) / 2;
                } else if (entity.getVerticalAlignment() == VerticalAlignment.Bottom) {
                    top +=
                        entity.getHeight() * 96.0 - metrics.getHeight();
                }
            }

            // The whitespace comes from the renderer registered for this entity's type; the text
            // moves inside the same margins that CalculateTextBounds added around the box.
            Thickness whiteSpace =
                ((ITextRenderer)RendererFactory.GetRenderer(entity.getTypeId()))
                    .CalculateWhitespace(entity);

            top += whiteSpace.getTop();
            left += whiteSpace.getLeft();

            // These are static offsets from RenderOverride, multiplied by 96.0 like the position;
            // X uses the print offset and Y the preview-print offset.
            if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview) {
                left += RenderOverride.getPrintOffsetX() * 96.0;
                top += RenderOverride.getPreviewPrintOffsetY() * 96.0;
            }

            // origin is changed in place line by line, so lines and paragraphs stack downward from
            // this point.
            Point origin = new Point(left, top);

            for (RichTextParagraph paragraph : usedValue.getParagraphs()) {
                // If the text being passed is null, pass an arbitrary W and g
                // so that the paragraphs will have the correct height
                boolean isEmpty = paragraph.getText() == null ||
                    TextUtils.isEmpty(paragraph.getText());
                // Empty paragraphs get "Wg" so they are formatted with a real line height. isEmpty
                // keeps it from being drawn, and the original text is put back below.
                final String originalParagraphText = paragraph.getText();
                if (isEmpty) {
                    paragraph.setText("Wg");
                }

                // In reverse mode each run is recolored with the chosen text color, with its alpha
                // forced to 1.
                if (entity.isReverseColor()) {
                    for (RichTextRun run : paragraph.getRuns()) {
                        run.getFont().setColor(Color.valueOf(foreColor.red(), foreColor.green(), foreColor.blue(), 1));
                    }
                }

                // A single formatter is reused for every paragraph, so the lines fetched below
                // belong to the paragraph formatted last.
                formatter.FormatRichTextParagraph(
                    paragraph,
                    metrics.getWrapWidth(),
                    TextWrapping.NoWrap,
                    paragraph.getTextAlignment());

                int numberOfLines = 0;

                try {
                    // If the line count fails, it stays 0: the paragraph draws nothing and only
                    // its line spacing moves origin.
                    numberOfLines = formatter.GetNumberOfLines();
                } catch (InvalidOperationException e) {
                    System.out.println(e.getMessage());
                }

                for (int i = 0; i < numberOfLines; i++) {
                    // Each TextLine checks the formatter version on each access; empty paragraphs
                    // are not drawn, but their "Wg" line height still moves origin down.
                    try (TextLine line = formatter.GetLine(i)) {
                        if (!isEmpty) // only draw non-empty runs
                        {
                            line.Draw(context, origin);
                        }
                        origin.setY(origin.getY() + line.getHeight());
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                if (isEmpty) {
                    paragraph.setText(originalParagraphText);
                }

                // A NaN spacing counts as 0; the spacing is added as an amount, not a multiplier,
                // so a spacing of 4 puts the next paragraph 4 units lower.
                double lineSpaceRatio =
                    Double.isNaN(paragraph.getLineSpacing()) ? 0 : paragraph.getLineSpacing();
                origin.setY(origin.getY() + lineSpaceRatio);

            }

            if (isTransform) {
                // The scale is popped first because it was the last transform pushed, leaving the
                // opacity on top of the stack.
                context.Pop();
            }

            if (isOpacity) {
                context.Pop();
            }

            // The cut outline is drawn after the opacity pop, so it shows at full strength even
            // when a cut-only entity's text is at 0.0; it is still inside the rotation. A solid
            // black 1-wide line is drawn first, then a dotted yellow 2-wide line over it.
            if (entity.canCut() && drawMode == DrawMode.Preview) {
                Pen pen = new Pen(new SolidColorBrush(Colors.BLACK), 1);
                context.DrawRectangle(
                    new SolidColorBrush(Colors.TRANSPARENT),
                    pen,
                    textBounds);
                // draw the yellow dotted border
                pen =
                    new Pen(
                        new SolidColorBrush(Colors.YELLOW),
                        2);
                pen.setDashStyle(DashStyles.getDot());
                context.DrawRectangle(
                    new SolidColorBrush(Colors.TRANSPARENT),
                    pen,
                    textBounds);
            }

            if (isRotation == true) {
                // Rotation was pushed before everything else, so it is popped last.
                context.Pop();
            }
        }
    }

    private static Pair<Double, Double> calculateTopAndLeft(RichTextEntity entity, IRenderOverrides overrides, DrawMode drawMode) {
        double topOffset = 0;
        double leftOffset = 0;

        if (drawMode == DrawMode.Print) {
            leftOffset = entity.getTextJustificationBounds().getX() * 96.0;
            topOffset = entity.getTextJustificationBounds().getY() * 96.0;
        }

        double top = topOffset;
        double left = leftOffset;

        if (overrides.getPositionOffset() != null) {
            left += overrides.getPositionOffset().get().getX();
            top += overrides.getPositionOffset().get().getY();
        }

        return new Pair<Double, Double>(top, left);
    }

    // ----------------------------------------------------------------------
    /**
     * Calculate the position and size of a single line text entity
     * 
     * @param entity The entity to calculate the bounds of
     * @param richTextDocument The value of the entity
     * 
     * @return The bounds of a single line text entity
     */
    public static Rect CalculateBounds(RichTextEntity entity, RichTextDocument richTextDocument) {
        Size entitySize = Size.Empty();
        // A fixed-size entity uses its own size; otherwise Measure is called, which may collapse
        // the document passed in.
        if (entity.isFixedSize()) {
            entitySize =
                new Size(entity.getWidth() * 96.0, entity.getHeight()
                    * 96.0);
        } else {
            entitySize = Measure(entity, richTextDocument);
        }

        // The Y position never changes below; the justification bounds only move X.
        Point startingPoint = new Point(
            entity.getPosition().getX() * 96.0,
            entity.getPosition().getY() * 96.0);

        if (!entity.getTextJustificationBounds().IsEmpty()) {
            double x1 = entity.getTextJustificationBounds().getLeft() * 96.0;
            double x2 = x1 + entity.getTextJustificationBounds().getWidth() * 96.0;
            // The set of distinct paragraph alignments decides X; Justify anywhere puts the box at
            // the left edge x1.
            List<TextAlignment> alignments = richTextDocument.getParagraphs().getDistinctAlignments();

            // Justification
            if (alignments.contains(TextAlignment.Justify)) {
                startingPoint = new Point(x1, startingPoint.getY());
            }
            // Alignment
            else {
                // With no alignments the box goes to x1. With one Center alignment, x1=100, a
                // bounds width of 200 (x2=300) and an entity width of 80 give 100+100-40=160;
                // Right gives 300-80=220.
                switch (alignments.size()) {
                    case 0:
                        startingPoint = new Point(x1, startingPoint.getY());
                        break;
                    case 1:
                        TextAlignment alignment = alignments.get(0);

                        if (alignment == TextAlignment.Center) {
                            double xPos =
                                x1 + (x2 - x1) / 2 - entitySize.getWidth() / 2;

                            startingPoint =
                                new Point(
                                    xPos,
                                    startingPoint.getY());
                        } else if (alignment == TextAlignment.Right) {
                            double xPos = x2 - entitySize.getWidth();

                            startingPoint =
                                new Point(
                                    xPos,
                                    startingPoint.getY());
                        }

                        // Don't need to handle Left, starting ponit x is already
                        // left
                        break;
                    case 2:
                        if (!alignments.contains(TextAlignment.Center)) {
                            startingPoint = new Point(x1, startingPoint.getY());
                        }
                        // With Center among the two, the starting point stays as it is
                        break;
                    case 3:
                        // Three distinct alignments also put the box at the left edge of the
                        // justification bounds.
                        startingPoint = new Point(x1, startingPoint.getY());
                        break;
                    default: // validation error
                        try {
                            throw new Exception();
                        } catch (Exception e) {
                            // TODO use Log class
                            System.out.println(e.getMessage());
                        }
                        break;

                }
            }
        }

        // The measured size is given the entity's margins; the pair's first value is used as the
        // width and its second as the height.
        android.util.Pair<Double, Double> margins = CommonTextHelper.CalculateSizeWithMargins(entity, entitySize, 0, 0);

        Rect bounds = new Rect(startingPoint, new Size(margins.first, margins.second));
        return bounds;
    }

    /**
     * Example: a justification width of 2 is 192 px, and a ratio of 0.8 gives 240. The fixed width
     * is used only when that result is 0, and with neither the width is 0. The result is always
     * capped at CommonTextHelper.MAX_PARAGRAPH_WIDTH.
     */
    private static Double CalculateWrapWidth(RichTextEntity entity, double expandRatio) {
        double wrapWidth = 0;

        if (!entity.getTextJustificationBounds().IsEmpty()) {
            wrapWidth = (entity.getTextJustificationBounds().getWidth() * 96.0 / expandRatio);
        }

        if (entity.isFixedSize() && wrapWidth == 0) {
            wrapWidth = (entity.getWidth() * 96.0) / expandRatio;
        }

        // Cap the wrap width
        wrapWidth = Math.min(wrapWidth, CommonTextHelper.MAX_PARAGRAPH_WIDTH);
        return wrapWidth;
    }

    /**
     * Builds the box drawn behind and around the text; the whitespace margins are added to it at
     * the end, like the ones Render adds to the text origin.
     */
    private static Rect CalculateTextBounds(RichTextEntity entity,
                                            IRenderOverrides overrides,
                                            double left,
                                            double top,
                                            RichTextDocument doc,
                                            double expandRatio,
                                            Double wrapWidth,
                                            TextMetrics metrics,
                                            DrawMode drawMode) {
        Rect textBounds = new Rect(0, 0, 0, 0);
        if (wrapWidth != null) {
            // In this branch the height is always the entity's height, even for an entity that is
            // not fixed size; only the width falls back to the metrics.
            double textBoundsHeight = entity.getHeight() * 96.0;
            double textBoundsWidth = entity.getWidth() * 96.0;
            double textBoundsX = 0;

            // only fixed size entities are truly based
            // on their width else base it on the metrics
            if (!entity.isFixedSize()) {
                // A box that is not fixed size takes its width from the measured text scaled by
                // the ratio, matching what Measure reports.
                textBoundsWidth = metrics.getWidth() * expandRatio;
            }

            // Auto-size based on alignment changes the X position
            if (!entity.getTextJustificationBounds().IsEmpty()) {
                double x1 =
                    entity.getTextJustificationBounds().getLeft() * 96.0;
                double x2 =
                    x1 + entity.getTextJustificationBounds().getWidth() * 96.0;
                List<TextAlignment> alignments =
                    doc.getParagraphs().getDistinctAlignments();

                // Justification
                if (alignments.contains(TextAlignment.Justify)) {
                    // Justify places the box at the X of the justification bounds, not at a
                    // computed position.
                    textBoundsX = entity.getTextJustificationBounds().getX() * 96.0;
                }
                // Alignment
                else {
                    switch (alignments.size()) {
                        case 0:
                            textBoundsX = x1;
                            break;
                        case 1:
                            TextAlignment alignment = alignments.get(0);

                            if (alignment == TextAlignment.Center) {
                                // Same centering as in CalculateBounds, but using the box width:
                                // x1=100, x2=300 and a width of 80 give 160.
                                textBoundsX =
                                    x1 + (x2 - x1) / 2 - textBoundsWidth / 2;
                            } else if (alignment == TextAlignment.Right) {
                                // x1 plus the bounds width is x2, so the right edges line up:
                                // 300-80=220.
                                textBoundsX = x1 + (x2 - x1) - textBoundsWidth;
                            } else if (alignment == TextAlignment.Left) {
                                // Unlike CalculateBounds, an explicit Left alignment moves the box
                                // to x1.
                                textBoundsX = x1;
                            }
                            break;
                        case 2:

                            // With Center among two alignments, textBoundsX keeps its starting
                            // value of 0.
                            if (!alignments.contains(TextAlignment.Center)) {
                                textBoundsX = x1;
                            }
                            break;
                        case 3:
                            textBoundsX = x1;
                            break;
                        default: // validation error
                            try {
                                throw new Exception();
                            } catch (Exception e) {
                                // TODO use Log class
                                System.out.println(e.getMessage());
                            }

                    }
                }
            } else {
                // Without justification bounds, Print and Preview use the entity X, as for the
                // text itself. Design starts at 0.
                if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview) {
                    // without justification bounds the left edge
                    // of the box is the x position of the entity
                    textBoundsX = entity.getPosition().getX() * 96.0;
                }
            }

            // Only X gets the offset here, because top was passed in from Render already carrying
            // it.
            if (overrides.getPositionOffset() != null) {
                textBoundsX += overrides.getPositionOffset().get().getX();
            }

            textBounds = new Rect(textBoundsX, top, textBoundsWidth, textBoundsHeight);
        } else {
            // This branch uses the natural metrics size, with the width scaled by the ratio, at
            // the given left and top.
            textBounds = new Rect(left, top, metrics.getWidth() * expandRatio, metrics.getHeight());
        }

        Thickness whiteSpace =
            ((ITextRenderer)RendererFactory.GetRenderer(entity.getTypeId()))
                .CalculateWhitespace(entity);
        // The whitespace grows the box on all sides: a height of 48 with 2 at top and 2 at bottom
        // gives 52. Negative margins that shrink it below 0 are clamped to 0.
        double marginHeight = textBounds.getHeight() + whiteSpace.getTop() + whiteSpace.getBottom();

        if (marginHeight < 0) {
            marginHeight = 0;
        }

        textBounds.setHeight(marginHeight);

        double marginWidth = textBounds.getWidth() + whiteSpace.getLeft() + whiteSpace.getRight();

        if (marginWidth < 0) {
            marginWidth = 0;
        }

        textBounds.setWidth(marginWidth);

        return textBounds;
    }
}
