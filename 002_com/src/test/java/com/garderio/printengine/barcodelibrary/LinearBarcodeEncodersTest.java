/*
 * Encodes linear symbologies through BarcodeEncoder and flattens the model's blocks into a string
 * of '1' and '0' modules, where a wide block takes two modules in two-width codes. Each test
 * checks the check digit the model reports, the start and stop patterns and the total length. It
 * then writes the string into a ZXing BitArray with quiet zones and decodes it with the matching
 * OneDReader. Add-on models are joined with a nine-module gap, and HIBC primary plus secondary
 * data comes back as a CompositeBarcodeModel. The last test expects isValid to refuse data a
 * symbology cannot carry, and encode or getEncoder to throw InvalidArgumentException.
 */
package com.garderio.printengine.barcodelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.composite.CompositeBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.LinearWithAddonBarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Linear symbologies through BarcodeEncoder: the module pattern is checked against the
 * symbology's start/stop patterns, check digit and module count, and read back with ZXing's
 * readers as an independent decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class LinearBarcodeEncodersTest {

    /** Modules of the blocks, '1' dark, a wide block taking {@code wide} modules. */
    private static String modules(List<Block> blocks, int wide) {
        StringBuilder sb = new StringBuilder();
        for (Block block : blocks) {
            // A wide block repeats its colour wide times, so with wide = 2 a wide bar gives "11";
            // the callers that pass 1 count every block as one module.
            for (int i = 0; i < (block.IsWide() ? wide : 1); i++) {
                sb.append(block.IsFilled() ? '1' : '0');
            }
        }
        return sb.toString();
    }

    private static List<Block> blocks(BarcodeModel model) {
        // An add-on model keeps two block lists; the main symbol, nine light modules and then the
        // add-on are joined into one row.
        if (model instanceof LinearWithAddonBarcodeModel) {
            LinearWithAddonBarcodeModel addon = (LinearWithAddonBarcodeModel) model;
            List<Block> blocks = new ArrayList<>(addon.getMainModel().GetBlocks());
            for (int i = 0; i < 9; i++) {
                blocks.add(new Block(false, false, (byte) 0));
            }
            blocks.addAll(addon.getAddonModel().GetBlocks());
            return blocks;
        }
        // Any other model is cast as linear, so a composite model here would throw
        // ClassCastException.
        return ((LinearBarcodeModel) model).GetBlocks();
    }

    /** Decodes the modules with quiet zones around them. */
    private static Result read(OneDReader reader, String modules, DecodeHintType hint, Object hintValue) throws Exception {
        // Twenty light modules on each side give the readers the quiet zone they need around start
        // and stop.
        String row = "0".repeat(20) + modules + "0".repeat(20);
        BitArray bits = new BitArray(row.length());
        for (int i = 0; i < row.length(); i++) {
            if (row.charAt(i) == '1') {
                bits.set(i);
            }
        }
        // At most one hint is set, and only when it is given; null means default decoding.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (hint != null) {
            hints.put(hint, hintValue);
        }
        // decodeRow throws when the row holds no readable symbol, which fails the calling test.
        return reader.decodeRow(0, bits, hints);
    }

    /**
     * Encodes and flattens in one step, for cases where the model itself is not inspected.
     */
    private static String encode(BarcodeType type, String data, CheckDigitAlgorithm cda, int wide) {
        return modules(blocks(BarcodeEncoder.encode(type, data, cda)), wide);
    }

    @Test
    public void code39AndFullAscii() throws Exception {
        BarcodeModel model = BarcodeEncoder.encode(BarcodeType.Code39, "ABC-123", CheckDigitAlgorithm.MOD43);
        // MOD43: (10+11+12+36+1+2+3) % 43 = 32 -> 'W'.
        assertEquals("W", model.getCheckDigit());
        // Code 39 elements are one or two modules wide, so wide is 2.
        String bars = modules(blocks(model), 2);
        // '*' start/stop (narrow:wide 1:2 gives 100101101101); 10 characters of 12 modules, each
        // followed by a narrow gap.
        assertTrue(bars.startsWith("1001011011010"));
        assertTrue(bars.endsWith("1001011011010"));
        // Ten characters are start, seven data, check and stop, each 12 modules plus a gap: 10 *
        // 13 = 130.
        assertEquals(10 * 13, bars.length());
        // Code39Reader(true) verifies the check character and drops it from the text.
        assertEquals("ABC-123", read(new Code39Reader(true), bars, null, null).getText());

        // Full ASCII spells lower case and punctuation with $ % / + pairs.
        String fullAscii = encode(BarcodeType.Code39FullASCII, "Ab!c", CheckDigitAlgorithm.None, 2);
        // 'A' takes one character and 'b', '!' and 'c' two each, 1 + 6 = 7, plus start and stop,
        // each 13 modules.
        assertEquals((2 + 7) * 13, fullAscii.length());
        // The second flag turns on extended mode, so the pairs decode back to lower case and
        // punctuation.
        assertEquals("Ab!c", read(new Code39Reader(false, true), fullAscii, null, null).getText());
    }

    @Test
    public void code93AndFullAscii() throws Exception {
        BarcodeModel model = BarcodeEncoder.encode(BarcodeType.Code93, "CODE93", CheckDigitAlgorithm.BIMOD47);
        // Check characters C and K of the AIM rules.
        assertEquals("PV", model.getCheckDigit());
        String bars = modules(blocks(model), 1);
        assertTrue(bars.startsWith("101011110"));
        assertTrue(bars.endsWith("1010111101"));
        // Start, six data characters and two check characters are 9 modules each, plus a 10-module
        // stop with its termination bar: 9 * 9 + 10 = 91.
        assertEquals(9 * (1 + 6 + 2) + 10, bars.length());
        assertEquals("CODE93", read(new Code93Reader(), bars, null, null).getText());

        String fullAscii = encode(BarcodeType.Code93FullASCII, "Code93!", CheckDigitAlgorithm.BIMOD47, 1);
        // Lower case and '!' go through Code 93's shift pairs and must still read back unchanged.
        assertEquals("Code93!", read(new Code93Reader(), fullAscii, null, null).getText());
    }

    @Test
    public void code128TablesAndGs1() throws Exception {
        BarcodeModel a = BarcodeEncoder.encode(BarcodeType.Code128A, "HELLO", CheckDigitAlgorithm.MOD103);
        // (103 + 40*1 + 37*2 + 44*3 + 44*4 + 47*5) % 103 = 39 -> 'G'.
        assertEquals("G", a.getCheckDigit());
        String bars = modules(blocks(a), 1);
        assertTrue(bars.startsWith("11010000100"));
        assertTrue(bars.endsWith("1100011101011"));
        // Start, five data characters and the check character are 11 modules each, plus the
        // 13-module stop: 7 * 11 + 13 = 90.
        assertEquals(11 * (1 + 5 + 1) + 13, bars.length());
        assertEquals("HELLO", read(new Code128Reader(), bars, null, null).getText());

        // Start B has its own pattern, distinct from start A.
        assertTrue(encode(BarcodeType.Code128B, "hello", CheckDigitAlgorithm.MOD103, 1).startsWith("11010010000"));
        String c = encode(BarcodeType.Code128C, "123456", CheckDigitAlgorithm.MOD103, 1);
        assertTrue(c.startsWith("11010011100"));
        // Six digits pack into three pairs, so only 3 data characters sit between start, check and
        // stop.
        assertEquals(11 * (1 + 3 + 1) + 13, c.length());
        // Plain Code128 with mixed letters and digits must still decode to the same text.
        assertEquals("Hello123456", read(new Code128Reader(), encode(BarcodeType.Code128, "Hello123456",
                CheckDigitAlgorithm.MOD103, 1), null, null).getText());

        // GS1-128: start C followed by FNC1.
        String gs1 = encode(BarcodeType.GS1128, "0112345678901231", CheckDigitAlgorithm.MOD103, 1);
        assertTrue(gs1.startsWith("11010011100" + "11110101110"));
        Result result = read(new Code128Reader(), gs1, null, null);
        assertEquals("0112345678901231", result.getText());
        // The ]C1 identifier shows the reader found FNC1 right after the start, the GS1 marker.
        assertEquals("]C1", result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
        // Odd Code 128C data is padded after a leading FNC1, not in front of it.
        assertEquals("{FNC1}0123", BarcodeProperties.AdjustData(BarcodeType.Code128C, CheckDigitAlgorithm.MOD103,
                "{FNC1}123", "***").first);
    }

    @Test
    public void eanAndUpcWithAddOns() throws Exception {
        BarcodeModel ean13 = BarcodeEncoder.encode(BarcodeType.EAN13, "400638133393", CheckDigitAlgorithm.MOD10);
        assertEquals("1", ean13.getCheckDigit());
        String bars = modules(blocks(ean13), 1);
        // 3 + 42 + 5 + 42 + 3 = 95 modules, and the centre guard sits at modules 45 to 49.
        assertEquals(95, bars.length());
        assertTrue(bars.startsWith("101"));
        assertEquals("01010", bars.substring(45, 50));
        assertTrue(bars.endsWith("101"));
        // The reader returns the twelve digits with check digit 1 appended.
        assertEquals("4006381333931", read(new EAN13Reader(), bars, null, null).getText());

        String ean8 = encode(BarcodeType.EAN8, "9638507", CheckDigitAlgorithm.MOD10, 1);
        // EAN-8 is 3 + 28 + 5 + 28 + 3 = 67 modules, and check digit 4 completes 9638507.
        assertEquals(67, ean8.length());
        assertEquals("96385074", read(new EAN8Reader(), ean8, null, null).getText());
        assertEquals("036000291452", read(new UPCAReader(), encode(BarcodeType.UPCA, "03600029145",
                CheckDigitAlgorithm.MOD10, 1), null, null).getText());
        String upce = encode(BarcodeType.UPCE, "0123456", CheckDigitAlgorithm.MOD10, 1);
        // UPC-E is a 3-module start, 42 modules for six digits and a 6-module end guard: 51.
        assertEquals(51, upce.length());
        // The reader returns number system 0, the six digits and check digit 5.
        assertEquals("01234565", read(new UPCEReader(), upce, null, null).getText());

        // Both add-on lengths are allowed, so the reader accepts whichever one follows the main
        // symbol.
        int[] extensions = {2, 5};
        Result ext2 = read(new EAN13Reader(), encode(BarcodeType.EAN13Ext2, "40063813339312",
                CheckDigitAlgorithm.None, 1), DecodeHintType.ALLOWED_EAN_EXTENSIONS, extensions);
        // The last two input digits become the add-on, reported as metadata rather than in the
        // text.
        assertEquals("12", ext2.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
        Result ext5 = read(new EAN8Reader(), encode(BarcodeType.EAN8Ext5, "963850712345",
                CheckDigitAlgorithm.None, 1), DecodeHintType.ALLOWED_EAN_EXTENSIONS, extensions);
        assertEquals("96385074", ext5.getText());
        assertEquals("12345", ext5.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
    }

    @Test
    public void interleaved2of5AndItf14() throws Exception {
        String bars = encode(BarcodeType.Interleaved2of5, "123456", CheckDigitAlgorithm.None, 2);
        // Start narrow bar/space pairs, stop wide bar, narrow space, narrow bar; 3 digit pairs of
        // 6 narrow and 4 wide elements.
        assertTrue(bars.startsWith("1010"));
        assertTrue(bars.endsWith("1101"));
        // The start takes 4 modules, each digit pair 6 narrow + 4 wide at two modules = 14, and
        // the stop 2 + 1 + 1 = 4: 4 + 42 + 4 = 50.
        assertEquals(4 + 3 * 14 + 4, bars.length());
        assertEquals("123456", read(new ITFReader(), bars, null, null).getText());

        BarcodeModel itf14 = BarcodeEncoder.encode(BarcodeType.ITF14, "1234567890123", CheckDigitAlgorithm.MOD10);
        assertEquals("1", itf14.getCheckDigit());
        assertEquals("12345678901231", read(new ITFReader(), modules(blocks(itf14), 2), null, null).getText());
        // Twelve digits and the check digit are an odd count: a leading zero makes the pairs.
        BarcodeModel itf14Short = BarcodeEncoder.encode(BarcodeType.ITF14, "123456789012", CheckDigitAlgorithm.MOD10);
        assertEquals("8", itf14Short.getCheckDigit());
        // The reader sees 14 digits: the added leading zero, the twelve digits and check digit 8.
        assertEquals("01234567890128", read(new ITFReader(), modules(blocks(itf14Short), 2), null, null).getText());
    }

    @Test
    public void codabarAndHibc() throws Exception {
        String codabar = encode(BarcodeType.Codabar, "A40156B", CheckDigitAlgorithm.None, 2);
        // The hint keeps the start and stop letters A and B in the decoded text.
        Result result = read(new CodaBarReader(), codabar, DecodeHintType.RETURN_CODABAR_START_END, true);
        assertEquals("A40156B", result.getText());

        // HIBC primary data as Code 39 with its MOD43 link character.
        BarcodeModel hibc = BarcodeEncoder.encode(BarcodeType.HIBC, "+A123BJC5D6E71", CheckDigitAlgorithm.None);
        // Link character G is reported even though the algorithm argument is None.
        assertEquals("G", hibc.getCheckDigit());
        assertEquals("+A123BJC5D6E71", read(new Code39Reader(true), modules(blocks(hibc), 2), null, null).getText());

        // Primary and secondary data joined by 'L' become two symbols; the secondary keeps its data.
        CompositeBarcodeModel pair = (CompositeBarcodeModel) BarcodeEncoder.encode(BarcodeType.HIBC,
                "+A123BJC5D6E71L$$52001510X3", CheckDigitAlgorithm.None);
        // The second symbol's human-readable text gains a leading '+' and ends with G.
        assertEquals("+$$52001510X3G", pair.getComponents().get(1).getHumanReadableText());
    }

    @Test
    public void dataTheSymbologyCannotCarryIsRefused() {
        // Each row pairs a symbology with data it cannot carry: characters outside its set,
        // letters in numeric codes, a wrong length, Codabar without start and stop letters, or
        // HIBC without its leading '+'.
        Object[][] invalid = {
                {BarcodeType.Code39, "abc!"},
                {BarcodeType.Code93, "a_b"},
                {BarcodeType.Code128C, "12A"},
                {BarcodeType.EAN13, "12345"},
                {BarcodeType.UPCA, "0360002914X"},
                {BarcodeType.Interleaved2of5, "12A4"},
                {BarcodeType.Codabar, "40156"},
                {BarcodeType.HIBC, "A123"},
        };
        for (Object[] c : invalid) {
            assertFalse(c[0] + " " + c[1], BarcodeEncoder.isValid((BarcodeType) c[0], (String) c[1]));
        }
        // Two digits are too short for EAN-8, and encode throws rather than returning a model.
        assertThrows(InvalidArgumentException.class,
                () -> BarcodeEncoder.encode(BarcodeType.EAN8, "12", CheckDigitAlgorithm.MOD10));
        // getEncoder throws for PDF417 rather than returning an encoder.
        assertThrows(InvalidArgumentException.class,
                () -> BarcodeEncoder.getEncoder(BarcodeType.PDF417));
    }
}
