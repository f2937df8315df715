/*
 * Draws and sizes rich text entities. Render picks the entity's document or its hint text, works
 * out the box in pixels, and pushes opacity and rotation as needed. It then draws the background,
 * borders and placeholder, formats each paragraph into lines and draws them downward from a moving
 * pen point, and finally pops what it pushed in reverse order. Measure and CalculateBounds size an
 * entity from text metrics, or from its stored size when fixed. Entity positions and sizes are
 * multiplied by 96 to get pixels, and Render runs under one static lock.
 */
package com.garderio.printengine.renderers.textrendering;

import android.graphics.Color;
import android.text.TextUtils;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.AutoFitResult;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.ITextRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.RichTextRenderData;
import com.garderio.printengine.renderers.RichTextRenderer;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.List;

import lombok.SneakyThrows;

public class MultiLineTextHelper {
    private static TextFormatter textFormatter;
    /**
     * Serializes every Render call across threads, since Render changes shared documents in place,
     * for example by temporarily setting empty paragraph text to sample text.
     */
    private static final Object Locker = new Object(); // Lock synchronization object

    /**
     * Renders a Multi Line Text
     */
    @SneakyThrows
    public static void Render(DrawingContext dc, RichTextEntity entity, DrawMode drawMode, IRenderOverrides renderOverrides) {
        // The lock is held for the whole render, so concurrent renders of unrelated entities also
        // wait for each other.
        synchronized (Locker) {
            // Only Design mode skips entities that cannot show on screen; in other modes they go
            // on and may be dimmed or hidden by the opacity rules below.
            if (!entity.canShowOnScreen() && drawMode == DrawMode.Design) {
                return;
            }

            // Set up
            Size designerOffset = new Size(0, 0);

            // Only Print and Preview place the box at the entity position, for example position
            // (1.5, 2) gives an offset of (144, 192); other modes draw at the origin.
            if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview) {
                designerOffset = new Size(entity.getPosition().getX() * 96.0, entity.getPosition().getY() * 96.0);
            }

            // Handle position offset override
            if (renderOverrides.getPositionOffset() != null && renderOverrides.getPositionOffset().isPresent()) {
                // The override offset is added after the 96 scaling, so it is already in pixels.
                designerOffset.setWidth(designerOffset.getWidth() + renderOverrides.getPositionOffset().get().getX());
                designerOffset.setHeight(designerOffset.getHeight() + renderOverrides.getPositionOffset().get().getY());
            }

            boolean isEmpty = false;
            RichTextDocument richTextDocument;
            // Hint text replaces the value only when hint drawing is requested, hint text exists,
            // the entity is not data bound and its value text is empty; isEmpty is then forced
            // true so the 0.75 opacity and the dashed placeholder apply.
            if (renderOverrides.getDrawHintText() != null &&
                    renderOverrides.getDrawHintText().get() &&
                    entity.getHintText() != null &&
                    !entity.isDataBound() &&
                    TextUtils.isEmpty(entity.getValue().getText())) {
                richTextDocument = entity.getHintText();
                isEmpty = true;
            } else {
                richTextDocument = entity.getValue();
                isEmpty = richTextDocument.isEmpty();
            }

            // Collapsing and underlining change the chosen document in place, so the entity's
            // stored value or hint text keeps these changes after rendering.
            if (entity.isDisabledMultiLine()) {
                richTextDocument.collapseDownToOneParagraph();
            }

            if (entity.isUnderline6And9()) {
                CommonTextHelper.Underline6And9(richTextDocument);
            }

            // The first rule to match wins: half opacity for entities that neither print nor cut,
            // or for non-printing templates when gray templates are requested; zero for cut-only
            // entities; 0.75 for shown hint text. The flag records whether a pop is owed at the
            // end.
            boolean pushRuleOpacity = true;
            if ((!entity.canPrint() && !entity.canCut()) || ((!entity.canPrint() && entity.isTemplate()) && (renderOverrides.getGrayTemplateObjects() != null && renderOverrides.getGrayTemplateObjects().get()))) {
                dc.PushOpacity(0.50);
            } else if (!entity.canPrint() && entity.canCut()) {
                dc.PushOpacity(0.0);
            } else if (entity.getHintText() != null && isEmpty) {
                dc.PushOpacity(0.75);
            } else {
                pushRuleOpacity = false;
            }

            // The wrap width is divided by the expand/condense fraction, so a 2 wide entity at 50%
            // wraps at 192 / 0.5 = 384 pixels of text that is later drawn condensed; a percentage
            // of 0 gives an infinite wrap width.
            final double horizontalRenderScale = entity.getExpandCondensePercentage() / 100.0;

            // Measure the text and find the text metrics
            final Double wrapWidth = (entity.getWidth() * 96.0) / horizontalRenderScale;
            // Wrapping off gives NoWrap, collapse on gives WrapWithOverflow (whose overflowing
            // lines are collapsed while drawing), and otherwise plain Wrap.
            final TextWrapping textWrapping = !entity.isWrapText() ? TextWrapping.NoWrap : entity.isCollapse() ? TextWrapping.WrapWithOverflow : TextWrapping.Wrap;
            final boolean trimVerticalMarginWhitespace = entity.isTrimVerticalMargins();

            final TextMetrics formattedText = CommonTextHelper.CalculateTextMetrics(richTextDocument, textWrapping, wrapWidth, trimVerticalMarginWhitespace);
            // These bounds, in pixels, are reused for the background fill, borders, the cut
            // outline and the text origin.
            Rect bounds = new Rect(designerOffset.getWidth(), designerOffset.getHeight(), entity.getWidth() * 96.0, entity.getHeight() * 96.0);

            // If entity is a template and has trim vertical whitespace margins, add margins back into bounds
            if (entity.isTemplate() && trimVerticalMarginWhitespace) {
                final RichTextEntity templateEntity = (RichTextEntity) entity.getTemplateEntity().clone();
                final ITextRenderer renderer = (RichTextRenderer) RendererFactory.GetRenderer(templateEntity.getTypeId());
                if (templateEntity.containsStringPropertyKey("TemplateValueText")) {
                    final String templateValueText = templateEntity.getStringProperty("TemplateValueText");
                    templateEntity.getValue().setText(templateValueText);
                }
                templateEntity.setTrimVerticalMargins(trimVerticalMarginWhitespace);
                final Size templateSize = renderer.MeasureWithMargins(templateEntity, false);
                bounds.setHeight(templateSize.getHeight());
            }

            Double rotationAngle = entity.getRotation();
            Point handleLocation;
            boolean pushTransform = false;

            // A rotation is pushed when the entity or its parent has a non-zero angle.
            if (entity.getRotation() != 0 || (entity.getParent() != null && entity.getParent().getRotation() != 0)) {
                pushTransform = true;
                // Outside Print and Preview, dc must be a RasterizedDrawingContext; the box is
                // centred in its logical area, for example a 400x200 raster at scale 2 is 200x100,
                // so a 100x50 box starts at (50, 25).
                if (drawMode != DrawMode.Print && drawMode != DrawMode.Preview) {
                    final RasterizedDrawingContext rasterizedDC = (RasterizedDrawingContext)dc;
                    final double width = rasterizedDC.getWidth() / rasterizedDC.getScaleX();
                    final double height = rasterizedDC.getHeight() / rasterizedDC.getScaleY();
                    final double startX = (width / 2) - (bounds.getWidth() / 2);
                    final double startY = (height / 2) - (bounds.getHeight() / 2);
                    bounds = new Rect(startX, startY, bounds.getWidth(), bounds.getHeight());
                }

                // Calculate an anchor point for the object
                handleLocation = bounds.GetCenter();

                if (entity.getParent() == null) {
                    final RotateTransform rotateTransform = new RotateTransform(entity.getRotation(), bounds.GetCenter().getX(), bounds.GetCenter().getY());
                    Rect rotatedBounds = rotateTransform.TransformBounds(bounds);
                    handleLocation = rotatedBounds.GetCenter();
                } else if (entity.getParent().getRotation() > 0) {
                    // Item is a part of a group, parent is rotated
                    rotationAngle = entity.getParent().getRotation();
                    if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview) {
                        Rect rotatedBounds = entity.getParent().getBounds();
                        handleLocation = rotatedBounds.GetCenter();
                    }
                }

                // A TopLeft anchor in Print and Preview overrides every anchor chosen above.
                if ((drawMode == DrawMode.Print || drawMode == DrawMode.Preview) && entity.getRotationAnchorPoint() == PositionPoint.TopLeft) {
                    handleLocation = bounds.getLocation();
                }

                final RotateTransform rotation = new RotateTransform(rotationAngle, handleLocation.getX(), handleLocation.getY());
                dc.PushTransform(rotation);
            }

            Color foreground = entity.getForeColor();
            if (renderOverrides.getOverrideForeColor() != null) {
                foreground = renderOverrides.getOverrideForeColor().get();
            }

            Color background = entity.getBackColor();
            if (renderOverrides.getOverrideBackColor() != null) {
                background = renderOverrides.getOverrideBackColor().get();
            }

            // Swap colors unless the entity specifies a reverse color
            if (!entity.isReverseColor()) {
                Color temp = foreground;
                foreground = background;
                background = temp;
            }

            // Reverse mode fills the box with the fore colour; otherwise a transparent fill is
            // drawn only on request, and no fill at all by default.
            if (entity.isReverseColor()) {
                dc.DrawRectangle(new SolidColorBrush(foreground), null, bounds);
            } else if (renderOverrides.getDrawTransparentBackground() != null && renderOverrides.getDrawTransparentBackground().get()) {
                dc.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), null, bounds);
            }

            // This opacity is pushed after the fill, so it dims borders, placeholder and text but
            // not the background.
            if (renderOverrides.getOpacity() != null) {
                dc.PushOpacity(renderOverrides.getOpacity().get());
            }

            // Draw borders
            if (entity.drawBorder()) {
                final Pen borderPen = new Pen(new SolidColorBrush(entity.getBorderColor()), entity.getBorderWidth());
                dc.DrawRectangle(null, borderPen, bounds);
            }

            // Draw an error border
            if (drawMode == DrawMode.Design && entity.isHasError() && renderOverrides.getOverrideErrorBorderColor() != null && renderOverrides.getOverrideErrorBorderWidth() != null) {
                final Pen errorBorderPen = new Pen(new SolidColorBrush(renderOverrides.getOverrideErrorBorderColor().get()), renderOverrides.getOverrideErrorBorderWidth().get());
                dc.DrawRectangle(null, errorBorderPen, bounds);
            }

            // The colour is set at document, paragraph and run level so that no run keeps its own
            // colour, and it stays in the document after rendering.
            if (renderOverrides.getOverrideRichTextColor() != null) {
                // Apply global style to the document
                richTextDocument.getFont().setColor(renderOverrides.getOverrideRichTextColor().get());

                // Apply styling to the paragraph
                for (final RichTextParagraph paragraph : richTextDocument.getParagraphs()) {
                    paragraph.getFont().setColor(renderOverrides.getOverrideRichTextColor().get());

                    // Apply styling to the run
                    for (final RichTextRun run : paragraph.getRuns()) {
                        run.getFont().setColor(renderOverrides.getOverrideRichTextColor().get());
                    }
                }
            }

            // Draw Rectangle for Empty Entities
            if (isEmpty && renderOverrides.getDrawEmptyTextRectangle() != null && renderOverrides.getDrawEmptyTextRectangle().get()) {
                final Pen placeholderMarqueePen = new Pen(new SolidColorBrush(background), 1);
                placeholderMarqueePen.setDashStyle(DashStyles.getDash());
                dc.DrawRectangle(null, placeholderMarqueePen, new Rect(bounds.getX(), bounds.getY(), entity.getWidth() * 96.0, entity.getHeight() * 96.0));
            }

            // Vertical offset added to the text location
            final double offsetAdjustment;
            // Wrapped or untrimmed text is aligned in the box: centre with a 96 high box and 60
            // high text gives (96 - 60) / 2 = 18; otherwise unwrapped trimmed text is moved up by
            // its top whitespace so the glyphs start at the box top.
            if (entity.isWrapText() || !trimVerticalMarginWhitespace) {
                if (entity.getVerticalAlignment() == VerticalAlignment.Center) {
                    offsetAdjustment = (entity.getHeight() * 96.0 - formattedText.getHeight()) / 2;
                } else if (entity.getVerticalAlignment() == VerticalAlignment.Bottom) {
                    offsetAdjustment = entity.getHeight() * 96.0 - formattedText.getHeight();
                } else {
                    offsetAdjustment = 0.0;
                }
            } else {
                double adjustment = -formattedText.getTopWhitespace();
                // For templates, the entity and its template are both measured with the template
                // text, and half the difference of their trimmed heights is added; a template
                // trimmed height of 40 against 30 moves the text down by 5.
                if (entity.isTemplate()) {
                    final RichTextEntity entityCopy1 = entity.clone();
                    String templateText = "";
                    final EntityWithDynamicProperties templateEntity = (EntityWithDynamicProperties) entity.getTemplateEntity();
                    if (templateEntity.containsStringPropertyKey("TemplateValueText")) {
                        templateText = templateEntity.getStringProperty("TemplateValueText");
                    }
                    entityCopy1.getValue().setText(templateText);
                    final TextMetrics textMetrics = CommonTextHelper.CalculateTextMetrics(entityCopy1.getValue(), textWrapping, wrapWidth, trimVerticalMarginWhitespace);

                    final RichTextEntity templateEntity2 = (RichTextEntity) entity.getTemplateEntity().clone();
                    final RichTextDocument entityCopy2 = templateEntity2.getValue();
                    entityCopy2.setText(templateText);
                    final TextMetrics templateFormattedText = CommonTextHelper.CalculateTextMetrics(entityCopy2, textWrapping, wrapWidth, trimVerticalMarginWhitespace);

                    final double templateMarginHeight = templateFormattedText.getHeight() - templateFormattedText.getTopWhitespace() - templateFormattedText.getBottomWhitespace();
                    final double marginHeight = textMetrics.getHeight() - textMetrics.getTopWhitespace() - textMetrics.getBottomWhitespace();
                    final double marginDiff = templateMarginHeight - marginHeight;
                    adjustment += (marginDiff / 2.0);
                }
                offsetAdjustment = adjustment;
            }

            double textX = bounds.getX();
            double textY = bounds.getY() + offsetAdjustment;

            // Print and Preview also add the global preview/print offset, scaled by 96.
            if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview) {
                textX = RenderOverride.getPreviewPrintOffsetX() * 96.0 + textX;
                textY = RenderOverride.getPreviewPrintOffsetY() * 96.0 + textY;
            }

            // The pen point is changed in place: its Y grows by each line height and by each
            // paragraph's spacing.
            Point p = new Point(textX, textY);

            for(RichTextParagraph paragraph : richTextDocument.getParagraphs()) {
                boolean isParagraphEmpty = false;
                final String originalParagraphText = paragraph.getText();
                // Empty paragraphs get sample text so they make one line of real height, which
                // moves the pen, but that line is not drawn and the original text is put back
                // afterwards.
                if (TextUtils.isEmpty(paragraph.getText())) {
                    isParagraphEmpty = true;
                    paragraph.setText("Wg"); // Measure empty paragraph using the height of sample text
                }

                // A new local formatter, shadowing the static field, is made for each paragraph.
                TextFormatter textFormatter = new TextFormatter();

                // In reverse mode every run is coloured with the back colour at full alpha, so the
                // text shows on the fore colour fill.
                if (entity.isReverseColor()) {
                    for(RichTextRun run : paragraph.getRuns()) {
                        run.getFont().setColor(android.graphics.Color.valueOf(background.red(), background.green(), background.blue(), (float)1.0));
                    }
                }

                // The wrap width reported by the metrics is used here, not the wrapWidth computed
                // above.
                textFormatter.FormatRichTextParagraph(paragraph, formattedText.getWrapWidth(), textWrapping, paragraph.getTextAlignment());
                int numberOfLines = textFormatter.GetNumberOfLines();

                for (int j = 0; j < numberOfLines; j++) {
                    TextLine line = textFormatter.GetLine(j);
                    try {
                        // Replace an overflowed line by its collapsed form
                        if (textWrapping == TextWrapping.WrapWithOverflow && line.getHasOverflowed()) {
                            final TextLine overflowedLine = line;
                            line = overflowedLine.Collapse();
                            overflowedLine.close();
                        }

                        if (!isParagraphEmpty) {
                            line.Draw(dc, p);
                        }

                        // The pen advances for sample lines too, so blank paragraphs still take
                        // vertical space.
                        p.setY(p.getY() + line.getHeight());
                    } finally {
                        line.close();
                    }
                }

                if (isParagraphEmpty) {
                    paragraph.setText(originalParagraphText);
                }

                // A NaN line spacing counts as no extra space between paragraphs.
                double spacing = Double.isNaN(paragraph.getLineSpacing()) ? 0.0 : paragraph.getLineSpacing();
                p.setY(p.getY() + spacing);
            }

            // Draw scissor outline
            if (entity.canCut() && drawMode == DrawMode.Preview) {
                Color fill = Colors.BLACK;
                Pen outline_pen = new Pen(new SolidColorBrush(fill), 1);
                dc.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), outline_pen, bounds);
                fill = Colors.YELLOW;
                Pen dot_pen = new Pen(new SolidColorBrush(fill),2);
                dot_pen.setDashStyle(DashStyles.getDot());
                dc.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), dot_pen, bounds);
            }

            // Pops run in reverse push order: override opacity, then rotation, then the rule
            // opacity.
            if (renderOverrides.getOpacity() != null) {
                dc.Pop();
            }

            // Pop transform if we need to
            if (pushTransform) {
                dc.Pop();
            }

            if (pushRuleOpacity) {
                dc.Pop();
            }
        }
    }

    /**
     * Figures out the size needed for a rich text document
     * This also implements device indepedant pixel scaling
     */
    public static Size Measure(RichTextEntity entity, final RichTextDocument richTextDocument) {
        // Measures the text at the same wrap width and wrapping mode as Render, then multiplies
        // the width by the expand/condense fraction, so 300 pixels at 50% returns 150.
        Size measuredSize = Size.Empty();
        // This names the same document, so collapsing it below changes the caller's document.
        RichTextDocument richTextDocumentCopy = richTextDocument;

        if (entity.isDisabledMultiLine()) {
            richTextDocument.collapseDownToOneParagraph();
        }

        final double horizontalRenderScale = entity.getExpandCondensePercentage() / 100.0;
        final Double finalWidth = (entity.getWidth() * 96.0) / horizontalRenderScale;
        final TextWrapping textWrapping = !entity.isWrapText() ? TextWrapping.NoWrap : entity.isCollapse() ? TextWrapping.WrapWithOverflow : TextWrapping.Wrap;

        TextMetrics formattedText = null;
        try {
            // Checked failures from the metrics calculation are rethrown as a RuntimeException.
            formattedText = CommonTextHelper.CalculateTextMetrics(richTextDocumentCopy, textWrapping, finalWidth);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        double width = formattedText.getWidth();
        final double height = formattedText.getHeight();

        // An empty document is given a width of 10 before scaling, so at 50% the result is 5 wide.
        if (richTextDocument.isEmpty()) {
            width = 10.0;
        }

        measuredSize = new Size( horizontalRenderScale * width, height);

        return measuredSize;
    }

    /**
     * Builds bounds at the entity position times 96. Fixed size entities use their stored size as
     * is; others are measured and then grown by margins, with the padding variables ending up as
     * the final width and height.
     */
    public static Rect CalculateBounds(RichTextEntity entity, final RichTextDocument richTextDocument) {
        Size boundsSize = new Size(0, 0);
        if (entity.isFixedSize()) {
            boundsSize = new Size(entity.getWidth() * 96.0, entity.getHeight() * 96.0);
        } else {
            boundsSize = Measure(entity, richTextDocument);
        }

        final Point boundsLocation = new Point(entity.getPosition().getX() * 96.0, entity.getPosition().getY() * 96.0);
        double horizontalPadding = 0.0;
        double verticalPadding = 0.0;

        // If we are in a fixed size mode (Align the text to the bounds)
        if (entity.isFixedSize()) {
            horizontalPadding = boundsSize.getWidth();
            verticalPadding = boundsSize.getHeight();
        } else {
            // Add horizontal and vertical margins to size; the pair holds width first, then height.
            android.util.Pair<Double, Double> margins = CommonTextHelper.CalculateSizeWithMargins(entity, boundsSize, horizontalPadding, verticalPadding);
            horizontalPadding = margins.first;
            verticalPadding = margins.second;
        }

        final Rect bounds = new Rect(boundsLocation, new Size(horizontalPadding, verticalPadding));
        return bounds;
    }

    /**
     * Returns NoChange without examining any of its arguments.
     */
    public static AutoFitResult AutoFitTextToBounds(RichTextEntity entity, final RichTextDocument richTextDocument, final Size boundsSize) {
        return AutoFitResult.NoChange;
    }

    /**
     * Combines per-paragraph render data. The first item sets the location and size; each later
     * item adds its height, widens to its width if larger, and moves X left to its location if
     * further left, while Y stays at the first item's.
     */
    private static Rect CalculateBounds(List<RichTextRenderData> list, final RichTextDocument richTextDocument) {
        Rect bounds = Rect.Empty();
        for (RichTextRenderData v: list) {
            if (bounds.IsEmpty()) {
                bounds = new Rect(v.getRenderLocation(), v.getParagraphSize());
                continue;
            }
            bounds.setHeight(bounds.getHeight() + v.getParagraphHeight());
            bounds.setWidth(Math.max(bounds.getWidth(), v.getParagraphWidth()));
            bounds.setX(Math.min(bounds.getX(), v.getRenderLocation().getX()));
        }

        // Give an empty document a minimal width
        if (richTextDocument.isEmpty()) {
            // An empty document gets a width of 10, matching Measure.
            bounds.setWidth(10.0);
        }

        return bounds;
    }
}
