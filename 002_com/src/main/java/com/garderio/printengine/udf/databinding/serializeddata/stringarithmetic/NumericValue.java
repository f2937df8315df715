package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a number as ranks of a positional system built from a base sequence, with the least
 * significant rank at index 0. After add or subtract, ranks may be out of range or negative.
 * normalize() carries them back before comparing or printing.
 */
class NumericValue {

    private final String baseSequence;
    private final boolean hasZero;
    private final int notationBase;
    private final List<Integer> value;
    private boolean isNormalized;

    public NumericValue(String value, String baseSequence) {
        if (!StringMath.isValidBase(baseSequence))
            throw new InvalidBaseSequenceException(baseSequence);

        if (!StringMath.isValidValueAgainstBase(value, baseSequence))
            throw new InvalidArgumentException(value, baseSequence);

        this.baseSequence = baseSequence;
        //If base sequence has zero
        hasZero = baseSequence.charAt(0) == '0' && baseSequence.length() > 1;

        //Notation base shows how much symbols we have in base sequence
        notationBase = baseSequence.length() + (hasZero ? 0 : 1);

        //Convert string value to numeric value table with notation with base = notationBase
        this.value = new ArrayList<Integer>(value.length());
        // Reading from the end of the string puts the least significant symbol first, e.g. "AZ"
        // becomes [26, 1].
        for (int i = value.length() - 1; i >= 0; i--) {
            //If we do not have zero, then rank value should start with 1, not from 0
            int rankValue = baseSequence.indexOf(value.charAt(i)) + (hasZero ? 0 : 1);
            this.value.add(rankValue);
        }

        isNormalized = false;
    }

    public NumericValue(NumericValue numericValue) {
        baseSequence = numericValue.baseSequence;
        hasZero = numericValue.hasZero;
        notationBase = numericValue.notationBase;
        isNormalized = numericValue.isNormalized;
        // A new list, so arithmetic on the copy leaves the source unchanged.
        value = new ArrayList<Integer>(numericValue.value);
    }

    /**
     * Compares two NumericValue instances
     *
     * @param firstValue  first NumericValue to compare
     * @param secondValue second NumericValue to compare
     * @return Returns value < 0 if firstValue is less than secondValue;
     * Value == 0 is firstValue == secondValue or value > 0 if firstValue is more than secondValue
     */
    public static int compare(NumericValue firstValue, NumericValue secondValue) {
        //Normalize both values
        firstValue.normalize();
        // Normalization and the zero padding below change both arguments in place.
        secondValue.normalize();

        //If we have empty value, insert zero there
        if (firstValue.value.size() == 0)
            firstValue.value.add(0);
        if (secondValue.value.size() == 0)
            secondValue.value.add(0);

        //First is negative, second is positive
        if (firstValue.value.get(firstValue.value.size() - 1) < 0
                && secondValue.value.get(secondValue.value.size() - 1) >= 0)
            return -1;

        //First is positive, second is negative
        if (firstValue.value.get(firstValue.value.size() - 1) >= 0
                && secondValue.value.get(secondValue.value.size() - 1) < 0)
            return 1;

        //Compare ranks in numeric value
        if (firstValue.value.size() < secondValue.value.size()) {
            return -1;
        } else if (firstValue.value.size() > secondValue.value.size()) {
            return 1;
        } else {
            // With equal rank counts, the first differing rank from the top decides. The raw
            // difference is returned, not just -1 or 1.
            for (int i = firstValue.value.size() - 1; i >= 0; i--) {
                int difference = firstValue.value.get(i) - secondValue.value.get(i);
                if (difference != 0)
                    return difference;
            }
        }

        //Values are equals
        return 0;
    }

    /**
     * Removes redundant zeroes from value
     */
    private void trimZeroes() {
        while (value.size() > 0 && value.get(value.size() - 1) == 0) value.remove(value.size() - 1);
    }

    /**
     * Places each rank in suitable boundaries (0 <= rank < notationBase);
     */
    private void normalize() {
        // Every add and subtract clears this flag, so a stale normalized form is never reused.
        if (isNormalized) return;

        //Notation base shows how much symbols we have in base sequence
        int notationBase = this.notationBase - (hasZero ? 0 : 1);

        //If value is empty, that might look not good
        if (value.size() == 0) {
            // An empty value in a base with zero is the value zero. Without zero it stays empty,
            // which getStringValue reports as negative.
            if (hasZero)
                value.add(0);
            return;
        }

        //Delete zeroes on most significant ranks, because they are redundant
        trimZeroes();

        //Loop through each rank.
        //In this loop we are normalizing each rank separately and other possible ranks affected during normalization of "nearby" rank
        int i = 0, j;
        while (i < value.size()) {
            j = i + 1;

            //Bring current rank to suitable boundaries (if we do not have negative symbols, then it must be greater or equals to zero and less than notationBase)
            //Loop is needed in case of much un-normalized rank number
            while (true) {
                int rankValue = value.get(i);
                int notationBase2 = this.notationBase;
                // Only the top rank may stay negative, because it carries the sign of the whole
                // value.
                boolean isLastRank = j == value.size();
                if (StringMath.isNormalized(rankValue, notationBase2, hasZero, isLastRank))
                    break;

                //If current rank is greater than NB, then transfer couple of NB's into next rank (0(NB) = 1 * NB + 0) (e.g. rank = 2NB + 3, then NB -> NB, 2 -> NB + 2)
                while (value.get(i) >= this.notationBase) {
                    //If we need to create additional rank for higher rank number
                    if (j == value.size())
                        value.add(0);

                    // Whole multiples of the radix move up one rank. Decimal 23 leaves 3 and
                    // carries 2. With "A".."Z", 27 leaves 1 and carries 1, so "Z" + 1 gives "AA".
                    int numberOfNotationBase = value.get(i) / notationBase;
                    value.set(i, value.get(i) - numberOfNotationBase * notationBase);    //Delete needed number of notationBase
                    value.set(j, value.get(j) + numberOfNotationBase);                    //Add next rank
                }

                //If we have negative rank (non-first), we need to transfer NB into it from the next rank (0(NB) = 2 * (-1) + 1 * NB (e.g. rank = -3, NB -> NB - 2, 1 -> 1 + 1)
                if (value.get(i) < 0) {
                    //If this is last rank and it's still negative - there is something really strange or and error during normalization
                    if (j == value.size())
                        break;

                    // Borrows the fewest radix units that make the rank non-negative. Decimal -3
                    // borrows 1, becoming 7 with -1 taken from the next rank. -10 also borrows 1,
                    // becoming 0.
                    int numberOfNotationBase = -value.get(i) / notationBase;
                    if (value.get(i) % notationBase < 0)
                        numberOfNotationBase++;
                    value.set(i, value.get(i) + numberOfNotationBase * notationBase);    //Delete needed number of notationBase
                    value.set(j, value.get(j) - numberOfNotationBase);                    //Add next rank
                }

                //If we do not have zero symbol and current rank is zero after operations above, we need to transfer one NB from higher rank into current
                if (!hasZero && value.get(i) == 0) {
                    // Without a zero symbol, a top rank of zero adds nothing, so it is dropped
                    // rather than borrowed into.
                    if (j == value.size()) {
                        //There is no more ranks, so just remove zero
                        value.remove(i);
                        break;
                    }

                    if (i + 2 == value.size() && value.get(j) == 0) {
                        //There two top zero ranks - remove them both
                        value.remove(i);
                        value.remove(i);
                        break;
                    }

                    // Borrows one unit from the next rank. With "A".."Z", ranks [0, 2] become [26,
                    // 1], i.e. "AZ".
                    value.set(i, value.get(i) + notationBase);
                    value.set(j, value.get(j) - 1);
                }
            }

            // Carries and borrows only touch higher ranks, so the ranks already visited stay
            // normalized.
            i = j;
        }

        //Special case for a single-symbol base sequence when number is negative: collapse all ranks into one and normalize again
        if (notationBase == 1 && value.size() > 0 && value.get(value.size() - 1) < 0) {
            // With radix 1 every rank weighs 1, so the value is the sum of its ranks. isNormalized
            // is still false, so the recursive call runs.
            int realValue = 0;
            for (Integer digit : value)
                realValue += digit;

            value.clear();
            value.add(realValue);

            normalize();
        }

        //We might bring to zero some ranks above, so delete them again
        trimZeroes();
        while (value.size() > 0 && value.get(value.size() - 1) == 0) value.remove(value.size() - 1);

        isNormalized = true;
    }

    /**
     * Adds some number to current value
     *
     * @param number number to be added
     */
    public void add(int number) {
        // Only the least significant rank changes, and carrying waits for normalize(). An empty
        // value becomes one rank equal to number, which may be negative.
        if (value.size() == 0)
            value.add(number);
        else
            value.set(0, value.get(0) + number);

        isNormalized = false;
    }

    /**
     * Adds numericValue to current value
     *
     * @param numericValue NumericValue to be added
     */
    public void add(NumericValue numericValue) {
        // Ranks are combined by position without carrying, so both operands must come from the
        // same base sequence.
        for (int i = 0; i < numericValue.value.size(); i++) {
            if (i >= value.size())
                value.add(0);

            value.set(i, value.get(i) + numericValue.value.get(i));
        }

        isNormalized = false;
    }

    /**
     * Substracts numericValue from current value
     *
     * @param numericValue NumericValue to be substracted
     */
    public void subtract(NumericValue numericValue) {
        for (int i = 0; i < numericValue.value.size(); i++) {
            if (i >= value.size())
                value.add(0);

            // Ranks may go negative here; normalize() borrows them back.
            value.set(i, value.get(i) - numericValue.value.get(i));
        }

        isNormalized = false;
    }

    /**
     * Trims numeric value to given range
     *
     * @param minValue first value of range
     * @param maxValue last value of range
     * @return The number of "rotations" of the specified interval, used to adjust the specified number
     */
    public int trimToRange(NumericValue minValue, NumericValue maxValue) {
        // compare normalizes minValue and maxValue as a side effect.
        if (compare(minValue, maxValue) > 0)
            throw new IllegalArgumentException("maxValue is less than minValue");

        int numberOfSeries = 0;

        //Length of the range is maxValue - minValue + 1
        NumericValue difference = new NumericValue(maxValue);
        // The range length is max - min + 1; decimal 5..9 has length 5.
        difference.subtract(minValue);
        difference.add(1);

        // Each pass shifts the value by one range length and counts one wrap. For decimal range
        // 0..9, 23 becomes 13, then 3, and 2 is returned. The loop runs once per wrap.
        while (compare(this, minValue) < 0) {
            this.add(difference);
            numberOfSeries++;
        }

        while (compare(this, maxValue) > 0) {
            this.subtract(difference);
            numberOfSeries++;
        }

        return numberOfSeries;
    }

    /**
     * Get current numeric value in string format
     *
     * @return the numeric value as a string
     */
    public String getStringValue() {
        normalize();

        // Without a zero symbol an empty value is zero, which has no symbol to print.
        if (!hasZero && value.size() == 0)  //Special case wher we get negaive value from zero
            throw new NegativeResultException();

        // With a zero symbol an empty value is zero, printed as that symbol.
        if (hasZero && value.size() == 0)
            return baseSequence.substring(0, 1);

        // A negative top rank means the whole value is below zero.
        if (value.size() > 0 && value.get(value.size() - 1) < 0)
            throw new NegativeResultException();

        StringBuilder sb = new StringBuilder();
        for (int i = value.size() - 1; i >= 0; i--) {
            //If we do not have zero, decrease current rank value
            int rankValue = value.get(i) - (hasZero ? 0 : 1);

            sb.append(baseSequence.charAt(rankValue));
        }

        return sb.toString();
    }
}
