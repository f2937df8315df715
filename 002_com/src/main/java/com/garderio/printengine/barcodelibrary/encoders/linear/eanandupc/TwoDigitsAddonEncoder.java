/*
 * Builds the two-digit add-on pattern: add-on start guard, first digit, delineator, second digit.
 * The value, read as a number, picks the tables by its remainder modulo 4: 0 gives A A, 1 gives A
 * B, 2 gives B A and 3 gives B B. No check digit is computed or stored, and the check digit method
 * argument is not used.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EAN-2/UPC-2 encoder
 */
public class TwoDigitsAddonEncoder extends LinearEncoder {
    private static final Map<String, Integer> CHARSET_MAP;

    static {
        CHARSET_MAP = new HashMap<>();
        CHARSET_MAP.put("^\\d{2}$", 2);
    }

    public TwoDigitsAddonEncoder() {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None), CHARSET_MAP);
    }

    @Override
    public BarcodeModel encode(String value, Method checkDigitMethod) {
        // Leading zeros do no harm here: "07" parses to 7.
        int numericValue = Integer.parseInt(value);

        char[] symbolCharArray = value.toCharArray();
        byte[] dataB = new byte[symbolCharArray.length];

        for (int i = 0; i < dataB.length; i++) {
            dataB[i] = (byte) Character.getNumericValue(symbolCharArray[i]);
        }

        ArrayList<Segment> segments = new ArrayList<>();

        segments.add(FamilyEanAndUpc.AddonGuardBar); // add-on start guard

        // Remainders 0 and 1 put the first digit in table A, and 2 and 3 put it in table B; for
        // example, 53 mod 4 is 1, so table A.
        byte parityValue = (numericValue % 4 == 0) || (numericValue % 4 == 1) ? (byte) 0 : 1;
        segments.add(FamilyEanAndUpc.GetDataSegment(parityValue, dataB[0]));
        segments.add(FamilyEanAndUpc.AddonDelineator);

        // Odd values put the second digit in table B; 53 is odd, so its second digit uses table B.
        parityValue = (numericValue % 2 == 0) ? (byte) 0 : 1;
        segments.add(FamilyEanAndUpc.GetDataSegment(parityValue, dataB[1]));

        return new LinearBarcodeModel(BarcodeType.Ext2, segments, value, null);
    }
}
