/*
 * Checks how rich text is laid out and drawn: line breaking and measurement under the three
 * wrapping modes, paragraph collapsing, alignment and reverse colour as seen in the pixels of a
 * Robolectric native-graphics bitmap, bounds growth for wrapped text, copying of properties, and
 * AutoFitEngine font sizing against a 96 x 48 box. The private helpers build a one-paragraph
 * document or a fixed-size RichTextEntity, turn formatter output back into line strings, read the
 * first run's font size, and find the columns where dark pixels fall. Each test can then compare
 * plain strings and numbers.
 */
package com.garderio.printengine.renderers.textrendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RenderTargetBitmap;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.renderers.AutoFit.AutoFitEngine;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.labelproperties.RichTextProperties;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The text layout rules: wrapping, alignment and auto-fit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutTest {

    private static RichTextDocument document(String text) {
        RichTextDocument doc = new RichTextDocument();
        doc.setText(text);
        return doc;
    }

    /**
     * Formats only paragraph 0, always left aligned. Each line is rebuilt as the substring of the
     * paragraph text from its Start over its length, so spaces kept at a line's end appear in the
     * string. A "!" is appended when getHasOverflowed is set, which is how the expected lists mark
     * overflow.
     */
    private static List<String> lines(RichTextDocument doc, TextWrapping wrapping, double width) throws Exception {
        RichTextParagraph paragraph = doc.getParagraphs().get(0);
        TextFormatter formatter = new TextFormatter();
        formatter.FormatRichTextParagraph(paragraph, width, wrapping, TextAlignment.Left);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < formatter.GetNumberOfLines(); i++) {
            TextLine line = formatter.GetLine(i);
            // Start() is cast to int to index the text. start + getLength() must stay within the
            // paragraph text, or substring throws.
            int start = (int) line.Start();
            lines.add(paragraph.getText().substring(start, start + line.getLength()) + (line.getHasOverflowed() ? "!" : ""));
        }
        return lines;
    }

    /**
     * Reads the size of the first run of the first paragraph. AutoFitEngine's result is checked
     * here, and the entity's document must hold at least one run.
     */
    private static double fontSize(RichTextEntity entity) {
        return entity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize();
    }

    /**
     * Builds an initialized text entity with a fixed size, so the box keeps the given width and
     * height. Position and size are in inches, which the tests convert at 96 dpi. The wrap
     * argument goes to setWrapedText.
     */
    private static RichTextEntity entity(String text, boolean wrap, double x, double y, double width, double height) {
        RichTextEntity entity = new RichTextEntity();
        entity.initialize();
        entity.getValue().setText(text);
        entity.setWrapedText(wrap);
        entity.setFixedSize(true);
        entity.setPosition(new Point(x, y));
        entity.setWidth(width);
        entity.setHeight(height);
        return entity;
    }

    @Test
    public void wrappingBreaksAtWordsAndKeepsLongWordsWhole() throws Exception {
        RichTextDocument doc = document("aaaa bbbb cccc dddd");
        // One line of the default font measured with no wrap width (null) gives the height unit
        // used for the expected heights below.
        double lineHeight = CommonTextHelper.CalculateTextMetrics(document("a"), TextWrapping.NoWrap, null).getHeight();

        // NoWrap: one line, as wide as the text, past the wrap width.
        TextMetrics noWrap = CommonTextHelper.CalculateTextMetrics(doc, TextWrapping.NoWrap, 40.0);
        // The single line is marked "!" as overflowed because the text is wider than the 40 wrap
        // width.
        assertEquals(List.of("aaaa bbbb cccc dddd!"), lines(doc, TextWrapping.NoWrap, 40));
        assertTrue(noWrap.getWidth() > 40);
        assertEquals(lineHeight, noWrap.getHeight(), 0.01);

        // Wrap: a new line at each word that would cross the width; the spaces stay on the line.
        TextMetrics wrap = CommonTextHelper.CalculateTextMetrics(doc, TextWrapping.Wrap, 40.0);
        assertEquals(List.of("aaaa ", "bbbb ", "cccc ", "dddd"), lines(doc, TextWrapping.Wrap, 40));
        assertTrue(wrap.getWidth() <= 40);
        // Four stacked lines, so the height is 4 times the one-line height, within 0.01.
        assertEquals(4 * lineHeight, wrap.getHeight(), 0.01);

        // A word wider than the line is not split: it overflows its line, and with
        // WrapWithOverflow the measured width is that of its collapsed form, inside the width.
        RichTextDocument longWord = document("Supercalifragilistic word");
        // The long word keeps its trailing space and stays on one overflowed line; "word" starts
        // the next line unbroken.
        assertEquals(List.of("Supercalifragilistic !", "word"), lines(longWord, TextWrapping.WrapWithOverflow, 40));
        assertTrue(CommonTextHelper.CalculateTextMetrics(longWord, TextWrapping.WrapWithOverflow, 40.0).getWidth() <= 40);
    }

    /**
     * With the timeout, a collapse that never returns fails the test after 5000 ms instead of
     * hanging the run.
     */
    @Test(timeout = 5000)
    public void collapsingADocumentJoinsItsParagraphs() {
        RichTextDocument doc = document("ab\ncd");
        // The paragraphs are merged with no separator: "ab" and "cd" become "abcd", and the line
        // break is dropped.
        doc.collapseDownToOneParagraph();
        assertEquals(1, doc.getParagraphs().size());
        assertEquals("abcd", doc.getText());
    }

    @Test
    public void alignmentPlacesTheLineInItsBox() {
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        TextAlignment[] alignments = {TextAlignment.Left, TextAlignment.Center, TextAlignment.Right};
        // Each entity is 2 x 0.25 in at 96 dpi: x from 19.2 to 211.2 px, in its own band of rows.
        RenderTargetBitmap target = factory.CreateRenderTargetBitmap(240, 110, 96, 96);
        // The bitmap is read only after try-with-resources has closed this context.
        try (DrawingContext dc = factory.CreateDrawingContext(false, target)) {
            // With a white background, any pixel whose luminance is below 0.5 can only come from
            // drawn text.
            dc.FillBackgroundWithColor(Color.valueOf(Color.WHITE));
            for (int i = 0; i < alignments.length; i++) {
                RichTextEntity entity = entity("Hi there", false, 0.2, 0.05 + 0.35 * i, 2.0, 0.25);
                // Alignment is set on the entity's first paragraph, not on the document.
                entity.getValue().getParagraphs().get(0).setTextAlignment(alignments[i]);
                // The renderer is looked up by the entity's type id and drawn in Preview mode with
                // an empty RenderOverride.
                RendererFactory.GetRenderer(entity.getTypeId()).Render(dc, entity, DrawMode.Preview, new RenderOverride());
            }
        }
        Bitmap bitmap = (Bitmap) target.getNativeBitmap();
        int[] left = inkColumns(bitmap, 0, 34);
        int[] center = inkColumns(bitmap, 34, 68);
        int[] right = inkColumns(bitmap, 68, 102);
        // Left-aligned ink must start at or after the box's left edge (19.2 px) and less than 5 px
        // past it.
        assertTrue(left[0] >= 19 && left[0] < 24);
        // The centred ink's midpoint must sit at the box centre, (19.2 + 211.2) / 2 = 115.2 px,
        // within 3 px.
        assertEquals(115.2, (center[0] + center[1]) / 2.0, 3);
        // Right-aligned ink must end no later than column 212, just past the box's right edge
        // (211.2 px), and after column 205.
        assertTrue(right[1] <= 212 && right[1] > 205);
    }

    @Test
    public void justifiedTextStaysJustifiedWhenItsPropertiesAreApplied() {
        RichTextEntity justified = entity("Hi there", false, 0.2, 0.05, 2.0, 0.25);
        // Justify is set on the document and on its first paragraph; the assertion below reads
        // only the copy's paragraph alignment.
        justified.getValue().setTextAlignment(TextAlignment.Justify);
        justified.getValue().getParagraphs().get(0).setTextAlignment(TextAlignment.Justify);
        // Properties are read from one entity and applied to another, which still has the default
        // alignment.
        RichTextProperties properties = new RichTextProperties(1);
        properties.readFrom(justified);
        RichTextEntity other = entity("Hi there", false, 0.2, 0.05, 2.0, 0.25);
        properties.applyTo(other);
        assertEquals(TextAlignment.Justify, other.getValue().getParagraphs().get(0).getTextAlignment());
    }

    @Test
    public void wrappedTextThatMayGrowIsBoundedByItsLines() {
        // The box is 0.4 in wide but only 0.1 in high, so the four words wrap into lines taller
        // than the box.
        RichTextEntity entity = entity("aaaa bbbb cccc dddd", true, 0.2, 0.1, 0.4, 0.1);
        // Fixed size is turned off and vertical auto-size with wrap is turned on, so
        // CalculateBounds may return a height other than the entity's.
        entity.setFixedSize(false);
        entity.setCanVerticallyAutoSizeWithWrap(true);
        Rect bounds = RendererFactory.GetRenderer(entity.getTypeId()).CalculateBounds(entity);
        // The wrapped lines are taller than the box, so the bounds grow past its height.
        assertTrue(bounds.getHeight() > ExtensionMethods.InchesToDots(0.1));
        // The width stays the entity's 0.4 in converted with InchesToDots; only the height grows.
        assertEquals(ExtensionMethods.InchesToDots(0.4), bounds.getWidth(), 0.01);
        // Equal sizes find each other as keys.
        assertTrue(new HashSet<>(List.of(new Size(bounds.getWidth(), bounds.getHeight()))).contains(new Size(bounds.getWidth(), bounds.getHeight())));
    }

    @Test
    public void reverseColorFillsTheTextBoxWhereTheTextIs() {
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        // The target is 200 x 50 px at 96 dpi. The box spans x 48–105.6 px and y 9.6–38.4 px.
        RenderTargetBitmap target = factory.CreateRenderTargetBitmap(200, 50, 96, 96);
        // A single-line and a wrapped entity, each 0.6 x 0.3 in at x = 0.5 in (48 px).
        for (boolean wrap : new boolean[]{false, true}) {
            RichTextEntity entity = entity("Reverse", wrap, 0.5, 0.1, 0.6, 0.3);
            entity.setIsReverseColor(true);
            try (DrawingContext dc = factory.CreateDrawingContext(false, target)) {
                dc.FillBackgroundWithColor(Color.valueOf(Color.WHITE));
                RendererFactory.GetRenderer(entity.getTypeId()).Render(dc, entity, DrawMode.Preview, new RenderOverride());
            }
            Bitmap bitmap = (Bitmap) target.getNativeBitmap();
            // (44, 11) lies left of the box's 48 px edge and must stay white, with luminance 1.
            assertEquals(1, Color.luminance(bitmap.getPixel(44, 11)), 0.01);
            // (50, 11) is just inside the box's top-left corner, which reverse colour must fill
            // black.
            assertEquals(0, Color.luminance(bitmap.getPixel(50, 11)), 0.01);
            // (103, 36) is near the bottom-right corner. Together with the check above, it shows
            // the fill spans the box in both wrap modes.
            assertEquals(0, Color.luminance(bitmap.getPixel(103, 36)), 0.01);
        }
    }

    @Test
    public void autoFitGrowsWrappedTextAndShrinksTextThatDoesNotFit() {
        // Wrapping text with room to spare grows until it fills the 96 x 48 box's height.
        RichTextEntity grows = fit(entity("Hi", true, 0, 0, 1, 0.5));
        // The enlarged text is measured wrapped at 96, so its height can be compared with the
        // box's 48.
        double grownHeight = CommonTextHelper.CalculateTextMetrics(grows.getValue(), TextWrapping.WrapWithOverflow, 96.0).getHeight();
        // The size starts at 10, as the NoWrap case below shows, and must end above 30.
        assertTrue(fontSize(grows) > 30);
        assertTrue(grownHeight <= 48 && grownHeight > 40);

        // Text that does not wrap is never enlarged.
        assertEquals(10.0, fontSize(fit(entity("Hi", false, 0, 0, 1, 0.5))), 0);

        // Text wider than the box shrinks until it fits the width.
        RichTextEntity shrinks = entity("Hello wide world of text", false, 0, 0, 1, 0.5);
        // Before fitting, the unwrapped text is wider than the 96-wide box.
        assertTrue(CommonTextHelper.CalculateTextMetrics(shrinks.getValue(), TextWrapping.NoWrap, null).getWidth() > 96);
        // fit changes shrinks in place and returns it, so fontSize(shrinks) below reads the fitted
        // size.
        double fittedWidth = CommonTextHelper.CalculateTextMetrics(fit(shrinks).getValue(), TextWrapping.NoWrap, null).getWidth();
        assertTrue(fontSize(shrinks) < 10);
        // The fitted width must be at most 96 but above 60, so the font was not shrunk far below
        // what fits.
        assertTrue(fittedWidth <= 96 && fittedWidth > 60);
    }

    /**
     * Runs single-line auto-fit against a 96 x 48 size. The engine changes the fonts of the
     * entity's document in place, so the same entity is returned.
     */
    private static RichTextEntity fit(RichTextEntity entity) {
        AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(entity, entity.getValue(), new Size(96, 48));
        return entity;
    }

    /** First and last column holding a dark pixel within rows [top, bottom). */
    private static int[] inkColumns(Bitmap bitmap, int top, int bottom) {
        // If the band holds no dark pixel, the result stays {MAX_VALUE, -1}, and the position
        // checks then fail.
        int first = Integer.MAX_VALUE, last = -1;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A pixel counts as ink when its luminance is below 0.5; lighter edge pixels are
                // not counted.
                if (Color.luminance(bitmap.getPixel(x, y)) < 0.5f) {
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        return new int[]{first, last};
    }
}
