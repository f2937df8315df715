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
    private static boolean _initialized;
    private static final Charset Base256;
    private static final String GS1FNC1 = "\u00E8";
    public static final String Code128FNC1 = "\uFF01";
    private static final String Code128GS = "\u001D";

    static {
        // Accepts only characters 0x00–0xFF, so each character maps to exactly one byte.
        Base256 = new Charset(256, 1, "^[\\x00-\\xFF]+$", new int[]{8}, null);
    }

    public GS1DataMatrixEncoder() {
        super(CheckDigitAlgorithm.None, Arrays.asList(new CheckDigitAlgorithm[]{CheckDigitAlgorithm.None}));
        GS1DataMatrixEncoder.initialize();
    }

    /**
     * Runs once. It binds Base256 byte conversion by reflection, so base256GetBytesHandle must
     * stay public, static-callable and take a single String.
     */
    public static void initialize() {
        if (GS1DataMatrixEncoder._initialized) {
            return;
        }
        try {
            GS1DataMatrixEncoder.Base256.GetBytesHandle = GS1DataMatrixEncoder.class.getMethod("base256GetBytesHandle", String.class);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        GS1DataMatrixEncoder._initialized = true;
    }

    public static byte[] base256GetBytesHandle(final String s) {
        final byte[] array = new byte[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            array[i] = (byte)(s.charAt(i) & 0xFF);
        }
        return array;
    }

    /**
     * n and n2 are the requested matrix width and height. Any encoder exception is rethrown
     * unchecked.
     */
    private static Pair<int[], Size> encodeInternal(final String s, final int n, final int n2, final DmxShape dmxShape) {
        final byte[] base256GetBytesHandle = base256GetBytesHandle(getGs1CodedString(s));
        final DataMatrixECC200 dataMatrixECC200 = new DataMatrixECC200(StringEncoding.ASCII);
        try {
            return dataMatrixECC200.Encode(n, n2, base256GetBytesHandle, dmxShape);
        } catch (final Exception cause) {
            throw new RuntimeException(cause);
        }
    }

    private static String getGs1CodedString(String s) {
        if (Pattern.compile("^\\(\\d{2,4}\\)", 8).matcher(s).find()) {
            s = s.replace("\uFF01", "").replace("\u001D", "");
        } else if (!s.startsWith("\uFF01")) {
            s = "\uFF01".concat(s);
        }
        // Both marker kinds map to the same GS1 FNC1 character, so they are indistinguishable
        // after this step.
        return s.replace("\uFF01", "\u00E8").replace("\u001D", "\u00E8");
    }

    @Override
    public BarcodeModel encode(final String s, final Method method) {
        final Extractor extractor = new Extractor();
        final String extract = extractor.Extract(s);
        final Pair<int[], Size> encodeInternal = encodeInternal(extract, extractor.GetMatrixWidth(), extractor.GetMatrixHeight(), extractor.GetMatrixShape());
        final int[] array = (int[])encodeInternal.first;
        final int n = (int)((Size)encodeInternal.second).getWidth();
        final int n2 = (int)((Size)encodeInternal.second).getHeight();
        final ArrayList<boolean[]> list = new ArrayList<boolean[]>();
        // The flat result is row-major with width n. Rows are added bottom-up, so the last row
        // becomes list entry 0. Any nonzero module is dark.
        for (int i = n2 - 1; i >= 0; --i) {
            final boolean[] array2 = new boolean[n];
            for (int j = 0; j < n; ++j) {
                boolean b = false;
                if (array[n * i + j] != 0) {
                    b = true;
                }
                array2[j] = b;
            }
            list.add(array2);
        }
        return new MatrixBarcodeModel(BarcodeType.GS1DataMatrix, list, extract);
    }

    /**
     * The cache lives in DataMatrixEncoder statics shared with that encoder. Repeating the last
     * input returns the cached success or rethrows the cached failure without re-extracting.
     */
    @Override
    public String validate(final String s) {
        if (s != null && s.equals(DataMatrixEncoder._lastUserInput)) {
            if (DataMatrixEncoder._lastValidatedInput != null) {
                return DataMatrixEncoder._lastValidatedInput;
            }
            if (DataMatrixEncoder._lastValidateException != null) {
                throw sneakyThrow(DataMatrixEncoder._lastValidateException);
            }
        }
        DataMatrixEncoder._lastUserInput = s;
        DataMatrixEncoder._lastValidatedInput = null;
        DataMatrixEncoder._lastValidateException = null;
        if (s == null || s.isEmpty()) {
            final IllegalArgumentException ex = new IllegalArgumentException("input cannot be null or empty");
            DataMatrixEncoder._lastValidateException = ex;
            throw ex;
        }
        try {
            final Extractor extractor = new Extractor();
            final String extract;
            if ((extract = extractor.Extract(s)) == null || extract.isEmpty()) {
                throw new IllegalArgumentException("extracted string cannot be empty");
            }
            final String gs1CodedString = getGs1CodedString(extract);
            int n = 0;
            int n2 = 0;
            final char[] charArray = gs1CodedString.toCharArray();
            for (int length = charArray.length, i = 0; i < length; ++i) {
                final char c = charArray[i];
                if (Character.isDigit(c)) {
                    ++n;
                }
                if (c == '\u00E8') {
                    ++n2;
                }
            }
            final boolean b = n + n2 == gs1CodedString.length();
            DataMatrixEncoder.validateMaximumDataLength(b, extractor.GetMatrixShape(), gs1CodedString.length());
        }
        catch (Exception lastValidateException) {
            // The failure is stored before rethrowing so an identical retry fails the same way.
            DataMatrixEncoder._lastValidateException = lastValidateException;
            throw sneakyThrow(lastValidateException);
        }
        // The raw input is cached and returned, not the extracted text.
        DataMatrixEncoder._lastValidatedInput = s;
        return s;
    }

    // Rethrows the exception unchanged, without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
