/*
 * Checks that Template.getPreview draws a template's text, barcode, image and a polyline into a
 * bitmap whose pixels follow the objects' values, and that storeFonts makes text draw in the font
 * stored. Each test edits a design from TestTemplates as entities, then load serializes it and
 * reads it back through TemplateFactory. ink scans a box given in inches, converted at PX pixels
 * per inch, for pixels below half luminance and returns their bounds. The assertions therefore
 * compare where ink lands and how far it reaches, not exact pixels.
 */
package com.garderio.printengine.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/** Template.getPreview draws the template's objects, and storeFonts registers the fonts given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatePreviewTest {
    /** The standard 2 x 1 in label previewed 600 px wide at 300 dpi: 300 px per inch. */
    private static final int PX = 300;

    /**
     * The edited design is serialized and loaded as a Template, just as a stored template stream
     * would be.
     */
    private static Template load(Design design) throws IOException {
        return TemplateFactory.getTemplate(new ByteArrayInputStream(TestTemplates.serialize(design)), RuntimeEnvironment.getApplication());
    }

    private static RichTextEntity text(Design design) {
        // Searches the entities of the first region's label content at index 0 for the one named
        // TEXT_NAME, and fails the test if no such entity exists.
        for (Object entity : design.getRegions().firstElement().getLabelContents().find(0).getLabelEntities()) {
            if (TestTemplates.TEXT_NAME.equals(((EntityBase) entity).getName())) {
                return (RichTextEntity) entity;
            }
        }
        throw new AssertionError("no text object");
    }

    private static TemplateObjectData data(Template template, String name) {
        // get() throws if no data item has that name.
        return Arrays.stream(template.getTemplateData()).filter(d -> d.getName().equals(name)).findFirst().get();
    }

    private static Bitmap preview(Template template) {
        // A 600 x 300 px preview of the label at 300 px per inch.
        return template.getPreview(2 * PX, PX, PX, null);
    }

    /** Left, top, right and bottom of the dark pixels inside a box given in inches, or null. */
    private static int[] ink(Bitmap bitmap, double x, double y, double width, double height) {
        // Bounds start as null and widen as dark pixels are found. The box (0.1, 0.1, 1.8, 0.3)
        // covers rows 30 to 119 and columns from 30 up to about 570.
        int[] bounds = null;
        for (int row = (int) (y * PX); row < (int) ((y + height) * PX); row++) {
            for (int column = (int) (x * PX); column < (int) ((x + width) * PX); column++) {
                // A luminance below 0.5 counts as ink, so anti-aliased edges lighter than mid grey
                // are ignored.
                if (Color.luminance(bitmap.getPixel(column, row)) < 0.5f) {
                    bounds = bounds == null ? new int[]{column, row, column, row} : new int[]{
                            Math.min(bounds[0], column), Math.min(bounds[1], row), Math.max(bounds[2], column), Math.max(bounds[3], row)};
                }
            }
        }
        return bounds;
    }

    @Test
    public void previewDrawsTheObjectsAndFollowsTheirValues() throws IOException {
        Design design = TestTemplates.design();
        RichTextDocument hint = new RichTextDocument();
        hint.setText("Type here");
        text(design).setHintText(hint);
        // A line along the bottom of the label, from (0.1, 0.93) to (1.9, 0.97) in.
        PolyLine polyLine = new PolyLine();
        polyLine.setClosed(false);
        polyLine.setFilled(false);
        polyLine.setThickness(0.02);
        polyLine.getPoints().add(new Point(0, 0));
        polyLine.getPoints().add(new Point(1.8, 0.04));
        PolyPolyLineEntity line = new PolyPolyLineEntity();
        line.initialize();
        line.getPolyLines().add(polyLine);
        line.setPosition(new Point(0.1, 0.93));
        line.setWidth(1.8);
        line.setHeight(0.04);
        // Adds the line to label content 0, the same content text() searches.
        design.getRegions().firstElement().addLabelEntity(line, 0);
        Template template = load(design);

        Bitmap first = preview(template);
        // The preview stays the caller's while the SDK's own objects are collected.
        for (int round = 0; round < 3; round++) {
            System.gc();
            System.runFinalization();
        }
        assertFalse(first.isRecycled());
        assertEquals(600, first.getWidth());
        assertEquals(300, first.getHeight());
        // The text box must hold some ink.
        int[] text = ink(first, 0.1, 0.1, 1.8, 0.3);
        assertNotNull(text);
        // The box below the text must hold ink as well.
        assertNotNull(ink(first, 0.1, 0.45, 1.2, 0.45));
        // The image is a black square: its box is dark all over.
        assertEquals(0, Color.luminance(first.getPixel((int) (1.6 * PX), (int) (0.7 * PX))), 0.01);
        // The strip above 0.09 in, rows 0 to 26, stays blank.
        assertNull(ink(first, 0, 0, 2, 0.09));
        int[] lineInk = ink(first, 0, 0.91, 2, 0.09);
        // The line's ink spans from left of column 45 to right of column 555, nearly the whole
        // drawn line.
        assertTrue(lineInk[0] < 0.15 * PX && lineInk[2] > 1.85 * PX);
        int[] bars = new int[600];
        // Keeps row 180 of the first preview so a later preview's row can be compared.
        first.getPixels(bars, 0, 600, 0, (int) (0.6 * PX), 600, 1);

        data(template, TestTemplates.TEXT_NAME).setValue("Hello, wide world");
        data(template, TestTemplates.BARCODE_NAME).setValue("98765432");
        Bitmap second = preview(template);
        // The longer text must push the right edge of the ink more than 100 px further right.
        assertTrue(ink(second, 0.1, 0.1, 1.8, 0.3)[2] > text[2] + 100);
        int[] newBars = new int[600];
        second.getPixels(newBars, 0, 600, 0, (int) (0.6 * PX), 600, 1);
        // The changed barcode value must change the pixels in row 180.
        assertNotEquals(Arrays.toString(bars), Arrays.toString(newBars));

        // An empty text whose hint is not drawn leaves its box blank; the rest still draws.
        data(template, TestTemplates.TEXT_NAME).setValue("");
        Bitmap third = preview(template);
        assertNull(ink(third, 0.1, 0.1, 1.8, 0.3));
        // The other objects still draw while the text box is empty.
        assertNotNull(ink(third, 0.1, 0.45, 1.2, 0.45));
    }

    @Test
    public void storeFontsDrawsTextInTheStoredFont() throws IOException {
        Design design = TestTemplates.design();
        // Sets the font family of the first run of the first paragraph, the font the text value
        // draws in.
        text(design).getValue().getParagraphs().get(0).getRuns().get(0).getFont().setFontFamily("DejaVu Sans Mono");
        Template template = load(design);
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier looks up the raw font resource by name at run time.
        int font = context.getResources().getIdentifier("dejavu_sans_mono", "raw", context.getPackageName());

        template.storeFonts(context, new int[]{font});

        // In the stored monospaced font both texts take eight equal advances; in the system
        // fallback the M's are several times wider than the i's.
        data(template, TestTemplates.TEXT_NAME).setValue("iiiiiiii");
        // Both strings have eight characters, so with equal advances their ink widths should
        // nearly match.
        int[] narrow = ink(preview(template), 0.1, 0.1, 1.8, 0.3);
        data(template, TestTemplates.TEXT_NAME).setValue("MMMMMMMM");
        int[] wide = ink(preview(template), 0.1, 0.1, 1.8, 0.3);
        int narrowWidth = narrow[2] - narrow[0];
        // The wide text may be wider only by less than a seventh of the narrow width. A narrow
        // width of 280 px allows less than 40 px.
        assertTrue((wide[2] - wide[0]) - narrowWidth < narrowWidth / 7);
    }
}
