package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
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
            put("^[\\x00-\\x7F]+$", null);
        }
    };

    private static final String[] ASCII = "%U,$A,$B,$C,$D,$E,$F,$G,$H,$I,$J,$K,$L,$M,$N,$O,$P,$Q,$R,$S,$T,$U,$V,$W,$X,$Y,$Z,%A,%B,%C,%D,%E, ,/A,/B,/C,/D,/E,/F,/G,/H,/I,/J,/K,/L,-,.,/O,0,1,2,3,4,5,6,7,8,9,/Z,%F,%G,%H,%I,%J,%V,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,%K,%L,%M,%N,%O,%W,+A,+B,+C,+D,+E,+F,+G,+H,+I,+J,+K,+L,+M,+N,+O,+P,+Q,+R,+S,+T,+U,+V,+W,+X,+Y,+Z,%P,%Q,%R,%S,%T"
                    .split(",");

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
                        ch = Character.toString('\u000B') + ch.toCharArray()[1]; // VT
                        break;
                    case '%':
                        ch = Character.toString('\u000C') + ch.toCharArray()[1]; // FF
                        break;
                    case '/':
                        ch = Character.toString('\r') + ch.toCharArray()[1]; // CR
                        break;
                    case '+':
                        ch = Character.toString('\u000E') + ch.toCharArray()[1]; // SO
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
