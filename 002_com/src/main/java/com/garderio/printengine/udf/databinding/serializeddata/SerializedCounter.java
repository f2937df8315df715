/*
 * Holds a counter's definition (start, optional end, step, priority and base sequence) together
 * with its running current value. From these it derives the direction, range, signed step and
 * fixed length that CounterHelper uses when advancing it. Values are strings written in a
 * base-sequence alphabet, and StringMath does the arithmetic on them. Direction comes from
 * comparing start with end, and Constant counters always step 0. Fields are serialized and
 * deserialized in one fixed order.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.StringMath;
import com.garderio.printengine.udf.enumerations.BaseSequenceType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class SerializedCounter implements IUdfSerializable, Cloneable {
    /**
     * Used only when there is no end value, to set the upper bound to start + step × maxLabels.
     */
    private int maxLabels = 10000;

    private String startValue;

    /**
     * Boxed, but it is unboxed in hasBounds, getSignedStep, getMaximum and serialize.
     */
    private Integer stepValue = 1;
    private String endValue;

    private String currentValue;
    private int priority;
    private BaseSequenceType baseSequenceType;

    /**
     * Read by getBaseSequence only for the Custom type.
     */
    private String customBaseSequence;

    /**
     * Custom and Constant return an empty string here; getBaseSequence supplies their real
     * alphabets from customBaseSequence or the start value.
     */
    public static String getBaseSequenceByType(BaseSequenceType type) {
        switch (type) {
            case Numeric:
                return "0123456789";
            case Alphabetic:
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            case AlphaNumeric:
                return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            case Hex:
                return "0123456789ABCDEF";
            case Octal:
                return "01234567";
            case Binary:
                return "01";
            case Custom:
                return "";
            case Constant:
                return "";
            default:
                String message = "Unknown BaseSequenceType enum value.";
                Log.e("SerializedCounter", message);
                throw new IllegalArgumentException(message);
        }
    }

    /**
     * Having no end value, or being Constant, counts as increasing. Otherwise start ≤ end in the
     * base sequence decides, so a numeric counter from "9" to "0" is decreasing.
     */
    private boolean checkIsIncreasing() {
        if (TextUtils.isEmpty(endValue) || baseSequenceType == BaseSequenceType.Constant) {
            return true;
        }
        return StringMath.lessOrEqualThan(startValue, endValue, getBaseSequence());
    }

    //region Getters and Setters
    public int getMaxLabels() {
        return maxLabels;
    }

    public void setMaxLabels(int maxLabels) {
        this.maxLabels = maxLabels;
    }

    public String getStartValue() {
        return startValue;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public Integer getStepValue() {
        return stepValue;
    }

    public void setStepValue(Integer stepValue) {
        this.stepValue = stepValue;
    }

    public String getEndValue() {
        return endValue;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public BaseSequenceType getBaseSequenceType() {
        return baseSequenceType;
    }

    public void setBaseSequenceType(BaseSequenceType baseSequenceType) {
        this.baseSequenceType = baseSequenceType;
    }

    public String getCustomBaseSequence() {
        return customBaseSequence;
    }

    public void setCustomBaseSequence(String customBaseSequence) {
        this.customBaseSequence = customBaseSequence;
    }

    public String getBaseSequenceString() {
        return SerializedCounter.getBaseSequenceByType(getBaseSequenceType());
    }
    //endregion Getters and Setters

    public boolean hasBounds() {
        // Bounded only with an end value and a positive step; without one the counter grows and
        // never overflows.
        if (!TextUtils.isEmpty(endValue) && stepValue > 0) {
            return true;
        }
        return false;
    }

    /**
     * True for the Numeric, AlphaNumeric, Hex, Octal and Binary types, and false for Alphabetic,
     * Custom and Constant.
     */
    public boolean hasZero() {
        // All counters that start with '0' in the base sequence types will have the "fixed-length" feature.
        if (TextUtils.isEmpty(getBaseSequenceString())) {
            return false;
        }
        return getBaseSequenceString().charAt(0) == '0';
    }

    /**
     * CounterHelper gives independent counters the full step on every increment.
     */
    public boolean isIndependent() {
        return priority == 0;
    }

    public boolean isIncreasing() {
        return checkIsIncreasing();
    }

    /**
     * For a decreasing counter the end value is the lower bound.
     */
    public String getMinimum() {
        if (TextUtils.isEmpty(endValue) || baseSequenceType == BaseSequenceType.Constant) {
            return startValue;
        }
        return isIncreasing() ? startValue : endValue;
    }

    public String getMaximum() {
        String value;
        if (TextUtils.isEmpty(endValue)) {
            // For example, numeric start "1", step 1 and maxLabels 10000 give the maximum "10001".
            value = StringMath.increment(startValue, getStepValue() * maxLabels, getBaseSequence()).result;
        } else if (baseSequenceType == BaseSequenceType.Constant) {
            value = startValue;
        } else {
            value = isIncreasing() ? endValue : startValue;
        }

        return value;
    }

    public String getBaseSequence() {
        String base;

        switch (baseSequenceType) {
            case Custom:
                base = customBaseSequence;
                break;
            case Constant:
                // A Constant counter's alphabet is derived from its own start value; with no start
                // value it is null.
                base = startValue != null ? StringMath.trimToBaseSequence(startValue) : null;
                break;
            default:
                base = getBaseSequenceString();
                break;
        }
        return base;
    }

    /**
     * Only alphabets starting with '0' get a fixed length. A leading zero in the start value fixes
     * its length, and a bounded end value with a leading zero can raise it: start "007" with end
     * "0100" gives 4.
     */
    public int getMinimumLength() {
        int minLength = 0;

        if (!hasZero()) {
            return minLength;
        }

        if (startValue.charAt(0) == '0') {
            minLength = startValue.length();
        }

        if (hasBounds() && endValue.charAt(0) == '0') {
            minLength = Math.max(minLength, endValue.length());
        }

        return minLength;
    }

    /**
     * For example, start "10", end "1" and step 2 give -2.
     */
    public int getSignedStep() {
        if (baseSequenceType == BaseSequenceType.Constant) {
            return 0;
        }

        return isIncreasing() ? getStepValue() : -getStepValue();
    }

    @Override
    public SerializedCounter clone() {
        SerializedCounter prop = null;
        try {
            // The current value is copied as well, so the clone continues from the same point in
            // the sequence.
            prop = (SerializedCounter) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
        }
        prop.maxLabels = maxLabels;
        prop.startValue = startValue;
        prop.stepValue = stepValue;
        prop.endValue = endValue;
        prop.currentValue = currentValue;
        prop.priority = priority;
        prop.baseSequenceType = baseSequenceType;
        prop.customBaseSequence = customBaseSequence;

        return prop;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // Reads must follow the same field order as serialize writes them.
        maxLabels = reader.readUdfInt();
        startValue = reader.readUdfString();
        stepValue = reader.readUdfInt();
        endValue = reader.readUdfString();
        currentValue = reader.readUdfString();
        priority = reader.readUdfInt();
        // The type is stored as its integer value and mapped back with getByValue.
        baseSequenceType = BaseSequenceType.getByValue(reader.readUdfInt());
        customBaseSequence = reader.readUdfString();
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfInt(maxLabels);
        writer.writeUdfString(startValue);
        writer.writeUdfInt(stepValue);
        writer.writeUdfString(endValue);
        writer.writeUdfString(currentValue);
        writer.writeUdfInt(priority);
        writer.writeUdfInt(baseSequenceType.getValue());
        writer.writeUdfString(customBaseSequence);
    }
}
