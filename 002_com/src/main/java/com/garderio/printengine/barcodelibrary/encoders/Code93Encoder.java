/*
 * Builds a Code 93 bar model. The input is upper-cased, one or two check characters are computed
 * through a reflected method, and EncodeSegments places one data segment per character between a
 * start guard and a stop guard. Patterns come from masksTable, indexed by position in
 * CheckDigitAlgorithmCollection.MOD47Chars. Code93FullAsciiEncoder also calls EncodeSegments, and
 * its shift characters use the last four positions of MOD47Chars.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Code93Encoder extends LinearEncoder
{
    /**
     * Holds 47 entries, one per MOD47Chars position. Positions 0 to 42 follow the MOD43Chars
     * order, and 43 to 46 belong to the four control characters.
     */
    private static final int[] masksTable = new int[]
            {
                    276,
                    328, 324, 322, 296, 292, 290, 336, 274, 266,
                    424, 420, 418, 404, 402, 394, 360, 356, 354, 308, 282, 344, 332,
                    326, 300, 278, 436, 434, 428, 422, 406, 410, 364, 358,
                    310, 314, 302, 468, 466, 458, 366, 374, 430, 294,
                    474, 470, 306
            };

    public static final Segment StartGuard = new Segment(SegmentType.Guard, (byte) 9, 350);
    public static final Segment StopGuard = new Segment(SegmentType.Guard, (byte) 10, 701);

    public static Map<String, Integer> CHARSET = new HashMap<String, Integer>()
    {
        {
            put("^[0-9A-Za-z\\-. $/+%]+$", null);
        }
    };

    public Code93Encoder()
    {
        // Defaults to the two-character BIMOD47 check; MOD47 alone is the only other permitted
        // algorithm.
        super(CheckDigitAlgorithm.BIMOD47, Arrays.asList(CheckDigitAlgorithm.BIMOD47, CheckDigitAlgorithm.MOD47), CHARSET);
    }

    @Override
    public BarcodeModel encode(String data, Method checkDigitCalculator)
    {
        data = data.toUpperCase();

        String checkDigit = "";

        if (checkDigitCalculator != null)
        {
            try
            {
                // Bimod47 on "A" works in two passes. The first pass weights 'A' (10) by 1 and
                // gives 'A'. The second pass, over "AA" from the right, computes 10×1 + 10×2 = 30,
                // which is 'U', so "AU" is appended.
                checkDigit = (String)checkDigitCalculator.invoke(null, data);
            }
            catch (Exception e)
            {
                Log.e(getClass().getName(), "", e);
            }
        }

        List<Segment> segments = EncodeSegments(data + checkDigit);

        return new LinearBarcodeModel(BarcodeType.Code93, segments, data, checkDigit);
    }

    public static List<Segment> EncodeSegments(String data)
    {
        List<Segment> segments = new ArrayList<>();

        segments.add(StartGuard);

        for (char c : data.toCharArray())
        {
            // Check characters can be any of the 47, including the control characters, so every
            // one of them resolves here. Any other character yields -1 and an out-of-range index.
            int index = CheckDigitAlgorithmCollection.MOD47Chars.indexOf(c);

            segments.add(new Segment(SegmentType.Data, (byte) 9, masksTable[index]));
        }

        segments.add(StopGuard);

        return segments;
    }

}
