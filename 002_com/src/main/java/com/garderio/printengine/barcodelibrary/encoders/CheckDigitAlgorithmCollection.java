package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CheckDigitAlgorithmCollection
{
    private final static Map<CheckDigitAlgorithm, Method> _dictionary = new HashMap<>();
    public final static String MOD43Chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
    public final static String MOD47Chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%\u000B\u000C\r\u000E";

    static
    {
        try
        {
            _dictionary.put(CheckDigitAlgorithm.None, null);

            _dictionary.put(CheckDigitAlgorithm.MOD43, CheckDigitAlgorithmCollection.class.getMethod("Mod43", String.class));
            _dictionary.put(CheckDigitAlgorithm.MOD10, CheckDigitAlgorithmCollection.class.getMethod("Mod10", String.class));
            _dictionary.put(CheckDigitAlgorithm.MOD47, CheckDigitAlgorithmCollection.class.getMethod("Mod47", String.class));
            _dictionary.put(CheckDigitAlgorithm.BIMOD47, CheckDigitAlgorithmCollection.class.getMethod("Bimod47", String.class));
            _dictionary.put(CheckDigitAlgorithm.MOD103, CheckDigitAlgorithmCollection.class.getMethod("Mod103", String.class));
        }
        catch (Exception e)
        {
            Log.e(CheckDigitAlgorithmCollection.class.getName(), "", e);
        }
    }

    public static Method Get(CheckDigitAlgorithm algorithmType)
    {
        return _dictionary.get(algorithmType);
    }

    public static String Mod43(String data)
    {
        data = data.toUpperCase();

        int sum = 0;

        for (char c : data.toCharArray())
        {
            int value = MOD43Chars.indexOf(c);
            if (value < 0)
            {
                throw new InvalidArgumentException("Input character " + c + " is invalid.", "");
            }
            sum += value;
        }

        return String.valueOf(MOD43Chars.charAt(sum % 43));
    }

    public static String Mod47(String data)
    {
        return Mod47WithMaxWeight(data, 20);
    }

    public static String Mod47WithMaxWeight(String data, int mod)
    {
        data = data.toUpperCase();

        int weight = 1;
        int sum = 0;

        for (int index = data.length() - 1; index >= 0; index--)
        {
            int value = MOD47Chars.indexOf(data.toCharArray()[index]);
            if (value < 0)
            {
                throw new InvalidArgumentException("Input is invaid", data);
            }
            sum += value * weight;
            if (++weight > mod) weight = 1;
        }

        return String.valueOf(MOD47Chars.charAt(sum % 47));
    }

    public static String Bimod47(String data)
    {
        String mod1 = Mod47WithMaxWeight(data, 20);
        String mod2 = Mod47WithMaxWeight(data + mod1, 15);
        return mod1 + mod2;
    }

    public static String Mod10(String data)
    {
        int weight = data.length() % 2 == 0 ? 1 : 3;
        int sum = 0;

        for (char c : data.toCharArray())
        {
            sum += Character.getNumericValue(c) * weight;
            weight ^= 2; // 1=3 || 3=1
        }

        return String.valueOf((10 - (sum % 10)) % 10);
    }

    public static String Mod103(String data)
    {
        int sum = data.toCharArray()[0];
        for (int i = 1; i < data.length(); i++)
        {
            int value = data.toCharArray()[i];
            sum += value * i;
        }

        return String.valueOf((char)(sum % 103));
    }
}
