/*
 * Turns a seven-digit string into the eleven segments of an EAN-8 symbol: a normal guard, four
 * left digits from table 0, the center guard, three right digits and the check digit from table 2,
 * and a closing guard. Digit values come from the input's bytes, and the check digit comes from a
 * static method that Encoder.encode picks and passes in by reflection.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EAN8Encoder extends LinearEncoder {

    /**
     * The only accepted form is exactly seven digits; LinearEncoder.validate checks both this
     * pattern and the length 7 before encode runs.
     */
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^\\d{7}$", 7);
    }};

    public EAN8Encoder() {
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10), CHARSET);
    }

    @Override
    public BarcodeModel encode(String input, Method validate) {
        byte[] data = new byte[0];
        try {
            data = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException ex) {
            System.out.println(ex.getMessage());
        }


        for (int i = 0; i < data.length; i++) {
            // Maps each character byte to its digit value, so '7' becomes 7, which then indexes
            // the digit tables.
            data[i] = (byte) Character.getNumericValue((char) data[i]);
        }


        String checkdigit = null;
        Segment[] segs = new Segment[11];
        segs[0] = FamilyEanAndUpc.NormalGuardBarPattern;
        for (int i = 0; i < 4; i++) {
            segs[i + 1] = FamilyEanAndUpc.GetDataSegment((byte) 0, data[i]);
        }


        segs[5] = FamilyEanAndUpc.CenterGuardBarPattern;


        for (int i = 4; i < 7; i++) {
            segs[i + 2] = FamilyEanAndUpc.GetDataSegment((byte) 2, data[i]);
        }

        try {
            // The method is static, hence the null target; only the first character of the string
            // it returns is encoded.
            checkdigit = (String) validate.invoke(null, new Object[]{input});
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Check digit could not be computed for input: " + input, e);
        }

        segs[9] = FamilyEanAndUpc.GetDataSegment((byte) 2, (byte) Character.getNumericValue(checkdigit.toCharArray()[0]));
        segs[10] = FamilyEanAndUpc.NormalGuardBarPattern;


        return new LinearBarcodeModel(BarcodeType.EAN8, Arrays.asList(segs), input, checkdigit);
    }
}
