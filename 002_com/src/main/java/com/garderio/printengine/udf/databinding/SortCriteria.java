/*
 * Holds one ORDER BY entry: a field name and a sort order, which default to an empty name and
 * ASCENDING. QueryDefinition keeps these in its sort list and turns each into "[name]" or "[name]
 * DESC". serialize writes the name and then the order's ordinal as a byte, and deserialize reads
 * them back in that order.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.databinding.enumerations.FieldSortOrder;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Describes how the rows of a datasource are sorted
 */
public class SortCriteria implements IUdfSerializable, Cloneable {
    // Constants
    private static final long serialVersionUID = 1L;

    // Fields
    private String fieldName;
    /**
     * QueryDefinition adds no suffix for ASCENDING and adds " DESC" for any other value.
     */
    private FieldSortOrder sortOrder;

    // Constructors
    public SortCriteria() {
        fieldName = "";
        sortOrder = FieldSortOrder.ASCENDING;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldSortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(final FieldSortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * super.clone already copies both fields; the setter calls assign the same values again.
     */
    @Override
    public SortCriteria clone() {
        SortCriteria newObject;

        try {
            newObject = (SortCriteria) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }

        newObject.setFieldName(this.fieldName);
        newObject.setSortOrder(this.sortOrder);

        return newObject;
    }

    /**
     * Reads in the order serialize writes. An order byte outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void deserialize(final UdfBinaryReader reader, final UdfSerializationContext context) throws IOException {
        this.fieldName = reader.readUdfString();
        this.sortOrder = FieldSortOrder.values()[reader.readUdfByte()];
    }

    @Override
    public void serialize(final UdfBinaryWriter writer, final UdfSerializationContext context) throws IOException {
        writer.writeUdfString(fieldName);
        writer.writeUdfByte((byte) sortOrder.ordinal());
    }
}
