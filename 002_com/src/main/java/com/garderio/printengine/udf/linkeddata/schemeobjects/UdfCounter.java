package com.garderio.printengine.udf.linkeddata.schemeobjects;

import android.text.TextUtils;

import com.garderio.printengine.udf.enumerations.BaseSequenceType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/// <summary>
/// Counter of a serialization scheme.
/// Determines the values to be numbered, and the set of legal values the counter may hold.
/// </summary>
/// <seealso cref="BaseSequenceType"/>
public class UdfCounter implements Cloneable, IUdfSerializable {

    /// <summary>
    /// Return base sequence from symbol set.
    /// </summary>
    /// <param name="seqType">sequence type to use.</param>
    /// <returns>a string containing the sequence.</returns>
    public static String getBaseSequenceByType(BaseSequenceType seqType) {
        // Symbols run in ascending digit order, so a symbol's index is its digit value. For
        // example, Hex 'A' is at index 10.
        switch (seqType) {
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
                // Custom and Constant give an empty string, so isHasZero is false for them.
                return "";
            case Constant:
                return "";
        }

        // Reached only by a constant missing from the switch. A null seqType throws
        // NullPointerException at the switch instead.
        throw new IllegalArgumentException("Unknown BaseSequenceType enum value BaseSequenceType");
    }

    private final SerializationSchemeObject scheme;
    private String startValue;
    /**
     * Boxed so that null is a legal state. The stream carries a presence flag for it, and the
     * default is 1.
     */
    private Integer stepValue = 1;
    private String endValue;
    private int priority;
    private BaseSequenceType baseSequenceType = BaseSequenceType.Numeric;
    private String customSequenceType;

    /// <param name="schemeParam">owning scheme</param>
    public UdfCounter(SerializationSchemeObject schemeParam){ this.scheme = schemeParam;}

    /// <summary>
    /// Clone a counter, copying its values into the clone.
    /// </summary>
    /// <returns>a clone of this object.</returns>
    @Override
    public UdfCounter clone() {
        UdfCounter counter;
        try {
            // super.clone copies every field, including scheme, so the clone shares the owning
            // scheme.
            counter = (UdfCounter) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here.
            throw new InternalError();
        }

        // These repeat values super.clone already copied. They are Strings, Integer and an enum,
        // so nothing mutable is shared except scheme.
        counter.setStartValue(this.getStartValue());
        counter.setStepValue(this.getStepValue());
        counter.setEndValue(this.getEndValue());
        counter.setPriority(this.getPriority());
        counter.setBaseSequenceType(this.getBaseSequenceType());
        counter.setCustomSequenceType(this.getCustomSequenceType());

        return counter;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // Field order is type, start, step flag with optional step, end, priority and custom
        // sequence. deserialize must read in exactly this order.
        writer.writeUdfInt(getBaseSequenceType().getValue());
        writer.writeUdfString(getStartValue());
        boolean hasStepValue = getStepValue() != null;
        // A step of 5 writes true then 5. A null step writes only false, so null survives a round
        // trip.
        writer.writeUdfBoolean(hasStepValue);
        if (hasStepValue) {
            writer.writeUdfInt(getStepValue());
        }

        writer.writeUdfString(getEndValue());
        writer.writeUdfInt(getPriority());
        writer.writeUdfString(getCustomSequenceType());
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        setBaseSequenceType(BaseSequenceType.getByValue(reader.readUdfInt()));
        setStartValue(reader.readUdfString());
        // Starts as null so a false flag clears the step rather than leaving the default 1.
        Integer stepValue = null;

        if (reader.readUdfBoolean()) {
            stepValue = reader.readUdfInt();
        }

        setStepValue(stepValue);
        setEndValue(reader.readUdfString());
        setPriority(reader.readUdfInt());
        setCustomSequenceType(reader.readUdfString());
    }

    /// <summary>
    /// Gets or sets the start value string.
    /// </summary>
    public String getStartValue() { return this.startValue; }
    public void setStartValue(String startValue) { this.startValue = startValue; }

    /// <summary>
    /// Gets or sets the step value.
    /// </summary>
    public Integer getStepValue() { return this.stepValue; }
    public void setStepValue(Integer stepValue) { this.stepValue = stepValue; }

    /// <summary>
    /// Gets or sets the end value string.
    /// </summary>
    public String getEndValue() { return this.endValue; }
    public void setEndValue(String endValue) { this.endValue = endValue; }

    /// <summary>
    /// Gets or sets the priority value.
    /// </summary>
    public int getPriority() { return this.priority; }
    public void setPriority(int priority) { this.priority = priority; }

    /// <summary>
    /// Gets the base sequence type in string format.
    /// </summary>
    public String getBaseSequence() {
        return UdfCounter.getBaseSequenceByType(this.baseSequenceType);
    }

    /// <summary>
    /// Gets or sets the base sequence selection.
    /// </summary>
    public BaseSequenceType getBaseSequenceType() {return this.baseSequenceType; }
    public void setBaseSequenceType(BaseSequenceType baseSequenceType) { this.baseSequenceType = baseSequenceType; }

    /// <summary>
    /// Gets or sets the custom sequence type specification string.
    /// </summary>
    public String getCustomSequenceType() { return this.customSequenceType; }
    public void setCustomSequenceType(String customSequenceType) { this.customSequenceType = customSequenceType; }

    /// <summary>
    /// Gets whether the counter value has bounds applied.
    /// </summary>
    public boolean isHasBounds() {
        // Bounded only with a non-empty end value and a positive step. For example, end "99" with
        // step 0 or null is unbounded.
        return !TextUtils.isEmpty(this.endValue) && this.stepValue != null && this.stepValue > 0;
    }

    /// <summary>
    /// Gets whether the base sequence uses zero.
    /// </summary>
    public boolean isHasZero() {
        String baseSequence = this.getBaseSequence();
        if (!TextUtils.isEmpty(baseSequence))
        {
            // True for Numeric, AlphaNumeric, Hex, Octal and Binary. False for Alphabetic, which
            // starts with 'A'.
            return baseSequence.charAt(0) == '0';
        }

        return false;
    }
}
