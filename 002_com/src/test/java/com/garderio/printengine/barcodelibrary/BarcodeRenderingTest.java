/*
 * Renders barcode entities through the renderer RendererFactory picks by type id, onto a white 900
 * by 400 bitmap via DroidDrawingContext, then checks the pixels. Linear codes are read back with
 * ZXing's MultiFormatReader, while matrix codes are sampled module by module against the matrix
 * BarcodeEncoder produces. Invalid data must be refused by IsDataValid and IsBarcodeValid, must
 * throw from the Render that takes a RenderOverride, and must leave no dark pixels from the Render
 * that does not. A whole template is also loaded, its barcode placeholder is set, and its preview
 * is decoded.
 */
package com.garderio.printengine.barcodelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garderio.api.SdkApiException;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.MatrixBarcodeModel;
import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.exceptions.InvalidPlaceholderDataException;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.udf.BarcodeStatus;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A barcode object drawn the way labels draw it: the renderer RendererFactory gives for barcode
 * entities, on an Android drawing context, in print and preview mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeRenderingTest {
    /**
     * Bitmap size in pixels shared by draw and read; the entity built by barcode must fit inside
     * it.
     */
    private static final int WIDTH = 900, HEIGHT = 400;

    /**
     * A density of 2/96 is two drawing units, so these sizes are in 96-unit steps: 2.5 by 1.0
     * comes to 720 by 288 pixels, starting about 29 pixels in, which fits the 900 by 400 bitmap.
     */
    private static BarcodeEntity barcode(BarcodeType type, String value, PositionPoint text, double density) {
        BarcodeEntity entity = new BarcodeEntity();
        entity.initialize();
        entity.setBarcodeType(type);
        entity.setValue(value);
        entity.setHumanReadableLocation(text);
        entity.setDensity(density);
        entity.setPosition(new Point(0.1, 0.1));
        entity.setWidth(2.5);
        entity.setHeight(1.0);
        return entity;
    }

    /** Draws the entity at 288 dpi (three pixels per drawing unit) and returns the pixels. */
    private static int[] draw(BarcodeEntity entity, DrawMode mode) {
        // White comes first, so wherever the renderer draws nothing, read and dark see light
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        IRenderer renderer = RendererFactory.GetRenderer(entity.getTypeId());
        // The print flag follows the mode, so a Preview draw runs the context with it false.
        renderer.Render(new DroidDrawingContext(bitmap, mode == DrawMode.Print, WIDTH, HEIGHT, 288, 288),
                entity, mode, new RenderOverride());
        // Rows are copied with stride WIDTH, so pixel (x, y) sits at index y * WIDTH + x.
        int[] pixels = new int[WIDTH * HEIGHT];
        bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return pixels;
    }

    private static Result read(int[] pixels) throws Exception {
        return read(pixels, WIDTH, HEIGHT);
    }

    /**
     * TRY_HARDER asks ZXing to spend more effort locating the symbol; decode throws when it finds
     * none, which fails the calling test.
     */
    private static Result read(int[] pixels, int width, int height) throws Exception {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, true);
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
    }

    /**
     * Only the low byte of the ARGB value, the blue channel, is compared with mid-grey; alpha is
     * ignored, which is why the invalid-data test checks alpha on its own.
     */
    private static boolean dark(int pixel) {
        return (pixel & 0xFF) < 128;
    }

    @Test
    public void linearBarcodesDrawReadably() throws Exception {
        // Code 128 data comes back unchanged; for UPC-A the eleven digits decode with check digit
        // 2 appended, drawn in Preview with HRBaseMiddle text.
        assertEquals("12345", read(draw(barcode(BarcodeType.Code128, "12345", PositionPoint.BottomMiddle, 0.01),
                DrawMode.Print)).getText());
        // UPC-A with the digits between and beside the guard bars.
        assertEquals("036000291452", read(draw(barcode(BarcodeType.UPCA, "03600029145", PositionPoint.HRBaseMiddle, 0.013),
                DrawMode.Preview)).getText());
    }

    @Test
    public void matrixBarcodesDrawTheirModules() {
        for (BarcodeType type : new BarcodeType[]{BarcodeType.DataMatrix, BarcodeType.Aztec}) {
            // Two drawing units (six pixels) per module.
            BarcodeEntity entity = barcode(type, "Hello", PositionPoint.None, 2.0 / 96);
            int[] pixels = draw(entity, DrawMode.Print);
            // The box starts inverted so the first dark pixel sets all four edges; the scan then
            // visits every pixel.
            int left = WIDTH, top = HEIGHT, right = 0, bottom = 0;
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (dark(pixels[y * WIDTH + x])) {
                        left = Math.min(left, x); right = Math.max(right, x);
                        top = Math.min(top, y); bottom = Math.max(bottom, y);
                    }
                }
            }
            // The encoder's matrix is the reference, and its row count turns the dark box height
            // into a module size.
            List<boolean[]> expected = ((MatrixBarcodeModel) BarcodeEncoder.encode(type, "Hello")).getDataMatrix();
            double module = (bottom - top + 1) / (double) expected.size();
            // The tolerance is 0.1 pixel either side of six, the size set by density 2/96 at three
            // pixels per drawing unit.
            assertEquals(type.name(), 6, module, 0.1);
            for (int row = 0; row < expected.size(); row++) {
                boolean[] drawn = new boolean[expected.get(row).length];
                for (int column = 0; column < drawn.length; column++) {
                    // Samples the centre of each module cell so anti-aliased edges do not decide
                    // the value; with module 6, row 0 and column 2 read pixel (left + 15, top +
                    // 3).
                    drawn[column] = dark(pixels[(int) (top + (row + 0.5) * module) * WIDTH + (int) (left + (column + 0.5) * module)]);
                }
                assertArrayEquals(type + " row " + row, expected.get(row), drawn);
            }
        }
    }

    /**
     * Letters make the value invalid for EAN-13, while twelve digits passed directly to
     * IsDataValid are accepted.
     */
    @Test
    public void invalidDataIsReportedNotDrawn() {
        BarcodeEntity entity = barcode(BarcodeType.EAN13, "12345X", PositionPoint.BottomMiddle, 0.013);
        IRenderer renderer = RendererFactory.GetRenderer(entity.getTypeId());
        assertFalse(renderer.IsDataValid(entity));
        assertTrue(renderer.IsDataValid(entity, "400638133393"));
        // CommonBarcodeRenderer reaches the same verdict through its own status object.
        BarcodeStatus status = new CommonBarcodeRenderer().IsBarcodeValid(entity);
        assertFalse(status.isValidBarcode());

        // Unlike draw's bitmap, this one is never filled, so untouched pixels keep alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        DroidDrawingContext dc = new DroidDrawingContext(bitmap, true, WIDTH, HEIGHT, 288, 288);
        assertThrows(SdkApiException.class, () -> renderer.Render(dc, entity, DrawMode.Print, new RenderOverride()));
        // The label-level overload logs the failure and draws nothing.
        renderer.Render(dc, entity, DrawMode.Print);
        int[] pixels = new int[WIDTH * HEIGHT];
        bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        for (int pixel : pixels) {
            // A pixel fails only when it is both dark and not fully transparent, so the unfilled
            // background passes even though its blue byte is 0.
            assertFalse(dark(pixel) && Color.alpha(pixel) != 0);
        }
    }

    @Test
    public void templateBarcodeValueShowsInPreview() throws Exception {
        // Loads the shared test template; the loop keeps the last object named BARCODE_NAME and
        // leaves null if none matches.
        Template template = TemplateFactory.getTemplate(TestTemplates.stream(), RuntimeEnvironment.getApplication());
        TemplateObjectData barcode = null;
        for (TemplateObjectData data : template.getTemplateData()) {
            if (data.getName().equals(TestTemplates.BARCODE_NAME)) {
                barcode = data;
            }
        }
        // A final copy, so the lambda below can capture it.
        TemplateObjectData placeholder = barcode;
        // Code 128 carries ASCII only.
        assertThrows(InvalidPlaceholderDataException.class, () -> placeholder.setValue("\u00e9t\u00e9"));
        // An accepted value replaces the refused one, and the preview must show it.
        placeholder.setValue("20240601");

        // getPreview returns its own bitmap, so read is given that bitmap's width and height
        // rather than WIDTH and HEIGHT.
        Bitmap preview = template.getPreview(800, 300, 300, null);
        int[] pixels = new int[preview.getWidth() * preview.getHeight()];
        preview.getPixels(pixels, 0, preview.getWidth(), 0, 0, preview.getWidth(), preview.getHeight());
        assertEquals("20240601", read(pixels, preview.getWidth(), preview.getHeight()).getText());
    }
}
