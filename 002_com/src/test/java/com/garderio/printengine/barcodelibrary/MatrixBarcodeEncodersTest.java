package com.garderio.printengine.barcodelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.MatrixBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.QrBarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Two-dimensional symbologies through BarcodeEncoder, read back with ZXing's readers. The leading
 * words of the data (QR level, Data Matrix shape) are the encoders' own settings syntax.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixBarcodeEncodersTest {

    /** Module rows, top row first. */
    private static boolean[][] rows(BarcodeModel model) {
        if (model instanceof QrBarcodeModel) {
            boolean[][] pixels = ((QrBarcodeModel) model).getPixels();
            boolean[][] rows = new boolean[pixels[0].length][pixels.length];
            for (int x = 0; x < pixels.length; x++) {
                for (int y = 0; y < pixels[x].length; y++) {
                    rows[y][x] = pixels[x][y];
                }
            }
            return rows;
        }
        List<boolean[]> rows = ((MatrixBarcodeModel) model).getDataMatrix();
        return rows.toArray(new boolean[0][]);
    }

    private static Result read(BarcodeModel model) throws Exception {
        boolean[][] rows = rows(model);
        int scale = 4, quiet = 4, height = rows.length, width = rows[0].length;
        int w = (width + 2 * quiet) * scale, h = (height + 2 * quiet) * scale;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (rows[y][x]) {
                    for (int dy = 0; dy < scale; dy++) {
                        Arrays.fill(pixels, ((y + quiet) * scale + dy) * w + (x + quiet) * scale,
                                ((y + quiet) * scale + dy) * w + (x + quiet + 1) * scale, 0xFF000000);
                    }
                }
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, true);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
    }

    @Test
    public void qrCode() throws Exception {
        BarcodeModel model = BarcodeEncoder.encode(BarcodeType.QR, "H Hello QR");
        // Version 2 (25 modules) is the smallest that holds 8 bytes at level H; no quiet zone.
        assertEquals(25, rows(model).length);
        assertEquals("Hello QR", model.getHumanReadableText());
        assertEquals("Hello QR", read(model).getText());
        // Text outside Latin-1 is carried as UTF-8.
        assertEquals("Привет €", read(BarcodeEncoder.encode(BarcodeType.QR, "Привет €")).getText());
    }

    @Test
    public void dataMatrixSquareRectangularAndGs1() throws Exception {
        BarcodeModel square = BarcodeEncoder.encode(BarcodeType.DataMatrix, "Hello DM");
        boolean[][] rows = rows(square);
        // 14 x 14 ECC 200 symbol: solid finder along the left and bottom, alternating timing
        // pattern along the top and right.
        assertEquals(14, rows.length);
        for (int i = 0; i < 14; i++) {
            assert rows[i][0] && rows[13][i];
            assertEquals(i % 2 == 0, rows[0][i]);
            assertEquals(i % 2 == 1, rows[i][13]);
        }
        assertEquals("Hello DM", read(square).getText());

        boolean[][] rectangular = rows(BarcodeEncoder.encode(BarcodeType.DataMatrix, "Rectangular ABCDEFGH12345678"));
        assertEquals(12, rectangular.length);
        assertEquals(26, rectangular[0].length);

        // A size word sets the symbol's rows and columns and is not encoded.
        BarcodeModel sized = BarcodeEncoder.encode(BarcodeType.DataMatrix, "SIZE=20x20 ABC");
        assertEquals(20, rows(sized).length);
        assertEquals("ABC", read(sized).getText());
        // A settings word after an escape token is cut where it ends in the data as given.
        assertEquals("ABC", read(BarcodeEncoder.encode(BarcodeType.DataMatrix, "{CR}Square ABC")).getText());
        Extractor rowLength = new Extractor();
        assertEquals("ABC", rowLength.Extract("ROWLEN=5 ABC"));
        assertEquals(5, rowLength.GetPDFRowLength());
        // An error correction word is read, not encoded; only ECC 200 can be made.
        assertEquals("ABC", read(BarcodeEncoder.encode(BarcodeType.DataMatrix, "ECC200 ABC")).getText());
        assertThrows(IllegalArgumentException.class, () -> BarcodeEncoder.encode(BarcodeType.DataMatrix, "ECC100 ABC"));

        // GS1: FNC1 in first position (symbology identifier ]d2; ZXing reports each FNC1 as GS).
        Result gs1 = read(BarcodeEncoder.encode(BarcodeType.GS1DataMatrix, "0112345678901231"));
        assertEquals("\u001D0112345678901231", gs1.getText());
        assertEquals("]d2", gs1.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
    }

    @Test
    public void aztec() throws Exception {
        BarcodeModel model = BarcodeEncoder.encode(BarcodeType.Aztec, "Hello Aztec");
        assertEquals(BarcodeType.Aztec, model.getBarcodeType());
        assertEquals("Hello Aztec", read(model).getText());
    }

    @Test
    public void dataTheSymbologyCannotCarryIsRefused() {
        assertFalse(BarcodeEncoder.isValid(BarcodeType.QR, ""));
        assertFalse(BarcodeEncoder.isValid(BarcodeType.GS1DataMatrix, "ABC".repeat(700)));
        // More than a 144 x 144 symbol holds: the ECC 200 encoder finds no symbol.
        assertThrows(RuntimeException.class,
                () -> BarcodeEncoder.encode(BarcodeType.DataMatrix, "x".repeat(3000)));
    }
}
