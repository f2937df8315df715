/*
 * Builds a Code 39 bar model. The input is upper-cased, an optional check character is computed
 * through a reflected method, and CreateSegments turns text plus check character into a guard, one
 * data segment per character and a closing guard. Each character's pattern is picked from
 * _widesTable by its position in CheckDigitAlgorithmCollection.MOD43Chars. Code39FullAsciiEncoder
 * reuses CreateSegments for its expanded text.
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

public class Code39Encoder extends LinearEncoder
{
    /**
     * Indexed by a character's position in MOD43Chars (0 to 42), with entry 43 used only for the
     * guard. For example, 'A' sits at position 10 and selects 530.
     */
    private static final int[] _widesTable = new int[]
            {
                    104, 578, 194, 704, 98, 608, 224, 74, 584, 200,  //0-9
                    530, 146, 656, 50, 560, 176, 26, 536, 152, 56,   //10 - 19
                    518, 134, 644, 38, 548, 164, 14, 524, 140, 44,   //20 - 29
                    770, 386, 896, 290, 800, 416, 266, 776, 392, 336,//30 - 39
                    324, 276, 84,                                    //40 - 42
                    296                                              //guard
            };

    private static final Segment guard = new Segment(SegmentType.Guard, (byte) 10, 682, _widesTable[43]);

    private static final Map<String, Integer> _charset = new HashMap<String, Integer>()
    {
        {
            // A single pattern that accepts letters of either case, because encode upper-cases
            // before lookup. An empty string does not match, since the class requires at least one
            // character.
            put("^[0-9A-Za-z\\-. $/+%]+$", null);
        }
    };

    public Code39Encoder()
    {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None, CheckDigitAlgorithm.MOD43), _charset);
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
                // The method is invoked with a null target, so it must be static, as Mod43 is. For
                // "AB", Mod43 sums 10 and 11 to 21 and returns 'L'. On failure the error is logged
                // and checkDigit stays empty, so the bars carry no check character.
                checkDigit = (String)checkDigitCalculator.invoke(null, data);
            }
            catch (Exception e)
            {
                Log.e(getClass().getName(), "", e);
            }
        }

        List<Segment> segments = CreateSegments(data + checkDigit);

        return new LinearBarcodeModel(BarcodeType.Code39, segments, data, checkDigit);
    }

    public static List<Segment> CreateSegments(String data)
    {
        List<Segment> segments = new ArrayList<>();

        segments.add(guard);

        for (char c : data.toCharArray())
        {
            // A character outside MOD43Chars gives -1 and an out-of-range table index. Callers
            // must therefore pass only upper-case Code 39 characters.
            int index = CheckDigitAlgorithmCollection.MOD43Chars.indexOf(c);
            segments.add(new Segment(SegmentType.Data, (byte) 10, 682, _widesTable[index]));
        }

        segments.add(guard);

        return segments;
    }
}
