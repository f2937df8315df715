/*
 * Turns a string into one packed bit sequence. A reflective handle converts it to bytes. Each run
 * of up to MaxIndex bytes is folded into one number in base Base and written most-significant-bit
 * first, at a width taken from BitLengthArray. The chunks are then joined in order. Validate
 * separately searches Pattern with a regex supplied by the caller.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

import androidx.core.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Charset
{
    public String Pattern;
    public int Base;

    /**
     * Largest number of bytes folded into one chunk.
     */
    public int MaxIndex;

    /**
     * Entry n-1 gives the bit width of a chunk of n bytes, so it needs at least MaxIndex entries.
     */
    public int[] BitLengthArray;

    /**
     * Called on the input String with no arguments and must return a byte[].
     */
    public Method GetBytesHandle;

    public Charset (int base, int maxIndex, String pattern, int[] bitLenghtArray, Method getBytesHandle)
    {
        Base = base;
        MaxIndex = maxIndex;
        Pattern = pattern;
        BitLengthArray = bitLenghtArray;
        GetBytesHandle = getBytesHandle;
    }

    /**
     * Precondition: start < rawData.length, otherwise index stays 0 and BitLengthArray[-1] throws.
     * Returns the chunk's bits and the count of bytes consumed.
     */
    private Pair<BitSet, Integer> EncodationEquation(byte[] rawData, int start)
    {
        int val = 0;
        int index = 0;
        for (int i = 0; i < MaxIndex; i++)
        {
            if (rawData.length > start + i)
            {
                byte b = rawData[start + i];
                index++;
                // Example with Base 10, MaxIndex 3 and bytes {1,2}: val = 1 + 2*10 = 21, index =
                // 2.
                val = val + b * (int) Math.pow(Base, i);
            }
        }
        int bitLength = BitLengthArray[index-1];
        BitSet bits = new BitSet(bitLength);
        for (int i = 0; i < bitLength; i++)
        {
            // Bit i of val lands at position bitLength-1-i, so index 0 holds the highest bit.
            bits.set(bitLength - i - 1, (val & 1 << i) != 0);
        }

        return new Pair<>(bits, index);
    }

    // Compiles the given string as a regular expression and searches for it in Pattern
    public boolean Validate(String data)
    {
        return java.util.regex.Pattern.compile(data).matcher(Pattern).find();
    }

    public static BitSet CombineBits(List<BitSet> subBits)
    {
        int combinedLength = 0;
        for (BitSet bits : subBits)
        {
            // length() stops at the highest set bit, so clear high bits are not counted.
            combinedLength += bits.length();
        }

        BitSet mainSet = new BitSet(combinedLength);
        // Filling runs downward from the top, so the first set takes the highest indices while
        // each set keeps its own bit order.
        int currentIndex = combinedLength;
        for (BitSet bits : subBits)
        {
            for(int k = bits.length() - 1; k >= 0; k--){
                currentIndex--;
                mainSet.set(currentIndex, bits.get(k));
            }
        }

        return mainSet;
    }

    // Same as CombineBits, but copies each set over its given bit length so trailing false bits are kept.
    private static BitSet CombineBits(List<BitSet> subBits, List<Integer> bitLengths)
    {
        int combinedLength = 0;
        for (int length : bitLengths)
        {
            combinedLength += length;
        }

        BitSet mainSet = new BitSet(combinedLength);
        int currentIndex = combinedLength;
        for (int j = 0; j < subBits.size(); j++)
        {
            BitSet bits = subBits.get(j);
            for(int k = bitLengths.get(j) - 1; k >= 0; k--){
                currentIndex--;
                mainSet.set(currentIndex, bits.get(k));
            }
        }

        return mainSet;
    }

    public BitSet Encode(String rawData)
    {
        byte[] bytes = new byte[0];
        try
        {
            bytes = (byte[]) GetBytesHandle.invoke(rawData, null);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            // On failure the message is printed and bytes stays empty, so an empty BitSet is
            // returned.
            System.out.println(e.getMessage());
        }

        ArrayList<BitSet> subBits = new ArrayList<>();
        ArrayList<Integer> bitLengths = new ArrayList<>();

        int i = 0;
        while (i < bytes.length)
        {
            Pair<BitSet, Integer> pair = EncodationEquation(bytes, i);
            BitSet bits = pair.first;
            // Advances by the bytes actually consumed, from 1 to MaxIndex; the last chunk may be
            // shorter.
            i += pair.second;
            subBits.add(bits);
            // Records the chunk width so the overload keeps the chunk's zero bits.
            bitLengths.add(BitLengthArray[pair.second - 1]);
        }

        return CombineBits(subBits, bitLengths);
    }
}
