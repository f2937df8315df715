/*
 * Encodes GS1 Data Matrix symbols. encode extracts the payload and the matrix settings with
 * Extractor, getGs1CodedString turns the separator characters into GS1FNC1 markers,
 * base256GetBytesHandle narrows each char to one byte, and DataMatrixECC200 builds the module
 * grid, which becomes bottom-up boolean rows in a MatrixBarcodeModel. validate repeats the same
 * extraction and normalization to check the data length through DataMatrixEncoder. It caches its
 * last input, result and exception in static fields of DataMatrixEncoder, so both encoders share
 * one cache. The constructor calls initialize, which sets the Base256 charset's byte handle once
 * per class load.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.Charset;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.DataMatrixECC200;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.StringEncoding;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.DmxShape;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class GS1DataMatrixEncoder extends TwoDimensionalEncoder {
    /**
     * Set after the first initialize call so the reflective lookup runs only once; it is static,
     * so all instances share it.
     */
    private static boolean _initialized;
    /**
     * A charset of 256 single-byte values, built in the static block; its GetBytesHandle is
     * assigned only by initialize.
     */
    private static final Charset Base256;
    /**
     * getGs1CodedString puts this in place of every Code128FNC1 and Code128GS, and validate counts
     * it by its literal char value.
     */
    private static final String GS1FNC1 = "\u00E8";
    public static final String Code128FNC1 = "\uFF01";
    private static final String Code128GS = "\u001D";

    static {
        Base256 = new Charset(256, 1, "^[\\x00-\\xFF]+$", new int[]{8}, null);
    }

    public GS1DataMatrixEncoder() {
        super(CheckDigitAlgorithm.None, Arrays.asList(new CheckDigitAlgorithm[]{CheckDigitAlgorithm.None}));
        GS1DataMatrixEncoder.initialize();
    }

    public static void initialize() {
        if (GS1DataMatrixEncoder._initialized) {
            return;
        }
        try {
            // The lookup is by public name and a single String parameter, so renaming
            // base256GetBytesHandle or changing its signature makes this throw
            // NoSuchMethodException. That exception is only printed, the flag is still set, and
            // the handle is not assigned.
            GS1DataMatrixEncoder.Base256.GetBytesHandle = GS1DataMatrixEncoder.class.getMethod("base256GetBytesHandle", String.class);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        GS1DataMatrixEncoder._initialized = true;
    }

    public static byte[] base256GetBytesHandle(final String text) {
        // The output has one byte per char and each char keeps only its low 8 bits, so U+00E8
        // becomes 0xE8 and U+FF01 becomes 0x01.
        final byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); ++i) {
            bytes[i] = (byte)(text.charAt(i) & 0xFF);
        }
        return bytes;
    }

    /**
     * width and height are the requested matrix size. Any encoder exception is rethrown
     * unchecked.
     */
    private static Pair<int[], Size> encodeInternal(final String text, final int width, final int height, final DmxShape shape) {
        // The text is normalized before it is narrowed, so the FNC1 and GS markers are already
        // single-byte U+00E8 chars when they reach the byte conversion.
        final byte[] data = base256GetBytesHandle(getGs1CodedString(text));
        final DataMatrixECC200 dataMatrixECC200 = new DataMatrixECC200(StringEncoding.ASCII);
        try {
            // Returns the flat module array and the symbol Size; encode reads the array row-major
            // using that Size.
            return dataMatrixECC200.Encode(width, height, data, shape);
        } catch (final Exception cause) {
            throw new RuntimeException(cause);
        }
    }

    private static String getGs1CodedString(String text) {
        // A line that starts with a bracketed 2 to 4 digit prefix, such as (01), marks
        // human-readable input. Existing FNC1 and GS markers are stripped and no leading FNC1 is
        // added. MULTILINE lets the anchor match at the start of any line.
        if (Pattern.compile("^\\(\\d{2,4}\\)", Pattern.MULTILINE).matcher(text).find()) {
            text = text.replace(Code128FNC1, "").replace(Code128GS, "");
        } else if (!text.startsWith(Code128FNC1)) {
            text = Code128FNC1.concat(text);
        }
        // Each remaining Code128 FNC1 or GS marker becomes GS1FNC1, so the example above ends as
        // U+00E8 followed by 0101234.
        return text.replace(Code128FNC1, GS1FNC1).replace(Code128GS, GS1FNC1);
    }

    @Override
    public BarcodeModel encode(final String rawText, final Method checksumValidator) {
        final Extractor extractor = new Extractor();
        // The matrix width, height and shape getters below read what this Extract call parsed from
        // rawText, so they must come after it; checksumValidator is not used.
        final String text = extractor.Extract(rawText);
        final Pair<int[], Size> encodeInternal = encodeInternal(text, extractor.GetMatrixWidth(), extractor.GetMatrixHeight(), extractor.GetMatrixShape());
        final int[] symbol = encodeInternal.first;
        final int symbolWidth = (int)encodeInternal.second.getWidth();
        final int symbolHeight = (int)encodeInternal.second.getHeight();
        final ArrayList<boolean[]> rows = new ArrayList<boolean[]>();
        // The flat result is row-major with width symbolWidth. Rows are added bottom-up, so the
        // last row becomes entry 0 of rows. Any nonzero module is dark.
        for (int y = symbolHeight - 1; y >= 0; --y) {
            final boolean[] row = new boolean[symbolWidth];
            for (int x = 0; x < symbolWidth; ++x) {
                row[x] = symbol[symbolWidth * y + x] != 0;
            }
            rows.add(row);
        }
        // The model carries the extracted text, not rawText.
        return new MatrixBarcodeModel(BarcodeType.GS1DataMatrix, rows, text);
    }

    @Override
    public String validate(final String barcode) {
        // Repeated input short-circuits: a cached success is returned and a cached failure is
        // rethrown. If neither is cached, validation runs again.
        if (barcode != null && barcode.equals(DataMatrixEncoder._lastUserInput)) {
            if (DataMatrixEncoder._lastValidatedInput != null) {
                return DataMatrixEncoder._lastValidatedInput;
            }
            if (DataMatrixEncoder._lastValidateException != null) {
                throw sneakyThrow(DataMatrixEncoder._lastValidateException);
            }
        }
        // The cache is reset before validating so that a failure below leaves only the new
        // exception in it; a null barcode is recorded here too and is then rejected.
        DataMatrixEncoder._lastUserInput = barcode;
        DataMatrixEncoder._lastValidatedInput = null;
        DataMatrixEncoder._lastValidateException = null;
        if (barcode == null || barcode.isEmpty()) {
            final IllegalArgumentException ex = new IllegalArgumentException("input cannot be null or empty");
            DataMatrixEncoder._lastValidateException = ex;
            throw ex;
        }
        try {
            final Extractor extractor = new Extractor();
            final String extract;
            if ((extract = extractor.Extract(barcode)) == null || extract.isEmpty()) {
                throw new IllegalArgumentException("extracted string cannot be empty");
            }
            // Normalized the same way as in encodeInternal, so the length checked here matches the
            // data that gets encoded.
            final String gs1CodedString = getGs1CodedString(extract);
            int digitCount = 0;
            int fnc1Count = 0;
            final char[] charArray = gs1CodedString.toCharArray();
            for (int length = charArray.length, i = 0; i < length; ++i) {
                final char c = charArray[i];
                if (Character.isDigit(c)) {
                    ++digitCount;
                }
                if (c == '\u00E8') {
                    ++fnc1Count;
                }
            }
            // True when every char is a digit or a GS1FNC1 marker. For example, U+00E8 followed by
            // 0101234 has 7 digits and 1 marker over a length of 8, so it is numeric.
            // Character.isDigit also accepts non-ASCII digits.
            final boolean isNumeric = digitCount + fnc1Count == gs1CodedString.length();
            DataMatrixEncoder.validateMaximumDataLength(isNumeric, extractor.GetMatrixShape(), gs1CodedString.length());
        }
        catch (Exception lastValidateException) {
            DataMatrixEncoder._lastValidateException = lastValidateException;
            // sneakyThrow throws by itself; its RuntimeException return type only lets the call
            // sit in a throw statement, so checked exceptions pass through unwrapped.
            throw sneakyThrow(lastValidateException);
        }
        // Returns the original barcode, not the extracted or normalized text.
        DataMatrixEncoder._lastValidatedInput = barcode;
        return barcode;
    }

    // Rethrows the exception unchanged, without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
