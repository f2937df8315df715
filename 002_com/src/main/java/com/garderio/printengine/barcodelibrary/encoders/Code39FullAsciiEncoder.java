package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Code39FullAsciiEncoder extends LinearEncoder
{
    private static final Map<String, Integer> _charset = new HashMap<String, Integer>()
    {
        {
            put("", null);
        }
    };

    private static final String[] ASCII = ""
                    .split("");

    public Code39FullAsciiEncoder()
    {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None, CheckDigitAlgorithm.MOD43), _charset);
    }

    @Override
    public BarcodeModel encode(String data, Method checkDigitCalculator)
    {
        StringBuilder sb = new StringBuilder();

        for (char c : data.toCharArray())
        {
            sb.append(ASCII[c]);
        }

        String encoded = sb.toString();

        String checkDigit = "";

        if (checkDigitCalculator != null)
        {
            try
            {
                checkDigit = (String)checkDigitCalculator.invoke(null, encoded);
                encoded += checkDigit;
            }
            catch (Exception e)
            {
                Log.e(getClass().getName(), "", e);
            }
        }

        List<Segment> segments = Code39Encoder.CreateSegments(encoded);

        return new LinearBarcodeModel(BarcodeType.Code39FullASCII, segments, Extensions.RemoveEscapeSequences(data), checkDigit);
    }

}
