/*
 * Turns an 11-digit UPC-A string into a linear barcode model. Each character becomes its numeric
 * value and is mapped to a bar segment through the shared EAN/UPC helpers. A check digit computed
 * through the supplied reflective method becomes the last digit segment, and guard patterns frame
 * the whole sequence.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpcAEncoder extends LinearEncoder {
    /// <summary>
/// A dictionary containing the regular expression and the length of valid inputs.
/// </summary>
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        // The single accepted pattern is exactly eleven digits.
        put("^\\d{11}$", 11);
    }};

    public UpcAEncoder()
    {
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10), CHARSET);
    }

    @Override
    public BarcodeModel encode(String input, Method checkDigitMethod) {
        byte[] inputUtf8 = new byte[0];
        try {
            inputUtf8 = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
        }

        // Each ASCII digit byte is replaced by its numeric value, so '7' becomes 7; later steps
        // read positions 0 to 10, so this relies on eleven digits.
        for(int i = 0; i < inputUtf8.length; i++) {
            inputUtf8[i] = (byte)Character.getNumericValue((char)inputUtf8[i]);
        }

        // Fifteen slots hold the start guard, first digit, five left digits, centre guard, five
        // right digits, check digit and end guard.
        Segment[] segments =  new Segment[11+4];// for guard bars
        int segmentIndex = -1;
        segments[++segmentIndex] = FamilyEanAndUpc.NormalGuardBarPattern;
        segments[++segmentIndex] = FamilyEanAndUpc.GetSegment(SegmentType.Guard, (byte)0, inputUtf8[0], 0x1555);

        // Left-half digits 1 to 5 use encoding set 0, while right-half digits 6 to 10 below use
        // set 2.
        for(int symbolIndex = 1; symbolIndex < 6; symbolIndex++) {
            segments[++segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte)0, inputUtf8[symbolIndex]);
        }

        segments[++segmentIndex] = FamilyEanAndUpc.CenterGuardBarPattern;

        for(int symbolIndex = 6; symbolIndex < 11; symbolIndex++) {
            segments[++segmentIndex] = FamilyEanAndUpc.GetDataSegment((byte)2, inputUtf8[symbolIndex]);
        }

        String checkDigit = "";
        try
        {
            // The method is invoked statically with the original eleven digits and must return a
            // string whose first character is the check digit.
            checkDigit = (String)checkDigitMethod.invoke(null, input);
        }
        catch(Exception e)
        {
            Log.e(this.getClass().getName(), "", e);
        }

        segments[++segmentIndex] = FamilyEanAndUpc.GetSegment(SegmentType.Guard, (byte)2, (byte)Character.getNumericValue(checkDigit.toCharArray()[0]), 0x1555);
        segments[++segmentIndex] = FamilyEanAndUpc.NormalGuardBarPattern;


        // The human-readable text stays the eleven input digits, and the check digit is stored
        // separately.
        BarcodeModel model = new LinearBarcodeModel(BarcodeType.UPCA, Arrays.asList(segments), input, checkDigit);

        return model;
    }
}
