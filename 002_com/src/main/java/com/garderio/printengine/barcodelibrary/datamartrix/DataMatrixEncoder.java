/*
 * Encodes Data Matrix barcodes. validate cleans and length-checks the input. encode extracts the
 * payload and options with Extractor, turns the text into ASCII or UTF-8 bytes, runs
 * DataMatrixECC200, and converts the returned cell array into rows of bits for a
 * MatrixBarcodeModel. The constructor runs initialize, which fills the Placement tables and binds
 * each charset to its static get-bytes method through reflection. The last validate input, result
 * and exception live in static fields, so every instance shares one cache.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public class DataMatrixEncoder extends Encoder {
    //#region Public Constructors
    public DataMatrixEncoder() {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None));
        // initialize returns at once on later calls, so this call from the constructor is the one
        // that loads the tables.
        initialize();
    }

    //#endregion

    //#region Fields
    private boolean initialized;
    /**
     * Keys are the odd side lengths 7 through 47, each mapping to its table from PlacementLarge.
     */
    private final Map<Integer, int[][]> Placement = new HashMap<>();
    /**
     * Static, so the cache used by validate is shared by all instances, and each call overwrites
     * it.
     */
    protected static String _lastUserInput;

    protected static String _lastValidatedInput;

    protected static Exception _lastValidateException;

    //#endregion

    //#region Charsets
    private final Charset Base11 = new Charset(11, 6, "^[\\x20\\x30-\\x39]+$", new int[]{4, 7, 11, 14, 18, 21}, null);
    /**
     * Each charset starts with a null handle. initialize sets it from _methodDictionary, and
     * Charset.Encode needs it set.
     */
    private final Charset Base27 = new Charset(27, 5, "^[\\x20\\x41-\\x5A]+$", new int[]{5, 10, 15, 20, 24}, null);
    private final Charset Base37 = new Charset(37, 4, "^[\\x20\\x30-\\x39x41-\\x5A]+$", new int[]{6, 11, 16, 21}, null);
    private final Charset Base41 = new Charset(41, 4, "^[\\x20\\x2C-\\x39x41-\\x5A]+$", new int[]{6, 11, 17, 22}, null);
    private final Charset Base128 = new Charset(128, 1, "^[\\x0-\\x7F]+$", new int[]{7}, null);
    private final Charset Base256 = new Charset(256, 1, "^[\\x0-\\xFF]+$", new int[]{8}, null);

    //#endregion

    //#region Methods


    public static byte[] base11GetBytesHandle(String input) {
        // Digits map to 1-10 by subtracting '/', so '0' becomes 1 and '9' becomes 10; any
        // character at or below '/', such as space, becomes 0.
        byte[] base11Bytes = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.toCharArray()[i];
            if (c > '/')
                base11Bytes[i] = (byte) (c - '/');
            else
                base11Bytes[i] = 0;
        }
        return base11Bytes;
    }

    public static byte[] base27GetBytesHandle(String input) {
        // Letters A-Z map to 1-26 by subtracting '@', and anything at or below '@' becomes 0;
        // lower-case letters also lie above '@' and map past 26.
        byte[] base27Bytes = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.toCharArray()[i];
            if (c > '@')
                base27Bytes[i] = (byte) (c - '@');
            else
                base27Bytes[i] = 0;
        }
        return base27Bytes;
    }

    public static byte[] base37GetBytesHandle(String input) {
        // Letters take 1-26, then digits take 27-36 by subtracting octal 25 (21) from '0' = 48 and
        // up; everything else becomes 0.
        byte[] base37Bytes = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.toCharArray()[i];
            if (c > '@')
                base37Bytes[i] = (byte) (c - '@');
            else if (c > '/')
                base37Bytes[i] = (byte) (c - '\25');
            else
                base37Bytes[i] = 0;
        }
        return base37Bytes;
    }

    public static byte[] base41GetBytesHandle(String input) {
        // Extends the base 37 mapping: '.', ',', '-' and '/' take the codes of '%', '&', the
        // apostrophe and '(', that is 37 to 40.
        byte[] base41Bytes = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.toCharArray()[i];
            if (c > '@')
                base41Bytes[i] = (byte) (c - '@');
            else if (c > '/')
                base41Bytes[i] = (byte) (c - '\25');
            else if (c == '.')
                base41Bytes[i] = '%';
            else if (c == ',')
                base41Bytes[i] = '&';
            else if (c == '-')
                base41Bytes[i] = '\'';
            else if (c == '/')
                base41Bytes[i] = '(';
            else
                base41Bytes[i] = 0;
        }
        return base41Bytes;
    }

    public static byte[] base128GetBytesHandle(String input) {
        // Each char is narrowed to a byte, keeping only its low 8 bits, so chars 128-255 become
        // negative byte values.
        byte[] base128Bytes = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.toCharArray()[i];
            base128Bytes[i] = (byte) c;
        }
        return base128Bytes;
    }

    /**
     * Same narrowing as base 128; Charset's bit loop reads only the low 8 bits, so negative bytes
     * still encode as 128-255.
     */
    public static byte[] base256GetBytesHandle(String input) {
        byte[] base256Bytes = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.toCharArray()[i];
            base256Bytes[i] = (byte) c;
        }
        return base256Bytes;
    }

    /**
     * Rectangular shapes allow at most 68 characters, or 64 when all are digits. The square branch
     * limits only non-digit input, to 2075, so an all-digit string of any length passes.
     */
    private void validateMaximumDataLength(boolean isDigit, DmxShape matrixShape, int length) {
        if (matrixShape == DmxShape.Rectangular) {
            if ((!isDigit && (length > 68)) ||
                    (isDigit && (length > 64))) {
                throw new InvalidArgumentException("Input data is too long.", "inputData");
            }
        } else {
            if ((!isDigit && (length > 2075))) {
                throw new InvalidArgumentException("Input data is too long.", "inputData");
            }
        }
    }

    private Pair<int[], Size> encode(String inputData, DmxErrorCorrection ecc, int matrixWidth, int matrixHeight, DmxShape shape) {
        // Only ECC200 proceeds; every other value reaches the throw below.
        if (ecc == DmxErrorCorrection.ECC200) {
            // The flag is true when the string could not be encoded as US-ASCII and UTF-8 was used
            // instead.
            Pair<byte[], Boolean> tuple = StringToByteArray(inputData);
            byte[] data = tuple.first;
            StringEncoding stringType = tuple.second ? StringEncoding.UTF8 : StringEncoding.ASCII;
            DataMatrixECC200 enc = new DataMatrixECC200(stringType);
            return enc.Encode(matrixWidth, matrixHeight, data, shape);
        }
        throw new IllegalArgumentException("Ecc200 is the only supported error correction");
    }

    private Pair<byte[], Boolean> StringToByteArray(String inputString) {
        try {
            // canEncode is checked first because getBytes would substitute unmappable characters
            // instead of failing. The thrown exception routes control to the UTF-8 branch.
            if (!StandardCharsets.US_ASCII.newEncoder().canEncode(inputString)) {
                throw new IllegalArgumentException();
            }
            byte[] result = inputString.getBytes(StandardCharsets.US_ASCII);
            return new Pair<>(result, false);
        } catch (Exception ex) {
            byte[] result = inputString.getBytes(StandardCharsets.UTF_8);
            return new Pair<>(result, true);
        }
    }

    public void initialize() {
        if (initialized) return;
        PlacementLarge placementLarge = new PlacementLarge();
        Placement.put(7, placementLarge.Placement_7x7);
        Placement.put(9, placementLarge.Placement_9x9);
        Placement.put(11, placementLarge.Placement_11x11);
        Placement.put(13, placementLarge.Placement_13x13);
        Placement.put(15, placementLarge.Placement_15x15);
        Placement.put(17, placementLarge.Placement_17x17);
        Placement.put(19, placementLarge.Placement_19x19);
        Placement.put(21, placementLarge.Placement_21x21);
        Placement.put(23, placementLarge.Placement_23x23);
        Placement.put(25, placementLarge.Placement_25x25);
        Placement.put(27, placementLarge.Placement_27x27);
        Placement.put(29, placementLarge.Placement_29x29);
        Placement.put(31, placementLarge.Placement_31x31);
        Placement.put(33, placementLarge.Placement_33x33);
        Placement.put(35, placementLarge.Placement_35x35);
        Placement.put(37, placementLarge.Placement_37x37);
        Placement.put(39, placementLarge.Placement_39x39);
        Placement.put(41, placementLarge.Placement_41x41);
        Placement.put(43, placementLarge.Placement_43x43);
        Placement.put(45, placementLarge.Placement_45x45);
        Placement.put(47, placementLarge.Placement_47x47);

        try {
            // Each static handle is stored under its charset's radix, the key getMethod later
            // reads. A missing method is only logged, which leaves that key absent and its
            // charset's handle null.
            this._methodDictionary.put(Base11.Base, DataMatrixEncoder.class.getMethod("base11GetBytesHandle", String.class));
            this._methodDictionary.put(Base27.Base, DataMatrixEncoder.class.getMethod("base27GetBytesHandle", String.class));
            this._methodDictionary.put(Base37.Base, DataMatrixEncoder.class.getMethod("base37GetBytesHandle", String.class));
            this._methodDictionary.put(Base41.Base, DataMatrixEncoder.class.getMethod("base41GetBytesHandle", String.class));
            this._methodDictionary.put(Base128.Base, DataMatrixEncoder.class.getMethod("base128GetBytesHandle", String.class));
            this._methodDictionary.put(Base256.Base, DataMatrixEncoder.class.getMethod("base256GetBytesHandle", String.class));
        } catch (NoSuchMethodException e) {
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
     * Declared below initialize, but as a field initializer it is created before the constructor
     * body calls initialize.
     */
    private final Map<Integer, Method> _methodDictionary = new HashMap<>();

    public Method getMethod(int base) {
        return _methodDictionary.get(base);
    }
    //#endregion

    //#region Encoder

    @Override
    public String validate(String inputData) {
        // Null or empty input is rejected before the cache is checked, so such input is never
        // cached.
        if ((inputData == null) || inputData.isEmpty()) {
            throw new IllegalArgumentException("invalid input string");
        }
        // If the input is the same as last time, the cached result is returned.
        if (inputData.equals(_lastUserInput)) {
            String validatedData = _lastValidatedInput;
            if (validatedData != null) {
                return validatedData;
            } else if (_lastValidateException != null) {
                try {
                    // A cached failure is rethrown wrapped in RuntimeException, the same wrapping
                    // a fresh failure gets below.
                    throw _lastValidateException;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // The cache is reset before the work starts, so a failing run leaves only its exception
        // recorded.
        _lastUserInput = inputData;
        _lastValidatedInput = null;
        _lastValidateException = null;

        try {
            // Escape sequences are replaced first; the result may be empty even when the raw input
            // was not.
            inputData = Extensions.ReplaceEscapeSequences(inputData);
            if (inputData.isEmpty()) {
                throw new IllegalArgumentException("invalid input string");
            }
            Extractor extractor = new Extractor();
            String extract = extractor.Extract(inputData);

            if ((extract == null) || extract.isEmpty()) {
                throw new IllegalArgumentException("invalid extracted string");
            }
            // matchEntire returns null unless the whole extract is digits, so isDigit is true only
            // then: "12345" gives 5 == 5, while "12a" gives 0 against 3.
            MatchResult match = (new Regex("\\d+")).matchEntire(extract);
            int matches = (match != null) ? match.getValue().length() : 0;
            boolean isDigit = matches == extract.length();
            validateMaximumDataLength(isDigit, extractor.GetMatrixShape(), extract.length());
        } catch (Exception e) {
            _lastValidateException = e;
            throw new RuntimeException(e);
        }

        // The cached and returned value is the escape-replaced input, not the extracted payload.
        _lastValidatedInput = inputData;
        return inputData;
    }

    @Override
    public BarcodeModel encode(String inputData, Method pushBitByBit) {
        // Extraction runs again here rather than reading validate's cache. The extractor also
        // supplies the size, ECC level and shape.
        Extractor ext = new Extractor();
        String extractedString = ext.Extract(inputData);
        int matrixWidth = ext.GetMatrixWidth();
        int matrixHeight = ext.GetMatrixHeight();

        Pair<int[], Size> tuple = encode(extractedString,
                ext.GetMatrixECC(), matrixWidth, matrixHeight,
                ext.GetMatrixShape());

        int[] matrixDataArray = tuple.first;

        // The Size returned with the cells gives the matrix dimensions, truncated to int for
        // indexing.
        int width = (int) tuple.second.getWidth();
        int height = (int) tuple.second.getHeight();

        List<BitSet> dataMatrix = new ArrayList<>();
        // Rows are read bottom-up. With width 10 and height 10, cells 90-99 form list row 0, so
        // the array's last row is drawn on top.
        for (int i = height - 1; i >= 0; i--) {
            BitSet rowData = new BitSet(width);
            for (int j = 0; j < width; j++) {
                boolean val = matrixDataArray[i * width + j] != 0;
                rowData.set(j, val);
            }
            dataMatrix.add(rowData);
        }
        // The model carries the extracted string as its text.
        BarcodeModel model = new MatrixBarcodeModel(BarcodeType.DataMatrix, dataMatrix, extractedString);
        return model;
    }

    //#endregion
}
