/*
 * Builds the five-digit add-on pattern: an add-on start guard, then the five digits with a
 * delineator between each pair, ten segments in all. A weighted checksum of the digits picks a
 * parity pattern that chooses table A or B for each digit. The checksum itself is not drawn, no
 * check digit is stored in the model, and the check digit method argument is not used.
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
 * EAN-5/UPC-5 encoder
 */
public class FiveDigitsAddonEncoder extends LinearEncoder {
    private final static Map<String, Integer> CHARSET_MAP;

    static {
        CHARSET_MAP = new HashMap<>();
        CHARSET_MAP.put("^\\d{5}$", 5);
    }

    public FiveDigitsAddonEncoder() {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None), CHARSET_MAP);
    }

    @Override
    public BarcodeModel encode(String value, Method checkDigitMethod) {
        char[] symbolCharArray = value.toCharArray();
        byte[] dataB = new byte[symbolCharArray.length];

        for (int i = 0; i < symbolCharArray.length; i++) {
            dataB[i] = (byte) Character.getNumericValue(symbolCharArray[i]);
        }

        // Add-on checksum selects the parity pattern
        int f1 = (dataB[0] + dataB[2] + dataB[4]) * 3 + (dataB[1] + dataB[3]) * 9;
        int mod10CheckDigit = f1 % 10;

        ArrayList<Segment> segments = new ArrayList<>();

        segments.add(FamilyEanAndUpc.AddonGuardBar); // add-on start guard

        int segmentIndex = 0;
        int dataIndex = 0;
        // segmentIndex steps by two, so the loop runs five times, once per digit, with dataIndex
        // going from 0 to 4.
        while (segmentIndex < 10) {
            if (segmentIndex != 0) {
                segments.add(FamilyEanAndUpc.AddonDelineator);
            }
            // Digit 0 tests bit 4 and digit 4 tests bit 0; a clear bit selects table A and a set
            // bit table B.
            byte parityValue = ((FamilyEanAndUpc.Verify5DigitAddon[mod10CheckDigit] & (1 << (4 - dataIndex))) == 0) ? (byte) 0 : 1;
            segments.add(FamilyEanAndUpc.GetDataSegment(parityValue, dataB[dataIndex]));
            segmentIndex += 2;
            dataIndex++;
        }

        return new LinearBarcodeModel(BarcodeType.Ext5, segments, value, null);
    }

}
