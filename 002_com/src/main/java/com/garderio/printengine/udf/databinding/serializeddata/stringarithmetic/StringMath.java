package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.udf.enumerations.BaseSequenceType;

import java.util.ArrayList;

/**
 * Static helpers for values written with a base sequence of symbols. Each call parses its strings
 * afresh into NumericValue instances.
 */
public class StringMath {
    private static final String LOGGER_TAG = "StringMath";

    /**
     * Trims string value to base sequece
     *
     * @param string Raw value to bo trimmed
     * @return String with only baseSeuence symbols
     */
    public static String trimToBaseSequence(String string) {
        // Keeps the first occurrence of each character, in order, e.g. "ABAC" gives "ABC". No
        // other character is removed.
        StringBuilder sb = new StringBuilder();

        ArrayList<Character> characters = new ArrayList<Character>();
        for (char character : string.toCharArray()) {
            if (!characters.contains(character))
                characters.add(character);
        }

        for (char character : characters)
            sb.append(character);

        return sb.toString();
    }

    /**
     * Checks if rank value is normalized (it must not be negative or greater than NB)
     *
     * @param value         value to check
     * @param notationBase  notationBase
     * @param hasZero       If ank value can be zero
     * @param isLastElement Is this the last rank
     * @return Returns true if rank yalue is normalized
     */
    public static boolean isNormalized(int value, int notationBase, boolean hasZero, boolean isLastElement) {
        // Callers pass the internal notationBase, which without zero is length + 1. So a rank
        // equal to the length, such as 26 for "Z", passes.
        if (value >= notationBase)
            return false;

        // The top rank may be negative because it holds the sign.
        if (!isLastElement && value < 0)
            return false;

        if (!hasZero && value == 0)
            return false;

        return true;
    }

    /**
     * Increments named value to given increment
     *
     * @param value        Value to be incremented
     * @param increment    Increment by
     * @param baseSequence Base sequence (symbols, which possibly can exist in the result) for desired numeric system
     * @return Incremented value
     */
    public static StringMathResult increment(String value, int increment, String baseSequence) {
        StringMathResult result = new StringMathResult();

        // Throws on an invalid base or foreign symbols. A result below zero throws
        // NegativeResultException from getStringValue. overflow is always 0 here.
        NumericValue nv = new NumericValue(value, baseSequence);
        nv.add(increment);
        result.result = nv.getStringValue();
        result.overflow = 0;

        return result;
    }

    /**
     * Increments named value to given increment and constrains result within given range
     *
     * @param value        Value to be incremented
     * @param increment    Increment by
     * @param minValue     The minimum value that result can have. If result less than minValue than back to maxValue
     * @param maxValue     The maximum value that result can have. If result greater than maxValue than better use minValue
     * @param baseSequence Base sequence (symbols, which possibly can exist in the result) for desired numeric system
     * @return Incremented value
     */
    public static StringMathResult increment(String value, int increment, String minValue, String maxValue, String baseSequence) {
        StringMathResult result = new StringMathResult();
        // A zero increment returns value as given, without parsing it or checking it against the
        // base or the range.
        if (increment == 0) {
            result.result = value;
            result.overflow = 0;
            return result;
        }

        NumericValue nvalue = new NumericValue(value, baseSequence);
        NumericValue nminValue = new NumericValue(minValue, baseSequence);
        NumericValue nmaxValue = new NumericValue(maxValue, baseSequence);

        nvalue.add(increment);

        // overflow is the number of range lengths added or subtracted to bring the result inside
        // min..max.
        int numberOfSeries = nvalue.trimToRange(nminValue, nmaxValue);

        result.result = nvalue.getStringValue();
        result.overflow = numberOfSeries;

        return result;
    }

    /**
     * Checks whether baseSequence is valid
     *
     * @param baseSequence Base sequence (symbols, which possibly can exist in the result) for desired numeric system
     * @return Returns true if base sequence is valid (contains only unique symbols)
     */
    public static boolean isValidBase(String baseSequence) {
        // Rejects null and empty sequences.
        if (TextUtils.isEmpty(baseSequence))
            return false;

        //Check if any symbol is non-unique in base sequence
        for (int i = 0; i < baseSequence.length() - 1; i++) {
            for (int j = i + 1; j < baseSequence.length(); j++) {
                if (baseSequence.charAt(i) == baseSequence.charAt(j))
                    return false;
            }
        }

        return true;
    }

    /**
     * Checks if value contains only those symbols that defined in baseSequence
     *
     * @param value        Value that would be checked agains baseSequence
     * @param baseSequence Base sequence (symbols, which possibly can exist in the result) for desired numeric system
     * @return Returns true if value cas be correctly parsed by given baseSequence
     */
    public static boolean isValidValueAgainstBase(String value, String baseSequence) {
        // An invalid base throws rather than returning false.
        if (!isValidBase(baseSequence))
            throw new InvalidBaseSequenceException(baseSequence);

        if (value == null)
            throw new IllegalArgumentException("value cannot be null");

        // An empty value passes this check.
        for (char c : value.toCharArray()) {
            String valueChar = Character.toString(c);
            if (!baseSequence.contains(valueChar))
                return false;
        }

        return true;
    }

    /**
     * <= comparison of two numeric values
     *
     * @param leftValue    - NumericValue as a String with relation to baseSequence
     * @param rightValue   - NumericValue as a String with relation to baseSequence
     * @param baseSequence - String of symbols
     * @return left_Value <= right_Value
     */
    public static boolean lessOrEqualThan(String leftValue, String rightValue, String baseSequence) {
        NumericValue leftNv = new NumericValue(leftValue, baseSequence);
        NumericValue rightNv = new NumericValue(rightValue, baseSequence);


        int comparison = NumericValue.compare(leftNv, rightNv);
        if (comparison <= 0)
            return true;

        return false;
    }

    /**
     * < comparison of two numeric values
     *
     * @param leftValue    - NumericValue as a String with relation to baseSequence
     * @param rightValue   - NumericValue as a String with relation to baseSequence
     * @param baseSequence - String of symbols
     * @return left_Value < right_Value
     */
    public static boolean lessThan(String leftValue, String rightValue, String baseSequence) {
        NumericValue leftNv = new NumericValue(leftValue, baseSequence);
        NumericValue rightNv = new NumericValue(rightValue, baseSequence);

        int comparison = NumericValue.compare(leftNv, rightNv);
        if (comparison < 0)
            return true;

        return false;
    }

    /**
     * Check how many times we should increment startValue to reach to endValue with incrementStep.
     * In other words, how many rows of data in CDF would be generated with given variables (incrementBy, startValue, endValue).
     *
     * @param startValue   Start value
     * @param endValue     End value
     * @param incrementBy  Step value
     * @param baseSequence String of symbols
     * @param maxLimit     Upper bound for the number of steps, or null for no bound
     * @return Number of steps that rrequired to reach endValue from startValue in incrementBy step
     */
    public static int calculateNumberOfStepsFromStartToEndStep(String startValue, String endValue, int incrementBy, String baseSequence, Integer maxLimit) {
        //Just to be sure
        if (incrementBy <= 0)
            return 1;

        // Non-positive steps already returned 1 above, so the loop below always advances.
        NumericValue current, end;
        NumericValue value1 = new NumericValue(startValue, baseSequence);
        NumericValue value2 = new NumericValue(endValue, baseSequence);

        // Start and end may come in either order; the smaller one becomes the counter.
        if (NumericValue.compare(value2, value1) >= 0) {
            current = value1;
            end = value2;
        } else {
            current = value2;
            end = value1;
        }

        int stepToEndPos = 0;

        // Counts start, start + step, and so on, up to and including end. For 1 to 10 by 3 it
        // visits 1, 4, 7 and 10, returning 4. A non-null maxLimit caps the count.
        while (NumericValue.compare(current, end) <= 0 && (maxLimit == null || maxLimit > stepToEndPos)) {
            current.add(incrementBy);
            stepToEndPos++;
        }

        return stepToEndPos;
    }

    /**
     * Interprets BaseSequenceType and returns concrete string of symbols
     *
     * @param baseSequenceType Type of base sequence
     * @return Default sequence for each type. Returns empty string if there is no defalt values for type
     */
    public static String getBaseSequenceByType(BaseSequenceType baseSequenceType) {
        switch (baseSequenceType) {
            case Numeric:
                return "0123456789";    //Do not rename !!!
            case Alphabetic:
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";    //Do not rename !!!
            case AlphaNumeric:
                return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";    //Do not rename !!!
            case Hex:
                return "0123456789ABCDEF";    //Do not rename !!!
            case Octal:
                return "01234567";    //Do not rename !!!
            case Binary:
                return "01";    //Do not rename !!!
            // "" fails isValidBase, so these types cannot build a NumericValue without an explicit
            // sequence.
            case Custom:
                //no default baseSequence for custom base sequence
                return "";
            case Constant:
                return "";
            default:
                Log.e(LOGGER_TAG, "Unknown BaseSequenceType enum value.");
                throw new IllegalArgumentException("baseSequenceType is unknown BaseSequenceType enum value.");
        }
    }


    /**
     * result is the new value; overflow is the number of range wraps, or 0 when no range applies.
     */
    public static class StringMathResult {
        public String result;
        public int overflow;

        public StringMathResult() {
        }

        public StringMathResult(String result, int overflow) {
            this.result = result;
            this.overflow = overflow;
        }
    }
}
