/*
 * Builds the UPC-A bar pattern model for an eleven-digit value: start guard, digit 0, digits 1 to
 * 5 from table A, center guard, digits 6 to 10 and the check digit from table C, then the stop
 * guard. Digit 0 and the check digit go through GetSegment, which gives them guard type and the
 * extra bit mask argument, like the guard patterns. The inner digits are plain data segments. The
 * check digit comes from the supplied static method applied to the input string.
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
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * UPC-A encoder
 */
public class UpcAEncoder extends LinearEncoder {
    /**
     * One pattern of exactly eleven digits, paired with its length.
     */
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^\\d{11}$", 11);
    }};

    public UpcAEncoder() {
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

        // Each byte becomes the numeric value of its character, so '3' becomes 3.
        for (int i = 0; i < dataB.length; i++) {
            dataB[i] = (byte) Character.getNumericValue((char) dataB[i]);
        }

        // Segments list must contain: start guard + first digit + 5 * data A + center guard + 5 * data C + check digit + stop guard
        int segmentCount = 1 + 1 + 5 + 1 + 5 + 1 + 1;
        Segment[] segments = new Segment[segmentCount];
        int segmentIndex = 0;

        segments[segmentIndex++] = FamilyEanAndUpc.NormalGuardBarPattern;

        // Slot 1 draws digit 0 from table A as a guard-type segment.
        segments[segmentIndex++] = FamilyEanAndUpc.GetSegment((byte) 0, dataB[0]);

        // Slots 2 to 6 take digits 1 to 5; the index runs one ahead of the digit because of the
        // start guard.
        for (; segmentIndex < 7; segmentIndex++) {
            segments[segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte) 0, dataB[segmentIndex - 1]);
        }

        segments[segmentIndex++] = FamilyEanAndUpc.CenterGuardBarPattern;

        // Slots 8 to 12 take digits 6 to 10 from table C, with the offset now two after the center
        // guard. Stopping at 13 leaves room for the check digit and the stop guard.
        for (; segmentIndex < segmentCount - 2; segmentIndex++) {
            segments[segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte) 2, dataB[segmentIndex - 2]);
        }

        String checkDigitValue = "";
        try {
            checkDigitValue = (String) checkDigitMethod.invoke(null, value);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error invoking check digit algorithm", e);
            throw new IllegalStateException("Check digit could not be computed for UPC-A input.", e);
        }
        // The first character of the check digit fills slot 13 as a guard-type table C segment;
        // requireNonNull throws if the method returned null, so the code does not go on.
        segments[segmentIndex] = FamilyEanAndUpc.GetSegment(
                (byte) 2, (byte) Character.getNumericValue(Objects.requireNonNull(checkDigitValue).toCharArray()[0])
        );

        // The pre-increment puts the stop guard in the last slot, 14.
        segments[++segmentIndex] = FamilyEanAndUpc.NormalGuardBarPattern;

        return new LinearBarcodeModel(BarcodeType.UPCA, Arrays.asList(segments), value, checkDigitValue);
    }
}
