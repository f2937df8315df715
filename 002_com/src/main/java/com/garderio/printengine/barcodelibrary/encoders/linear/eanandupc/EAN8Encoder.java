/*
 * Builds the EAN-8 bar pattern model for a seven-digit value. The digits become 0–9 table indexes:
 * the first four are drawn from table A and the last three from table C, set between the start,
 * center and stop guards. The check digit comes from the reflected check digit method and is
 * appended as one more table C digit before the stop guard. The constructor gives the base encoder
 * a pattern that accepts exactly seven digits, paired with 7, and passes MOD10 as the first
 * argument and as the only list entry.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EAN-8 encoder
 */
public class EAN8Encoder extends LinearEncoder {
    /**
     * Maps each accepted input pattern to its digit count; the one entry takes exactly seven
     * digits, without the check digit.
     */
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^\\d{7}$", 7);
    }};

    public EAN8Encoder() {
        super(CheckDigitAlgorithm.MOD10, List.of(CheckDigitAlgorithm.MOD10), CHARSET);
    }

    @Override
    @SuppressWarnings("Duplicates")
    public BarcodeModel encode(String value, Method checkDigitMethod) {
        byte[] dataB;
        try {
            dataB = Extensions.GetBytesForString(value);
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), "Unsupported encoding", e);
            throw new IllegalArgumentException("Unsupported encoding", e);
        }

        // Replaces each byte with the numeric value of the character it casts to, so '4' becomes 4
        // and the array can index the digit tables.
        for (int i = 0; i < dataB.length; i++) {
            dataB[i] = (byte) Character.getNumericValue((char) dataB[i]);
        }

        // Segments list must contain: start guard + 4 * data A + center guard + 3 * data C + check digit + stop guard
        int segmentCount = 1 + 4 + 1 + 3 + 1 + 1;
        Segment[] patterns = new Segment[segmentCount];
        int segmentIndex = 0;

        patterns[segmentIndex++] = FamilyEanAndUpc.NormalGuardBarPattern;

        // Slots 1 to 4 hold input digits 0 to 3 from table A; the slot index runs one ahead of the
        // digit index because of the start guard.
        for (; segmentIndex < 5; segmentIndex++) {
            patterns[segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte) 0, dataB[segmentIndex - 1]);
        }

        patterns[segmentIndex++] = FamilyEanAndUpc.CenterGuardBarPattern;

        // Slots 6 to 8 take digits 4 to 6 from table C, with the offset now two after the start
        // and center guards; stopping at segmentCount - 2 = 9 leaves the check digit and stop
        // guard slots.
        for (; segmentIndex < segmentCount - 2; segmentIndex++) {
            patterns[segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte) 2, dataB[segmentIndex - 2]);
        }

        String checkDigitValue = null;
        try {
            // Invoked as a static method on the raw seven digits. Reflection failures are logged
            // and rethrown with their cause.
            checkDigitValue = (String) checkDigitMethod.invoke(null, value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(getClass().getName(), "Error invoking check digit algorithm", e);
            throw new IllegalStateException("Check digit could not be computed for EAN-8 input.", e);
        }
        // Only the first character of the returned string is drawn, as a table C digit in slot 9.
        if (checkDigitValue != null) {
            patterns[segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte) 2, (byte) Character.getNumericValue(checkDigitValue.toCharArray()[0]));
        }

        // The pre-increment moves from the check digit slot 9 to the last slot, 10.
        patterns[++segmentIndex] = FamilyEanAndUpc.NormalGuardBarPattern;

        return new LinearBarcodeModel(BarcodeType.EAN8, Arrays.asList(patterns), value, checkDigitValue);
    }
}
