package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.StringMath;

import java.util.Collection;

public class CounterHelper {

    /**
     * Advances counters in list order like odometer digits. An independent counter (priority 0)
     * takes the full step, while a dependent one takes only the carry left by the counter before
     * it. Once the carry is zero, the counters after it are left unchanged.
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
     * Returns the carry for the next counter. A counter without bounds always returns 0; a bounded
     * one returns the overflow reported by StringMath.
     */
    public static int increment(SerializedCounter counter, int step) {
        StringMath.StringMathResult result;
        if (!counter.hasBounds()) {
            result = StringMath.increment(counter.getCurrentValue(),
                    step * counter.getSignedStep(), counter.getBaseSequence());
            counter.setCurrentValue(result.result);
            return 0;
        } else {
            result = StringMath.increment(counter.getCurrentValue(),
                    step * counter.getSignedStep(), counter.getMinimum(), counter.getMaximum(), counter.getBaseSequence());
            counter.setCurrentValue(result.result);
            return result.overflow;
        }
    }
}
