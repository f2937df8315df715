/*
 * Tests StringMath, which counts on strings in a base given as a string of its symbols, and
 * CounterHelper, which steps linked SerializedCounters. The increment form that takes only a base
 * grows the string as needed and returns the new value in result. The form that also takes a start
 * and an end wraps inside that range and puts the carry in overflow. The last test chains two
 * counters and checks that a rollover of the first moves the second on, like an odometer.
 */
package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.garderio.printengine.udf.databinding.serializeddata.CounterHelper;
import com.garderio.printengine.udf.databinding.serializeddata.SerializedCounter;
import com.garderio.printengine.udf.enumerations.BaseSequenceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringMathTest {
    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Only the result field is kept; overflow is ignored for the unbounded form.
     */
    private static String plus(String value, int increment, String base) {
        return StringMath.increment(value, increment, base).result;
    }

    @Test
    public void numbersCarryAndBorrowAcrossRanks() {
        assertEquals("1000", plus("999", 1, DIGITS));
        // In base 16, F + 1 carries: 1EF becomes 1F0.
        assertEquals("1F0", plus("1EF", 1, "0123456789ABCDEF"));
        assertEquals("99", plus("100", -1, DIGITS));
        assertEquals("0", plus("1", -1, DIGITS));
        // Going below zero, here 3 - 4, throws instead of wrapping.
        assertThrows(NegativeResultException.class, () -> plus("3", -4, DIGITS));
    }

    @Test
    public void lettersRunLikeSpreadsheetColumns() {
        // A base without a zero symbol: Z is followed by AA, AZ by BA and ZZ by AAA.
        assertEquals("B", plus("A", 1, LETTERS));
        assertEquals("AA", plus("Z", 1, LETTERS));
        assertEquals("BA", plus("AZ", 1, LETTERS));
        assertEquals("AAA", plus("ZZ", 1, LETTERS));
        // Borrowing can shorten the string: AA - 1 gives Z, the reverse of Z + 1.
        assertEquals("Z", plus("AA", -1, LETTERS));
        // Z + 2 steps Z, then AA, then AB.
        assertEquals("AB", plus("Z", 2, LETTERS));
    }

    @Test
    public void boundedIncrementWrapsAndReportsTheCarry() {
        // 8 + 3 inside 0..9 runs 9, wraps to 0 with a carry, then reaches 1. The result is 1 with
        // overflow 1.
        StringMath.StringMathResult result = StringMath.increment("8", 3, "0", "9", DIGITS);
        assertEquals("1", result.result);
        assertEquals(1, result.overflow);

        // Past the end C, the value wraps to the start A and one carry is reported.
        result = StringMath.increment("C", 1, "A", "C", LETTERS);
        assertEquals("A", result.result);
        assertEquals(1, result.overflow);
        // From 1 to 10 by 3, the values are 1, 4, 7 and 10, four in all.
        assertEquals(4, StringMath.calculateNumberOfStepsFromStartToEndStep("1", "10", 3, DIGITS, null));
    }

    @Test
    public void dependentCounterTakesTheCarryOfTheOneBeforeIt() {
        // Two counters like odometer digits: letters A..C roll over into the numbers 01..99.
        SerializedCounter letter = counter("A", "C", BaseSequenceType.Alphabetic, 1);
        SerializedCounter number = counter("01", "99", BaseSequenceType.Numeric, 2);
        StringBuilder seen = new StringBuilder();
        // Each label prints number then letter. After 01C the letter wraps back to A and its carry
        // moves the number from 01 to 02.
        for (int label = 0; label < 4; label++) {
            seen.append(number.getCurrentValue()).append(letter.getCurrentValue()).append(' ');
            CounterHelper.increment(Arrays.asList(letter, number), 1);
        }
        assertEquals("01A 01B 01C 02A ", seen.toString());
    }

    private static SerializedCounter counter(String start, String end, BaseSequenceType type, int priority) {
        SerializedCounter counter = new SerializedCounter();
        counter.setStartValue(start);
        counter.setEndValue(end);
        // Each counter begins at its start value, so the first label reads 01A.
        counter.setCurrentValue(start);
        counter.setBaseSequenceType(type);
        counter.setPriority(priority);
        return counter;
    }
}
