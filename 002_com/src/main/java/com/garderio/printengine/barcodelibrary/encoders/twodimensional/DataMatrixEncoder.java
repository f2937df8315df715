/*
 * Checks text for DataMatrix limits and encodes it into rows of modules. validate replaces escape
 * sequences, runs Extractor, and applies length limits based on the shape and on whether the text
 * is all digits. Its last input and outcome are cached in static fields shared by all instances.
 * encode extracts the text and matrix settings, turns the text into ASCII or UTF-8 bytes and hands
 * them to DataMatrixECC200. It then reads the returned flat module array into a list of boolean
 * rows for a MatrixBarcodeModel. The constructor runs initialize, which fills the placement table
 * and the byte-mapping methods for each charset once.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.Charset;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.DataMatrixECC200;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.PlacementLarge;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal.StringEncoding;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/// <summary>
/// Encoder for DataMatrix barcodes.
/// </summary>
public class DataMatrixEncoder extends Encoder {
    /**
     * Static cache shared by all instances, holding the last raw input given to validate together
     * with either its result or the exception it raised. After any call that gets past the null
     * and empty check, at most one of the last two fields is non-null.
     */
    protected static String _lastUserInput;
    protected static String _lastValidatedInput;
    protected static Exception _lastValidateException;
    private boolean initialized;
    /**
     * Placement matrices keyed by side length; initialize fills this map with the odd sizes from 7
     * through 47.
     */
    private final Map<Integer, int[][]> Placement = new HashMap<>();
    // Used for the cache of methods
    private final Map<Integer, Method> _methodDictionary = new HashMap<>();
    /// <summary>
    /// Base 11 character set: space and digits.
    /// </summary>
    private final Charset Base11 = new Charset(11, 6, "^[\\x20\\x30-\\x39]+$", new int[]{4, 7, 11, 14, 18, 21}, null);
    /// <summary>
    /// Base 27 character set: space and upper case letters.
    /// </summary>
    private final Charset Base27 = new Charset(27, 5, "^[\\x20\\x41-\\x5A]+$", new int[]{5, 10, 15, 20, 24}, null);
    /// <summary>
    /// Base 37 character set: space, digits and upper case letters.
    /// </summary>
    private final Charset Base37 = new Charset(37, 4, "^[\\x20\\x30-\\x39x41-\\x5A]+$", new int[]{6, 11, 16, 21}, null);
    /// <summary>
    /// Base 41 character set: as base 37, plus ',', '-', '.' and '/'.
    /// </summary>
    private final Charset Base41 = new Charset(41, 4, "^[\\x20\\x2C-\\x39x41-\\x5A]+$", new int[]{6, 11, 17, 22}, null);
    /// <summary>
    /// Base 128 takes a byte per character.
    /// </summary>
    private final Charset Base128 = new Charset(128, 1, "^[\\x0-\\x7F]+$", new int[]{7}, null);
    /// <summary>
    /// Base 256 is just a byte.
    /// </summary>
    private final Charset Base256 = new Charset(256, 1, "^[\\x0-\\xFF]+$", new int[]{8}, null);

    public DataMatrixEncoder()
    {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None));

        // initialize has to run here, so that the charset handles and the placement table are
        // filled before any use.
        initialize();
    }

    /// <summary>
    /// Map base 11 data to bytes.
    /// </summary>
    /// <param name="dataToken">Base 11 mapped to byte.</param>
    /// <returns>byte array containing mapped data</returns>
    public static byte[] base11GetBytesHandle(String dataToken) {
        // Digits map to 1..10 by subtracting '/', so '0' (48) gives 1 and '9' (57) gives 10; space
        // and any other character at or below '/' give 0.
        byte[] byteBuffer = new byte[dataToken.length()];
        for (int ix = 0; ix < dataToken.length(); ix++) {
            char theChar = dataToken.toCharArray()[ix];
            byteBuffer[ix] = (byte) ((theChar > '/' ? theChar - '/' : 0));
        }
        return byteBuffer;
    }

    /// <summary>
    /// Map base 27 data to bytes.
    /// </summary>
    /// <param name="dataToken">Base 27 string.</param>
    /// <returns>byte array containing mapped data</returns>
    public static byte[] base27GetBytesHandle(String dataToken)
    {
        byte[] byteBuffer = new byte[dataToken.length()];
        for (int ix = 0; ix < dataToken.length(); ix++)
        {
            char theChar = dataToken.toCharArray()[ix];
            // Letters map to 1..26, with 'A' (65) giving 1 and 'Z' (90) giving 26; space and
            // anything at or below '@' give 0.
            byteBuffer[ix] = (byte)((theChar > '@' ? (theChar - '@') : 0));
        }
        return byteBuffer;
    }

    /// <summary>
    /// Map base 37 data to bytes.
    /// </summary>
    /// <param name="dataToken">Base 37 string.</param>
    /// <returns>byte array containing mapped data</returns>
    public static byte[] base37GetBytesHandle(String dataToken)
    {
        byte[] byteBuffer = new byte[dataToken.length()];
        for (int ix = 0; ix < dataToken.length(); ix++)
        {
            char theChar = dataToken.toCharArray()[ix];
            // Letters take 1..26 and digits take 27..36, since '0' (48) − 21 = 27; space and other
            // lower characters give 0.
            byteBuffer[ix] = (byte)(
                  theChar > '@' ? theChar - '@'
                : theChar > '/' ? theChar - 21
                : 0
            );
        }
        return byteBuffer;
    }

    /// <summary>
    /// Map base 41 data to bytes.
    /// </summary>
    /// <param name="dataToken">Base 41 string.</param>
    /// <returns>byte array containing mapped data</returns>
    public static byte[] base41GetBytesHandle(String dataToken)
    {
        byte[] byteBuffer = new byte[dataToken.length()];
        for (int ix = 0; ix < dataToken.length(); ix++)
        {
            char theChar = dataToken.toCharArray()[ix];
            // Letters and digits map as in base 37, and '.', ',', '-' and '/' take 37..40. '/' is
            // not above '/', so it falls through to its own branch; space gives 0.
            byteBuffer[ix] = (byte)(
                  theChar > '@' ? theChar - '@'
                : theChar > '/' ? theChar - 21
                : theChar == '.' ? 37
                : theChar == ',' ? 38
                : theChar == '-' ? 39
                : theChar == '/' ? 40
                : 0
            );
        }
        return byteBuffer;
    }

    /// <summary>
    /// Map base 128 data to bytes.
    /// </summary>
    /// <param name="dataToken">Base 128 string.</param>
    /// <returns>byte array containing mapped data</returns>
    public static byte[] base128GetBytesHandle(String dataToken)
    {
        byte[] byteBuffer = new byte[dataToken.length()];
        for (int ix = 0; ix < dataToken.length(); ix++)
            byteBuffer[ix] = (byte)(dataToken.toCharArray()[ix]);
        return byteBuffer;
    }

    /// <summary>
    /// Map base 256 data to bytes.
    /// </summary>
    /// <param name="dataToken">Base 256 string.</param>
    /// <returns>byte array containing mapped data</returns>
    public static byte[] base256GetBytesHandle(String dataToken)
    {
        byte[] byteBuffer = new byte[dataToken.length()];
        for (int ix = 0; ix < dataToken.length(); ix++)
            byteBuffer[ix] = (byte)(dataToken.toCharArray()[ix]);
        return byteBuffer;
    }

    /**
     * Rectangular symbols accept at most 64 characters when the data is all digits and 68
     * otherwise. Any other shape limits only non-numeric data, to 2075 characters. For example, 70
     * letters with a Rectangular shape throw, but 70 letters with a square shape pass.
     */
    public static void validateMaximumDataLength(boolean isNumeric, DmxShape matrixShape, int dataLength) {
    	if (matrixShape == DmxShape.Rectangular) {
    		if (!isNumeric && dataLength > 68 || isNumeric && dataLength > 64) {
    			throw new InvalidArgumentException("Input data is too long.", "inputData");
    		}
    	} else if (!isNumeric && dataLength > 2075) {
    		throw new InvalidArgumentException("Input data is too long.", "inputData");
    	}
    }

    private Pair<int[], Size> encode(String inputString, DmxErrorCorrection errorCoreLevel,
                                        int width, int height, DmxShape shape) {

        // ECC200 is the only level accepted; any other level throws IllegalArgumentException
        // before any bytes are built.
        if (errorCoreLevel == DmxErrorCorrection.ECC200) {

            // The flag from StringToByteArray selects the StringEncoding given to
            // DataMatrixECC200, so the encoding it is told about matches the bytes it receives.
            Pair<byte[], Boolean> inputBytes = StringToByteArray(inputString);
            byte[] source = inputBytes.first;

            // encode with ECC200
            DataMatrixECC200 ecc = new DataMatrixECC200((inputBytes.second) ? StringEncoding.UTF8 : StringEncoding.ASCII);
            try {
                // Returns the flat module array and the symbol size. Any exception, checked or
                // unchecked, is rethrown wrapped in a RuntimeException.
                return ecc.Encode(width, height, source, shape);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else
            throw new IllegalArgumentException("Ecc200 is the only supported error correction");

    }

    private Pair<byte[], Boolean> StringToByteArray(String sourceString) {
        byte[] source;
        boolean usedUTF = false;

        // For every character in the string, we are going to assign a byte, and then add that
        // byte to a byte array.
        // The byte array will be used to generate the data matrix.
        try {
            // The explicit canEncode test throws so that non-ASCII text reaches the catch block,
            // because getBytes with US_ASCII alone would silently replace unmappable characters.
            // For example, "Aé" fails this test and becomes 3 UTF-8 bytes, with the flag set to
            // true.
            if (!StandardCharsets.US_ASCII.newEncoder().canEncode(sourceString))
                throw new IllegalArgumentException("not ASCII");
            source = sourceString.getBytes(StandardCharsets.US_ASCII);

        } catch (Exception ex) {
            source = sourceString.getBytes(StandardCharsets.UTF_8);
            usedUTF = true;
        }
        return new Pair<>(source, usedUTF);
    }

    /// <summary>
    /// Initialize the encoder by loading the placement matrices and
    /// caching the byte mapping methods of each character set.
    /// </summary>
    public void initialize() {
        // The flag is set only at the end of a full run, so once a run completes, later calls
        // return at once.
        if (initialized)
            return;
        // load Placement matrices
        PlacementLarge placement = new PlacementLarge();

        // Only odd side lengths from 7 to 47 are registered here, so a lookup for any other size
        // returns null.
        Placement.put(7, placement.Placement_7x7);
        Placement.put(9, placement.Placement_9x9);
        Placement.put(11, placement.Placement_11x11);
        Placement.put(13, placement.Placement_13x13);
        Placement.put(15, placement.Placement_15x15);
        Placement.put(17, placement.Placement_17x17);
        Placement.put(19, placement.Placement_19x19);
        Placement.put(21, placement.Placement_21x21);
        Placement.put(23, placement.Placement_23x23);
        Placement.put(25, placement.Placement_25x25);
        Placement.put(27, placement.Placement_27x27);
        Placement.put(29, placement.Placement_29x29);
        Placement.put(31, placement.Placement_31x31);
        Placement.put(33, placement.Placement_33x33);
        Placement.put(35, placement.Placement_35x35);
        Placement.put(37, placement.Placement_37x37);
        Placement.put(39, placement.Placement_39x39);
        Placement.put(41, placement.Placement_41x41);
        Placement.put(43, placement.Placement_43x43);
        Placement.put(45, placement.Placement_45x45);
        Placement.put(47, placement.Placement_47x47);

        // The dictionary must be filled before the GetBytesHandle assignments below, because they
        // read it through getMethod.
        try {
            _methodDictionary.put(Base11.Base, DataMatrixEncoder.class.getMethod("base11GetBytesHandle", String.class));
            _methodDictionary.put(Base27.Base, DataMatrixEncoder.class.getMethod("base27GetBytesHandle", String.class));
            _methodDictionary.put(Base37.Base, DataMatrixEncoder.class.getMethod("base37GetBytesHandle", String.class));
            _methodDictionary.put(Base41.Base, DataMatrixEncoder.class.getMethod("base41GetBytesHandle", String.class));
            _methodDictionary.put(Base128.Base, DataMatrixEncoder.class.getMethod("base128GetBytesHandle", String.class));
            _methodDictionary.put(Base256.Base, DataMatrixEncoder.class.getMethod("base256GetBytesHandle", String.class));
        } catch (NoSuchMethodException e) {
            // A missing method is only logged. Entries added before the failure stay, and handles
            // for bases without an entry end up null.
            Log.e(DataMatrixEncoder.class.getName(), "Error loading method dictionary", e);
        }

        Base11.GetBytesHandle = getMethod(Base11.Base);
        Base27.GetBytesHandle = getMethod(Base27.Base);
        Base37.GetBytesHandle = getMethod(Base37.Base);
        Base41.GetBytesHandle = getMethod(Base41.Base);
        Base128.GetBytesHandle = getMethod(Base128.Base);
        Base256.GetBytesHandle = getMethod(Base256.Base);

        initialized = true;
    }

    /**
     * Returns null for a base that has no cached method.
     */
    public Method getMethod(int base) {
        return _methodDictionary.get(base);
    }

    @Override
    public String validate(String barcode) {
        // Null or empty input is rejected before the cache is read or changed.
        if (barcode == null || barcode.isEmpty())
            throw new IllegalArgumentException("invalid input string");

        String returnValue = null;

        // When the input repeats the previous call's input, the cached result is returned or the
        // cached exception is rethrown without validating again. If neither is set, or the input
        // differs, validation runs.
        if (barcode.equals(_lastUserInput)) {
            if ((returnValue = DataMatrixEncoder._lastValidatedInput) != null) {
                return returnValue;
            }

            if (null != DataMatrixEncoder._lastValidateException) {
                Exception e = DataMatrixEncoder._lastValidateException;
                throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
            }
        }

        // The cache is reset for the new input before validating, so a failure below leaves only
        // the exception recorded.
        DataMatrixEncoder._lastUserInput = barcode;
        DataMatrixEncoder._lastValidatedInput = null;
        DataMatrixEncoder._lastValidateException = null;

        String inputString = barcode;
        try {
            // If escape replacement throws, the exception is cached and rethrown.
            inputString = Extensions.ReplaceEscapeSequences(barcode);
            // The string left after escape replacement must also be non-empty.
            if (inputString.isEmpty())
                throw new IllegalArgumentException("invalid input string");

            Extractor extractor = new Extractor();
            String text = extractor.Extract(inputString);

            if (text == null || text.isEmpty()) {
                throw new IllegalArgumentException("invalid extracted string");
            }

            long numberOfDigits = 0;

            // matchEntire succeeds only when the whole text is digits, so numberOfDigits is either
            // the full length or 0. For example, "12345" gives 5 and isNumeric true, while "12A"
            // gives 0 and false.
            Regex regex = new Regex("\\d+");
            MatchResult result = regex.matchEntire(text);
            if (result != null) {
                numberOfDigits = result.getValue().length();
            }

            boolean isNumeric = numberOfDigits == text.length();

            // The limit is checked against the extracted text length and the shape the Extractor
            // reports, not against the raw input.
            validateMaximumDataLength(isNumeric, extractor.GetMatrixShape(), (text.length()));

        } catch (Exception e) {
            // Failures are recorded for the cache and then thrown.
            DataMatrixEncoder._lastValidateException = e;
            throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
        }

        // Both the cached value and the returned value are the escape-replaced string, not the
        // extracted text.
        DataMatrixEncoder._lastValidatedInput = inputString;
        return inputString;
    }

    /// <summary>
    /// Generate a DataMatrix barcode model from given data.
    /// </summary>
    /// <param name="rawText">Generate barcode input data (string)</param>
    /// <param name="checksumValidator">The checksum method and validator to apply.</param>
    /// <returns>Matrix barcode model with the DataMatrix modules</returns>
    @Override
    public BarcodeModel encode(String rawText, Method checksumValidator) {

        int symbolWidth, symbolHeight;

        Extractor extractor = new Extractor();
        String text = extractor.Extract(rawText);

        // The module width, height, ECC level and shape all come from the same extractor, read
        // after Extract.
        int modulesFromX = extractor.GetMatrixWidth();
        int modulesFromY = extractor.GetMatrixHeight();

        // encode the data into the module matrix
        Pair<int[], Size> pair = encode(text, extractor.GetMatrixECC(), modulesFromX, modulesFromY, extractor.GetMatrixShape());
        int[] symbol = pair.first;
        symbolWidth = (int) pair.second.getWidth();
        symbolHeight = (int) pair.second.getHeight();

        var rows = new ArrayList<boolean[]>();

        // Rows are read from the end of the flat array backwards, so the first list entry is row
        // symbolHeight − 1. For a 10×10 symbol, that first row comes from indices 90..99.
        for (int y = symbolHeight - 1; y >= 0; y--) {
            boolean[] row = new boolean[symbolWidth];
            for (int x = 0; x < symbolWidth; x++) {
                // The array is indexed row by row, and any nonzero module counts as dark (true).
                row[x] = symbol[x + symbolWidth * y] != 0;
            }
            rows.add(row);
        }

        // The model gets the extracted text, not rawText.
        MatrixBarcodeModel model = new MatrixBarcodeModel(BarcodeType.DataMatrix, rows, text);

        return model;
    }
}
