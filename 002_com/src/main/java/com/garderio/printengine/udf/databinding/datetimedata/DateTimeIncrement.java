/*
 * Describes one step added to a date per label, made of a step amount and a unit.
 * addStepToDateTime moves a Calendar by the step in that unit. serialize and deserialize store the
 * step as a double followed by the unit's ordinal.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import androidx.annotation.NonNull;

import com.garderio.printengine.common.DateTimeUnit;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Calendar;

public class DateTimeIncrement implements IUdfSerializable, Cloneable {
    /**
     * Held as a double but truncated to int when applied, so 1.9 days adds 1 day and -0.5 adds
     * nothing.
     */
    private double _dateTimeStep;
    private DateTimeUnit _dateTimeUnit;

    public double getDateTimeStep() {
        return _dateTimeStep;
    }

    /**
     * Takes a boxed Double; passing null throws NullPointerException on unboxing.
     */
    public void setDateTimeStep(Double value) {
        _dateTimeStep = value;
    }

    public DateTimeUnit getDateTimeUnit() {
        return _dateTimeUnit;
    }

    public void setDateTimeUnits(DateTimeUnit value) {
        _dateTimeUnit = value;
    }

    /**
     * Changes the given Calendar in place and returns the same instance. A null unit throws
     * NullPointerException at the switch, and a unit with no case leaves the date unchanged. Weeks
     * add 7 days per step through WEEK_OF_YEAR.
     */
    public Calendar addStepToDateTime(Calendar dateTime) {
        switch (_dateTimeUnit) {
            case Seconds:
                dateTime.add(Calendar.SECOND, (int) _dateTimeStep);
                break;
            case Minutes:
                dateTime.add(Calendar.MINUTE, (int) _dateTimeStep);
                break;
            case Hours:
                dateTime.add(Calendar.HOUR, (int) _dateTimeStep);
                break;
            case Days:
                dateTime.add(Calendar.DAY_OF_YEAR, (int) _dateTimeStep);
                break;
            case Weeks:
                dateTime.add(Calendar.WEEK_OF_YEAR, (int) _dateTimeStep);
                break;
            case Months:
                dateTime.add(Calendar.MONTH, (int) _dateTimeStep);
                break;
            case Years:
                dateTime.add(Calendar.YEAR, (int) _dateTimeStep);
                break;
            default:
                break;
        }

        return dateTime;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this._dateTimeStep = reader.readUdfDouble();
        // The unit is stored by ordinal, so reordering DateTimeUnit's constants changes the
        // meaning of stored data; out-of-range ordinals are rejected.
        int unitOrdinal = reader.readUdfInt();
        DateTimeUnit[] units = DateTimeUnit.values();
        if (unitOrdinal < 0 || unitOrdinal >= units.length) {
            throw new IOException("Invalid date time unit: " + unitOrdinal);
        }
        this._dateTimeUnit = units[unitOrdinal];
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfDouble(this._dateTimeStep);
        writer.writeUdfInt(this._dateTimeUnit.ordinal());
    }

    @Override
    @NonNull
    public DateTimeIncrement clone() {
        try {
            // call the default clone method
            DateTimeIncrement clone = (DateTimeIncrement) super.clone();
            clone.setDateTimeStep(this._dateTimeStep);
            clone.setDateTimeUnits(this._dateTimeUnit);

            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
