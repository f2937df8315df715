/*
 * Validates and encodes Codabar text. validate uppercases the input and lets LinearEncoder check
 * the character set. It then requires at least four characters, with start/stop-only letters A to
 * D at both ends and none inside. encode uppercases again and turns each character into one Data
 * segment whose width mask comes from CHARACTER_DATA_MAP, giving a LinearBarcodeModel without a
 * check digit. encode does not call validate itself.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CodabarEncoder  extends LinearEncoder {

    /**
     * Per-character table entry: the width mask handed to the segment, and whether the character
     * may only open or close the barcode.
     */
    public static final class CharacterData {
        private final int widthsBitMask;
        private final boolean isStartEndCharacterOnly;

        public CharacterData(int widthsBitMask, boolean isStartEndCharacterOnly) {
            this.widthsBitMask = widthsBitMask;
            this.isStartEndCharacterOnly = isStartEndCharacterOnly;
        }

        public int getWidthsBitMask() {
            return widthsBitMask;
        }

        public boolean isStartEndCharacterOnly() {
            return isStartEndCharacterOnly;
        }
    }

    private static final Map<String, Integer> CHARSET_MAP = new HashMap<>();
    private static final Map<Character, CharacterData> CHARACTER_DATA_MAP = new HashMap<>();

    static {
        // A single charset regex with a null length, so LinearEncoder accepts any length; it
        // admits A to D, digits and six punctuation characters.
        CHARSET_MAP.put("^[A-D\\d\\x24\\x2B\\x2D\\x2E\\x2F\\x3A]+$", null);

        // Only A to D are flagged start/stop-only; validate derives the allowed middle characters
        // from the entries flagged false.
        CHARACTER_DATA_MAP.put('0', new CharacterData(0b0000011, false));
        CHARACTER_DATA_MAP.put('1', new CharacterData(0b000110, false));
        CHARACTER_DATA_MAP.put('2', new CharacterData(0b001001, false));
        CHARACTER_DATA_MAP.put('3', new CharacterData(0b1100000, false));
        CHARACTER_DATA_MAP.put('4', new CharacterData(0b010010, false));
        CHARACTER_DATA_MAP.put('5', new CharacterData(0b1000010, false));
        CHARACTER_DATA_MAP.put('6', new CharacterData(0b0100001, false));
        CHARACTER_DATA_MAP.put('7', new CharacterData(0b100100, false));
        CHARACTER_DATA_MAP.put('8', new CharacterData(0b110000, false));
        CHARACTER_DATA_MAP.put('9', new CharacterData(0b1001000, false));
        CHARACTER_DATA_MAP.put('A', new CharacterData(0b011010, true));
        CHARACTER_DATA_MAP.put('B', new CharacterData(0b101001, true));
        CHARACTER_DATA_MAP.put('C', new CharacterData(0b001011, true));
        CHARACTER_DATA_MAP.put('D', new CharacterData(0b001110, true));
        CHARACTER_DATA_MAP.put('$', new CharacterData(0b011000, false));
        CHARACTER_DATA_MAP.put('+', new CharacterData(0b010101, false));
        CHARACTER_DATA_MAP.put('-', new CharacterData(0b001100, false));
        CHARACTER_DATA_MAP.put('.', new CharacterData(0b1010100, false));
        CHARACTER_DATA_MAP.put('/', new CharacterData(0b1010001, false));
        CHARACTER_DATA_MAP.put(':', new CharacterData(0b1000101, false));
    }

    private static List<Segment> createSegments(final String barcode) {
        List<Segment> segments = new ArrayList<>();
        for (int idx = 0; idx < barcode.length(); idx++) {
            char symbol = barcode.charAt(idx);

            // Each character becomes one Data segment. A character missing from the map, such as a
            // space, makes requireNonNull throw NullPointerException.
            Segment segment = new Segment(SegmentType.Data, (byte) 8, 0x55, Objects.requireNonNull(CHARACTER_DATA_MAP.get(symbol)).getWidthsBitMask());
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Create an instance of CodabarEncoder
     */
    public CodabarEncoder() {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None), CHARSET_MAP);
    }

    /**
     * Start and stop characters count towards this minimum, so at least two characters must lie
     * between them.
     */
    private static final int MINIMUM_CHAR_COUNT_INCLUDING_START_STOP = 4;

    /**
     * Any given input is immediately converted to uppercase
     */
    @Override
    public BarcodeModel encode(String text, Method callerMethod) {
        // Uppercasing here matches validate, so lowercase start letters such as a map to A.
        final String data = text.toUpperCase();
        final List<Segment> segments = createSegments(data);
        // No check digit is passed, since the encoder supports only CheckDigitAlgorithm.None.
        return new LinearBarcodeModel(BarcodeType.Codabar, segments, data, null);
    }

    /**
     *
     * @param barcode - string to be validated.
     * @return the validated input, converted to uppercase.
     */
    @Override
    public String validate(String barcode) {
        if (barcode == null) {
            throw new InvalidArgumentException("input cannot be null", "");
        }

        // Uppercased before the charset check so that a to d pass; the returned value has also
        // gone through Extensions.RemoveEscapeSequences in LinearEncoder.
        final String data = super.validate(barcode.toUpperCase());

        // Example: a1234b becomes A1234B, six characters long, with A and B start/stop-only and
        // middle 1234 all data characters, so A1234B is returned. A12 fails here as too short.
        if (data.length() >= MINIMUM_CHAR_COUNT_INCLUDING_START_STOP) {
            char firstChar = data.charAt(0);
            char lastChar = data.charAt(data.length() - 1);

            CharacterData firstCharacterData = CHARACTER_DATA_MAP.get(firstChar);
            if (firstCharacterData == null || !firstCharacterData.isStartEndCharacterOnly()) {
                throw new InvalidArgumentException("Invalid start character", String.valueOf(firstChar));
            }

            CharacterData lastCharacterData = CHARACTER_DATA_MAP.get(lastChar);
            if (lastCharacterData == null || !lastCharacterData.isStartEndCharacterOnly()) {
                throw new InvalidArgumentException("Invalid end character", String.valueOf(lastChar));
            }

            // Characters allowed between start and stop are every map key not flagged
            // start/stop-only, that is, digits and punctuation; the list is rebuilt on each call.
            List<Character> nonStartStopCharacters = CHARACTER_DATA_MAP.entrySet().stream()
                    .filter(entry -> !entry.getValue().isStartEndCharacterOnly())
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());

            String middleCharacters = data.substring(1, data.length() - 1);
            // Any A to D inside fails; for example, A1B2C has B in the middle.
            for (int index = 0; index < middleCharacters.length(); index++) {
                char character = middleCharacters.charAt(index);
                if (!nonStartStopCharacters.contains(character)) {
                    throw new InvalidArgumentException("Barcode data contains start/stop characters in the middle", String.valueOf(character));
                }
            }

            return data;
        } else {
            throw new InvalidArgumentException("Barcode too short", data);
        }
    }
}
