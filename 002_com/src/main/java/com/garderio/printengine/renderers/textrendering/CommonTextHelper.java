/*
 * Measures rich-text documents for layout and computes entity sizes that include the renderer's
 * whitespace margins. CalculateTextMetrics formats each paragraph with a shared TextFormatter,
 * reads its lines back one by one, and adds their heights, widest width and smallest start into
 * one TextMetrics. The overloads fill in defaults and funnel into the six-argument version, which
 * holds a static lock because the formatter keeps the state of the paragraph it last formatted.
 * CalculateMetricsWithMargins builds on it by taking out the measured top and bottom whitespace
 * and, for trimmed template entities, adjusting the height against a measurement of the template's
 * own text.
 */
package com.garderio.printengine.renderers.textrendering;

import android.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.ITextRenderer;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import lombok.SneakyThrows;

public class CommonTextHelper {
    //region Static Fields


    private static final Object Locker = new Object();


    private static final double ApproximationTolerance = 0.001;

    /**
     * Shared by every caller that passes no formatter; constructing a CommonTextHelper replaces it
     * for all of them.
     */
    private static TextFormatter _textFormatter;

    //endregion

    public static final double EMPTY_TEXT_WIDTH = 10.0;
    public static final double DEFAULT_FONT_HINTING_SIZE = 12.0;
    public static final double MAX_PARAGRAPH_WIDTH = 3579139.0;

    public static final double MinFontSize = 1.3333333333333333d;
    public static final double IncrementFontSizeFine = 0.19999999999999998d;
    public static final double IncrementFontSizeRough = 6.666666666666667d;

    public CommonTextHelper(){
        _textFormatter = new TextFormatter();
    }

    /**
     * When no formatter has been set, each call builds a new one that is not stored, so such
     * callers do not share state.
     */
    public static TextFormatter getTextFormatter() {
        if(null == _textFormatter){
            return new TextFormatter();
        }
        return _textFormatter;
    }

    public static void setTextFormatter(TextFormatter formatter) {
        _textFormatter = formatter;
    }

    public static void Underline6And9(RichTextDocument richTextDocument)
    {
    }

    public static TextMetrics CalculateTextMetrics(RichTextDocument richTextDocument, TextWrapping textWrapping, Double wrapWidth)
    {
        return CalculateTextMetrics(richTextDocument, textWrapping, wrapWidth, false);
    }

    /**
     * NoWrap with trimWhiteSpace set is the only case that fills TopWhitespace and
     * BottomWhitespace on the result.
     */
    public static TextMetrics CalculateTextMetrics(RichTextDocument richTextDocument, TextWrapping textWrapping, Double wrapWidth, boolean trimWhiteSpace)
    {
        return CalculateTextMetrics(getTextFormatter(), richTextDocument, textWrapping, wrapWidth, trimWhiteSpace);
    }

    public static TextMetrics CalculateTextMetrics(TextFormatter textFormatter, RichTextDocument richTextDocument, TextWrapping textWrapping, Double wrapWidth, boolean trimWhiteSpace)
    {
        return CalculateTextMetrics(textFormatter, richTextDocument, textWrapping, wrapWidth, trimWhiteSpace, true);
    }

    /**
     * A null formatter falls back to the shared one. The line loop measures every line of every
     * paragraph, whose sum is the height, while the paragraph loop adds line spacing after each
     * paragraph.
     */
    @SneakyThrows
    public static TextMetrics CalculateTextMetrics(TextFormatter textFormatter, RichTextDocument richTextDocument, TextWrapping textWrapping, Double wrapWidth, boolean trimWhiteSpace, boolean collapseOverflow)
    {
        synchronized (Locker)
        {
            if (textFormatter == null)
            {
                textFormatter = getTextFormatter();
            }

            TextMetrics textMetrics = new TextMetrics();
            // An empty document is given empty text before its paragraphs are read.
            if(richTextDocument.getParagraphs().isEmpty())
                richTextDocument.setText("");

            boolean firstParagraph = true;
            boolean firstLine = true;
            for (RichTextParagraph paragraph: richTextDocument.getParagraphs())
            {
                UdfFont paragraphFont;
                // A paragraph with exactly one run is measured with that run's font, and any other
                // run count uses the paragraph font.
                if (paragraph.getRuns().size() == 1)
                {
                    paragraphFont = paragraph.getRuns().get(0).getFont();
                }
                else
                {
                    paragraphFont = paragraph.getFont();
                }

                double fontHeight = paragraphFont.getSize();
                // The comparison is by reference, so only the document's final paragraph object
                // counts as last.
                boolean lastParagraph = richTextDocument.getParagraphs().getLastOrDefault() == paragraph;

                // A missing width or one above the cap becomes the cap. For example, null or
                // 5,000,000 gives 3579139, while 200 stays 200.
                double maxLineWidth = wrapWidth != null && wrapWidth <=MAX_PARAGRAPH_WIDTH
                    ? wrapWidth
                    : MAX_PARAGRAPH_WIDTH;
                // This must run before GetNumberOfLines and GetLine, which read the lines of the
                // paragraph formatted here.
                textFormatter.FormatRichTextParagraph(paragraph, maxLineWidth, textWrapping, paragraph.getTextAlignment());
                int numberOfLines = 0;
                try
                {
                    // If the count cannot be read it stays 0, and the paragraph adds no lines but
                    // still adds its line spacing.
                    numberOfLines = textFormatter.GetNumberOfLines();
                }
                catch (InvalidOperationException ex)
                {
                    System.out.println(ex.getMessage());
                }

                for (int indexOfLine = 0; indexOfLine < numberOfLines; indexOfLine++)
                {
                    TextLine line = null;
                    try
                    {
                        line = textFormatter.GetLine(indexOfLine);
                    }
                    catch (InvalidOperationException ex)
                    {
                        System.out.println(ex.getMessage());
                    }
                    try
                    {
                        switch (textWrapping)
                        {
                            case NoWrap:
                                if (trimWhiteSpace)
                                {
                                    // firstLine lives outside the paragraph loop, so the top
                                    // whitespace comes only from the document's very first line.
                                    if (firstLine)
                                    {
                                        textMetrics.setTopWhitespace(CalculateTopWhitespace(line));
                                        firstLine = false;
                                    }

                                    // This is set for each line of the last paragraph, so the
                                    // value from its final line is the one kept.
                                    if (lastParagraph)
                                    {
                                        textMetrics.setBottomWhitespace(CalculateBottomWhitespace(line));
                                    }
                                }
                                break;
                            case WrapWithOverflow:
                                // The collapsed line is what gets measured and later closed in the
                                // finally block, and the original is closed here at once.
                                if (line.getHasOverflowed() && collapseOverflow)
                                {
                                    // Replace the overflowed line by its collapsed form and release the original
                                    TextLine overflowedLine = line;
                                    line = overflowedLine.Collapse();
                                    overflowedLine.close();
                                }
                                break;
                        }

                        textMetrics.setHeight(textMetrics.getHeight() + line.getHeight());
                        // With NoWrap the trailing spaces count towards the width, while wrapped
                        // lines are measured without them.
                        textMetrics.setWidth(Math.max(textMetrics.getWidth(),
                                textWrapping == TextWrapping.NoWrap
                                        ? line.getWidthIncludingTrailingWhitespace()
                                        : line.getWidth()));
                        textMetrics.setStart(Math.min(textMetrics.getStart(), line.Start()));
                    }
                    catch (InvalidOperationException ex)
                    {
                        System.out.println(ex.getMessage());
                    }
                    finally
                    {
                        line.close();
                    }
                }
                // NaN spacing counts as 0.
                double lineSpacing = Double.isNaN(paragraph.getLineSpacing())
                    ? 0d
                    : paragraph.getLineSpacing();

                // Line spacing
                if (!firstParagraph || lineSpacing >= 0)
                {
                    textMetrics.setHeight(textMetrics.getHeight() + lineSpacing);
                }

                firstParagraph = false;
            }

            // With no wrap width given, the measured width stands in as the wrap width.
            textMetrics.setWrapWidth(wrapWidth != null
                ? Math.min(wrapWidth.doubleValue(), MAX_PARAGRAPH_WIDTH)
                : textMetrics.getWidth());

            // For the wrapping modes the width is clamped to the wrap width. For example, a
            // measured 250 with a wrap width of 200 reports 200, while NoWrap keeps the full
            // measured width.
            if (collapseOverflow)
            {
                switch (textWrapping)
                {
                    case Wrap:
                    case WrapWithOverflow:
                        textMetrics.setWidth(Math.min(textMetrics.getWrapWidth(), textMetrics.getWidth()));
                        break;
                }
            }

            return textMetrics;
        }
    }

    /**
     * Adds the whitespace thickness from the entity type's renderer around the text size, and adds
     * the height adjustment after converting it from points to screen dots. A negative height
     * becomes 1.5 and a negative width becomes 0. The pair holds width first, then height. For
     * example, 100x20 with margins of 1 left, 1 right, 2 top and 3 bottom and no adjustment gives
     * (102, 25).
     */
    public static Pair<Double, Double> CalculateSizeWithMargins(RichTextEntity entity, Size s, double minWidth, double minHeight)
    {
        double height, width;

        ITextRenderer iTextRenderer = (ITextRenderer) RendererFactory.GetRenderer(entity.getTypeId());


        Thickness w = iTextRenderer.CalculateWhitespace(entity);
        height = s.getHeight() + w.getTop() + w.getBottom() + ExtensionMethods.PointsToScreenDots(entity.getHeightAdjustment());
        if (height < 0) {
            height = 1.5;
        }
        width = s.getWidth() + w.getLeft() + w.getRight();
        if (width < 0) {
            width = 0;
        }

        return new Pair(width, height);

    }

    private static double CalculateTopWhitespace(TextLine line) throws InvalidOperationException
    {
        return line.getWhiteSpaceTop();
    }

    private static double CalculateBottomWhitespace(TextLine line) throws InvalidOperationException
    {
        return line.getWhiteSpaceBottom();
    }

    /**
     * Measures without wrapping and subtracts the top and bottom whitespace from the height.
     */
    public static TextMetrics CalculateMetricsWithMargins(RichTextDocument richTextDocument, Double wrapWidth, RichTextEntity entity)
    {
        boolean trimVerticalWhiteSpace = entity.isTrimVerticalMargins();
        TextMetrics metrics = null;
        try {
            metrics = CommonTextHelper.CalculateTextMetrics(richTextDocument, TextWrapping.NoWrap, wrapWidth, trimVerticalWhiteSpace);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        metrics.setHeight(metrics.getHeight()-(metrics.getTopWhitespace()+metrics.getBottomWhitespace())); // Take out the padding

        // For a template entity whose template also trims, the height is corrected using half the
        // trimmed heights of the template text and of this document. The clone gets the template
        // binding text, which is measured first, then this document's text is replaced with it and
        // measured again, so the caller's document is changed.
        if (trimVerticalWhiteSpace && entity.isTemplate())
        {
            RichTextEntity templateEntity = ((RichTextEntity)entity.getTemplateEntity());

            if (templateEntity.isTrimVerticalMargins())
            {
                RichTextEntity dummyEntity = templateEntity.clone();

                // Original template binding value
                final String GetSetStringKey = "TemplateValueText";

                if (templateEntity.containsStringPropertyKey(GetSetStringKey))
                {
                    String templateBindingText = templateEntity.getStringProperty(GetSetStringKey);
                    dummyEntity.getValue().setText(templateBindingText);
                }
                TextMetrics textMetrics1 = null;
                TextMetrics textMetrics2 = null;
                // Measure the template value as is, then the document with the same text
                try {
                    textMetrics1 = CommonTextHelper.CalculateTextMetrics(dummyEntity.getValue(), TextWrapping.NoWrap, wrapWidth, true);
                    richTextDocument.setText(dummyEntity.getValue().getText());
                    textMetrics2 = CommonTextHelper.CalculateTextMetrics(richTextDocument, TextWrapping.NoWrap, wrapWidth, true);
                }
                catch (Exception e)
                {
                    System.out.println(e.getMessage());
                }

                // Worked example: d1 = 30, d2 = 20 and a metrics height of 40 give halves of 15
                // and 10. Then extend is 5, clip is 15 - (40 - 10) = -15, which becomes 0, and the
                // height becomes 40 + |0 - 5| = 45.
                double d1 = textMetrics1.getHeight() - textMetrics1.getTopWhitespace() - textMetrics1.getBottomWhitespace();
                double d2 = textMetrics2.getHeight() - textMetrics2.getBottomWhitespace() - textMetrics2.getTopWhitespace();
                double differentialHeight1 = d1 / 2;
                double differentialHeight2 = d2 / 2;
                double extendHeight = differentialHeight1 - differentialHeight2;
                double clipHeight = differentialHeight1 - (metrics.getHeight() - differentialHeight2);

                if (extendHeight < 0)
                    extendHeight = 0;

                if (clipHeight < 0)
                    clipHeight = 0;


                double tempHeight = metrics.getHeight();
                metrics.setHeight(tempHeight + Math.abs(clipHeight - extendHeight));
            }
        }

        return metrics;
    }


}
