/*
 * Advances a chain of counters like the wheels of an odometer: each counter adds a step, and a
 * bounded counter that wraps passes its overflow on to the next. Results are padded to the
 * counter's minimum length using the first character of its base sequence.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.StringMath;

import java.util.Collection;

public class CounterHelper {

    /**
     * Counters are visited in collection order. Independent counters (priority 0) always get the
     * full step and hand the full step to the next counter whatever their own overflow. A
     * dependent counter passes on only its own overflow, and a zero overflow ends the walk. With
     * priorities 0 and 1 and step 1, both counters advance on every call.
     */
    public static void increment(Collection<SerializedCounter> counters, int step) {
        int overflow = step;

        for (SerializedCounter s : counters) {
            if (s.isIndependent()) {
                overflow = step;
            }

            if (overflow == 0) {
                break;
            }

            overflow = increment(s, overflow);

            if (s.isIndependent()) {
                overflow = step;
            }
        }
    }

    /**
     * The step is multiplied by the signed step, so decreasing counters move down and Constant
     * counters stay put. Unbounded counters never report overflow; bounded ones wrap between
     * minimum and maximum and return StringMath's overflow.
     */
    public static int increment(SerializedCounter counter, int step) {
        StringMath.StringMathResult result;
        if (!counter.hasBounds()) {
            result = StringMath.increment(counter.getCurrentValue(),
                    step * counter.getSignedStep(), counter.getBaseSequence());
            counter.setCurrentValue(padToMinimumLength(counter, result.result));
            return 0;
        } else {
            result = StringMath.increment(counter.getCurrentValue(),
                    step * counter.getSignedStep(), counter.getMinimum(), counter.getMaximum(), counter.getBaseSequence());
            counter.setCurrentValue(padToMinimumLength(counter, result.result));
            return result.overflow;
        }
    }

    /**
     * Counters whose start (or end) value has leading zeros keep that length: "0099" + 1 gives
     * "0100", not "100".
     */
    private static String padToMinimumLength(SerializedCounter counter, String value) {
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < counter.getMinimumLength()) {
            padded.insert(0, counter.getBaseSequence().charAt(0));
        }
        return padded.toString();
    }
}
