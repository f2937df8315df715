/*
 * Builds the EAN-13 bar pattern model for a twelve-digit value. The leading digit is not drawn;
 * instead it picks a parity pattern that chooses table A or B for each of the next six digits. The
 * remaining five digits and the check digit use table C, and guards bound and split the two
 * halves. The check digit comes from invoking the supplied static method on the original string,
 * and the model keeps both the value and that digit.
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
import java.util.Map;

/**
 * EAN-13 encoder
 */
public class Ean13Encoder extends LinearEncoder {
    /**
     * The single entry accepts exactly twelve digits, which is the value without its check digit.
     */
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^\\d{12}$", 12);
    }};

    public Ean13Encoder() {
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10), CHARSET);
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

        // Turns each character byte into its digit value, so '9' becomes 9, for use as a table
        // index.
        for (int i = 0; i < dataB.length; i++) {
            dataB[i] = (byte) Character.getNumericValue((char) dataB[i]);
        }

        // Segment list must contain: start guard + 6 * data + center guard + 5 * data + check digit + stop guard
        Segment[] patterns = new Segment[1 + 6 + 1 + 5 + 1 + 1];
        int patternIndex = 0;

        patterns[patternIndex++] = FamilyEanAndUpc.NormalGuardBarPattern;

        // The leading digit, 0 to 9, indexes the parity table and gets no segment of its own. The
        // 15 slots therefore hold digits 1 to 11, the check digit and three guards.
        byte tableSelectionrules = FamilyEanAndUpc.TableSelectionEAN[dataB[0]];
        for (int i = 1; i < 7; i++) {
            // Digit 1 tests bit 5 and digit 6 tests bit 0, so the pattern is read from its high
            // bit down.
            if ((tableSelectionrules & (1 << (6 - i))) == 0) {
                patterns[patternIndex++] = FamilyEanAndUpc.GetDataSegment((byte) 0, dataB[i]);
            } else {
                patterns[patternIndex++] = FamilyEanAndUpc.GetDataSegment((byte) 1, dataB[i]);
            }
        }

        patterns[patternIndex++] = FamilyEanAndUpc.CenterGuardBarPattern;

        // Digits 7 to 11 fill slots 8 to 12 from table C.
        for (int i = 7; i < 12; i++) {
            patterns[patternIndex++] = FamilyEanAndUpc.GetDataSegment((byte) 2, dataB[i]);
        }

        String checkDigitValue = "";
        try {
            // Called as a static method on the raw twelve digits. Any exception is logged and
            // rethrown with its cause.
            checkDigitValue = (String) checkDigitMethod.invoke(null, value);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error occurred in Ean13 encoder.", e);
            throw new IllegalStateException("Check digit could not be computed for EAN-13 input.", e);
        }
        // Only the first character of the returned string is used; the check digit fills slot 13,
        // leaving slot 14 for the stop guard.
        patterns[patternIndex++] = FamilyEanAndUpc.GetDataSegment((byte) 2, (byte) Character.getNumericValue(checkDigitValue.toCharArray()[0]));

        patterns[patternIndex] = FamilyEanAndUpc.NormalGuardBarPattern;

        return new LinearBarcodeModel(BarcodeType.EAN13, Arrays.asList(patterns), value, checkDigitValue);
    }
}
