package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.databinding.enumerations.FilterCriteriaBoolean;
import com.garderio.printengine.udf.databinding.enumerations.FilterOperator;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Represents a single filter criteria for a filter-able field in a data set. Allows the user to compare and filter
 * values based on a common {@link FilterOperator}.
 */
public class FilterCriteria implements IUdfSerializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String field;
    private Class<?> fieldType;
    private FilterOperator operator;
    private String value;
    private FilterCriteriaBoolean andOr;

    /**
     * Accesses the field name that the filter criteria compares against
     *
     * @return the field name
     */
    public String getFieldName() {
        return field;
    }

    /**
     * Updates the field name for the filter criteria object
     *
     * @param fieldName the field name to use
     */
    public void setFieldName(String fieldName) {
        this.field = fieldName;
    }

    /**
     * Accesses the field type for the filter criteria, representing the data type of the field
     *
     * @return the field type
     */
    public Class<?> getFieldType() {
        return fieldType;
    }

    /**
     * Updates the field type that the used for filtering to the new value
     *
     * @param fieldType the new field type reference value
     */
    public void setFieldType(Class<?> fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Accesses the operator to apply to the filter field
     *
     * @return the operator to apply
     */
    public FilterOperator getFilterOperator() {
        return operator;
    }

    /**
     * Updates the operator to apply to the current field
     *
     * @param op the new operator to compare the target filter field against
     */
    public void setFilterOperator(FilterOperator op) {
        this.operator = op;
    }

    /**
     * Accesses the value that the filter field compares against
     *
     * @return the field value name
     */
    public String getFieldValue() {
        return value;
    }

    /**
     * Updates the field value to use when filtering the row data
     *
     * @param value the new value to compare against
     */
    public void setFieldValue(String value) {
        this.value = value;
    }

    /**
     * Accesses the boolean comparison that should be applied with the next filter, i.e. AND or OR
     *
     * @return the AND or OR flag
     */
    public FilterCriteriaBoolean getFilterConjunction() {
        return andOr;
    }

    /**
     * Updates the AND or OR comparison value attached to the criteria object
     *
     * @param andOr the new comparison to apply AND or OR
     */
    public void setFilterConjunction(FilterCriteriaBoolean andOr) {
        this.andOr = andOr;
    }

    @Override
    public FilterCriteria clone() {
        FilterCriteria filterCriteria;
        try {
            // super.clone already copies every field. The setter calls below assign the same
            // values, and all of them are immutable or shared references.
            filterCriteria = (FilterCriteria) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new InternalError();
        }

        // set appropriate fields on the clone
        filterCriteria.setFieldType(this.fieldType);
        filterCriteria.setFilterOperator(this.operator);
        filterCriteria.setFilterConjunction(this.andOr);
        filterCriteria.setFieldName(this.field);
        filterCriteria.setFieldValue(this.value);

        // return the clone
        return filterCriteria;
    }

    /**
     * Deserializes the current filter criteria data from a {@link UdfBinaryReader} instance using a
     * {@link UdfSerializationContext}
     *
     * @param reader The binary reader to read data from
     * @param context the serialization context
     * @throws IOException         if there was an issue reading from the stream
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        field = reader.readUdfString();
        try {
            // The field type is stored as its fully qualified class name and resolved here, which
            // also initializes the class. Renaming or moving a referenced class makes existing
            // files fail with InvalidFileFormatException.
            fieldType = Class.forName(reader.readUdfString());
        } catch (ClassNotFoundException e) {
            throw new InvalidFileFormatException(e);
        }
        // The operator is a single byte holding the enum ordinal, so the order of the
        // FilterOperator constants is part of the format. Anything outside 0 to N-1 is rejected.
        int operatorIndex = reader.readUdfByte();
        FilterOperator[] operators = FilterOperator.values();
        if (operatorIndex < 0 || operatorIndex >= operators.length) {
            throw new InvalidFileFormatException("invalid filter operator: " + operatorIndex);
        }
        operator = operators[operatorIndex];
        value = reader.readUdfString();
        // The conjunction is stored the same way, as a FilterCriteriaBoolean ordinal in one byte,
        // and is bounds-checked.
        int conjunctionIndex = reader.readUdfByte();
        FilterCriteriaBoolean[] conjunctions = FilterCriteriaBoolean.values();
        if (conjunctionIndex < 0 || conjunctionIndex >= conjunctions.length) {
            throw new InvalidFileFormatException("invalid filter conjunction: " + conjunctionIndex);
        }
        andOr = conjunctions[conjunctionIndex];
    }

    /**
     * Serializes the current filter criteria data to a {@link UdfBinaryWriter} instance using a
     * {@link UdfSerializationContext}
     *
     * @param writer The binary writer to write to
     * @throws IOException if an issue occured writing to the stream
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // The write order must mirror deserialize: field, type name, operator, value, conjunction.
        // fieldType, operator and andOr must be non-null here.
        writer.writeUdfString(field);
        writer.writeUdfString(fieldType.getName());
        writer.writeUdfByte((byte) operator.ordinal());
        writer.writeUdfString(value);
        writer.writeUdfByte((byte) andOr.ordinal());
    }
}
