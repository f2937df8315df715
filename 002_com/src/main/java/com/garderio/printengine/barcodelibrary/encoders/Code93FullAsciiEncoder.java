package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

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

public class Code93FullAsciiEncoder extends LinearEncoder
{
    public static Map<String, Integer> CHARSET = new HashMap<String, Integer>()
    {
        {
            put("", null);
        }
    };

    private static final String[] ASCII = ""
                    .split("");

    public Code93FullAsciiEncoder()
    {
        super(CheckDigitAlgorithm.BIMOD47, Arrays.asList(CheckDigitAlgorithm.BIMOD47), CHARSET);
    }

    @Override
    public BarcodeModel encode(String data, Method checkDigitCalculator)
    {
        StringBuilder sb = new StringBuilder();

        for (char c : data.toCharArray())
        {
            String ch = ASCII[c];

            if (ch.length() == 2)
            {
                char start = ch.toCharArray()[0];

                switch (start)
                {
                    case '$':
                        ch = Character.toString((char)'\u000B') + ch.toCharArray()[1]; // VT
                        break;
                    case '%':
                        ch = Character.toString((char)'\u000C') + ch.toCharArray()[1]; // FF
                        break;
                    case '/':
                        ch = Character.toString((char)'\r') + ch.toCharArray()[1]; // CR
                        break;
                    case '+':
                        ch = Character.toString((char)'\u000E') + ch.toCharArray()[1]; // SO
                        break;
                }
            }

            sb.append(ch);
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

        List<Segment> segments = Code93Encoder.EncodeSegments(encoded);

        return new LinearBarcodeModel(BarcodeType.Code93FullASCII, segments, data, checkDigit);
    }
}
