/*
 * Turns a string into a packed bit sequence. A reflective handle maps each character to a small
 * value, and the values are taken up to MaxIndex at a time and combined as one base-Base number.
 * Each group is written into a field whose width BitLengthArray gives for its value count, and the
 * fields are then joined. GetBytesHandle must be set before Encode runs.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

import androidx.core.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class Charset {
    public int Base;
    public Method GetBytesHandle;
    public int MaxIndex;
    public String Pattern;
    public int[] BitLengthArray;

    public Charset(int baseNum, int maxIndex, String pattern, int[] bitLengthArray, Method getBytesHandle) {
        this.Base = baseNum;
        this.MaxIndex = maxIndex;
        this.Pattern = pattern;
        this.BitLengthArray = bitLengthArray;
        this.GetBytesHandle = getBytesHandle;
    }

    // Packs up to MaxIndex values as base-Base digits into one bit group, most significant bit first.
    private Pair<BitSet, Integer> EncodationEquation(byte[] data, int index) {
        int x = 0;
        int digits = 0;

        for (int i = 0; i < MaxIndex; i++) {
            if (data.length > index + i) {
                byte c = data[index + i];
                digits++;
                // The first value is the lowest digit: base 11 values {2,3} give x = 2 + 3*11 =
                // 35, which is stored in BitLengthArray[1] bits.
                x += (c * (int) Math.pow(Base, i));
            }
        }

        // digits is at least one only when index lies inside data; Encode keeps it there, since an
        // index of -1 here would throw.
        int bitLength = BitLengthArray[digits - 1];
        BitSet bits = new BitSet(bitLength);

        // Bit i of x goes to position bitLength-1-i, so 35 in 7 bits sets positions 1, 5 and 6.
        // Only the low bitLength bits are read, so a negative byte still gives its low 8 bits.
        for (int i = 0; i < bitLength; i++) {
            int destPosition = bitLength - i - 1;
            boolean bit = (x & (1 << i)) != 0;
            bits.set(destPosition, bit);
        }

        return new Pair<>(bits, digits);
    }

    public static BitSet CombineBits(List<BitSet> bitSetList) {
        int length = 0;
        for (BitSet b : bitSetList) {
            length += b.length();
        }

        BitSet result = new BitSet(length);

        int pos = length;
        for (BitSet b : bitSetList) {
            // The first set fills the highest result positions: two 7-bit sets put the first at
            // 7-13 and the second at 0-6, each keeping its own order. length() stops at a set's
            // highest set bit.
            for (int i = b.length() - 1; i >= 0; i--) {
                pos -= 1;
                boolean bit = b.get(i);
                result.set(pos, bit);
            }
        }
        return result;
    }

    // Same packing as above, but each set contributes the given number of bits, so trailing
    // zero bits of a group are kept.
    private static BitSet CombineBits(List<BitSet> bitSetList, List<Integer> lengthList) {
        int length = 0;
        for (int n : lengthList) {
            length += n;
        }

        BitSet result = new BitSet(length);

        int pos = length;
        for (int k = 0; k < bitSetList.size(); k++) {
            BitSet b = bitSetList.get(k);
            for (int i = lengthList.get(k) - 1; i >= 0; i--) {
                pos -= 1;
                result.set(pos, b.get(i));
            }
        }
        return result;
    }

    public boolean Validate(String pattern) {
        // The argument is the regular expression and this charset's Pattern string is the text
        // searched; find succeeds on a match anywhere in it.
        java.util.regex.Pattern pattern2 = java.util.regex.Pattern.compile(pattern);
        java.util.regex.Matcher matcher = pattern2.matcher(Pattern);
        return matcher.find();
    }

    public BitSet Encode(String data) {
        byte[] bytes = new byte[0];
        try {
            Method m = GetBytesHandle;
            // A null receiver means the handle must be a static method taking one String. After
            // either caught exception, bytes stays empty and an empty BitSet is returned.
            bytes = (byte[]) m.invoke(null, data);
        } catch (IllegalAccessException ex) {
            System.out.println(ex.getMessage());
        } catch (InvocationTargetException ex) {
            System.out.println(ex.getMessage());
        }
        List<BitSet> bitSets = new ArrayList<BitSet>();
        List<Integer> bitLengths = new ArrayList<Integer>();
        for (int i = 0; i < bytes.length; ) {
            Pair<BitSet, Integer> tuple = EncodationEquation(bytes, i);
            BitSet segment = tuple.first;
            i += tuple.second;
            bitSets.add(segment);
            bitLengths.add(BitLengthArray[tuple.second - 1]);
        }

        return CombineBits(bitSets, bitLengths);
    }

}
