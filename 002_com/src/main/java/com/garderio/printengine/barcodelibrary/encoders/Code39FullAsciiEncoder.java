/*
 * Encodes 7-bit ASCII text as Code 39. Each character is replaced by its one- or two-character
 * Code 39 form from the ASCII table, and an optional check character is computed over that
 * expanded text. Code39Encoder.CreateSegments then draws the result. The model keeps the input
 * with escape sequences removed by Extensions, not the expanded text.
 */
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

public class Code39FullAsciiEncoder extends LinearEncoder
{
    private static final Map<String, Integer> _charset = new HashMap<String, Integer>()
    {
        {
            put("^[\\x00-\\x7F]+$", null);
        }
    };

    /**
     * Indexed directly by character code 0 to 127; for example, 'a' (97) maps to "+A" and '0' maps
     * to "0". Every entry is built only from MOD43Chars characters, so CreateSegments finds each
     * one.
     */
    private static final String[] ASCII = "%U,$A,$B,$C,$D,$E,$F,$G,$H,$I,$J,$K,$L,$M,$N,$O,$P,$Q,$R,$S,$T,$U,$V,$W,$X,$Y,$Z,%A,%B,%C,%D,%E, ,/A,/B,/C,/D,/E,/F,/G,/H,/I,/J,/K,/L,-,.,/O,0,1,2,3,4,5,6,7,8,9,/Z,%F,%G,%H,%I,%J,%V,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,%K,%L,%M,%N,%O,%W,+A,+B,+C,+D,+E,+F,+G,+H,+I,+J,+K,+L,+M,+N,+O,+P,+Q,+R,+S,+T,+U,+V,+W,+X,+Y,+Z,%P,%Q,%R,%S,%T"
                    .split(",");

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
            // A character code above 127 would fall outside the table; the charset pattern limits
            // input to 0 to 127.
            sb.append(ASCII[c]);
        }

        String encoded = sb.toString();

        String checkDigit = "";

        if (checkDigitCalculator != null)
        {
            try
            {
                // The check character is computed over the expanded text, so 'a' is checked as
                // "+A" rather than as 'a'.
                checkDigit = (String)checkDigitCalculator.invoke(null, encoded);
                // Appended only when the invocation succeeded; on failure both the bars and the
                // model carry no check character.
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
