/*
 * Builds an EAN-13 symbol from twelve digits: the first digit gets no bars of its own but chooses,
 * for each left digit, whether table 0 or table 1 encodes it. The other digits fill six left and
 * five right slots, followed by a check digit from the reflected static method and a closing
 * guard, fifteen segments in all.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Ean13Encoder extends LinearEncoder {

    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^\\d{12}$", 12);
    }};

    public Ean13Encoder() {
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
            data[i] = (byte) Character.getNumericValue((char) data[i]);
        }

        Segment[] segs = new Segment[15];
        segs[0] = FamilyEanAndUpc.NormalGuardBarPattern;
        // data[0] is a digit from 0 to 9, so it indexes the ten-entry selection table; bits 5 down
        // to 0 of that entry drive left digits 1 to 6.
        byte parityDigits = FamilyEanAndUpc.TableSelectionEAN[data[0]];

        for (int i = 1; i < 7; i++) {
            // Digit i reads bit 6-i: a clear bit picks table 0 and a set bit picks table 1; for
            // example an entry of 0 puts all six left digits in table 0.
            if ((parityDigits & (1 << (6 - i))) == 0) {
                segs[i] = FamilyEanAndUpc.GetDataSegment((byte) 0, data[i]);
            } else {
                segs[i] = FamilyEanAndUpc.GetDataSegment((byte) 1, data[i]);
            }
        }

        segs[7] = FamilyEanAndUpc.CenterGuardBarPattern;


        for (int i = 7; i < 12; i++) {
            // Right digits 7 to 11 shift one slot up to segments 8 to 12 because segment 7 holds
            // the center guard.
            segs[i + 1] = FamilyEanAndUpc.GetDataSegment((byte) 2, data[i]);
        }

        String checkdigit = "";
        try {
            checkdigit = (String) validate.invoke(null, new Object[]{input});
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "Error occurred in Ean13 encoder.", ex);
            // Any failure of the check-digit call is logged and rethrown, so no model is returned
            // without a check digit.
            throw new IllegalStateException("Check digit could not be computed for EAN-13 input.", ex);
        }


        segs[13] = FamilyEanAndUpc.GetDataSegment((byte) 2, (byte) Character.getNumericValue(checkdigit.toCharArray()[0]));
        segs[14] = FamilyEanAndUpc.NormalGuardBarPattern;
        return new LinearBarcodeModel(BarcodeType.EAN13, Arrays.asList(segs), input, checkdigit);
    }
}
