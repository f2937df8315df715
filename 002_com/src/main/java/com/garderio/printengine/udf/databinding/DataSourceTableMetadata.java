package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores metadata for a template's data source, such as a database but may also be other types of data sources.
 */
public class DataSourceTableMetadata implements IUdfSerializable {

    private String name;
    private String schema;

    /**
     * The reference is final but the contents are not. getColumns returns this live list, so
     * changes made by callers change this table.
     */
    private final List<DataSourceColumnMetadata> columns;

    /**
     * Creates an instance of the data source metadata object
     *
     * @param name   the name for the metadata object
     * @param schema the schema reference for the metadata object
     */
    public DataSourceTableMetadata(String name, String schema) {
        this.name = name;
        this.schema = schema;
        this.columns = new ArrayList<>();
    }

    /**
     * Creates an instance of the data source metadata object from an existing set of columns
     *
     * @param name    the name for the metadata object
     * @param schema  the schema reference for the metadata object
     * @param columns the column list reference to use
     */
    public DataSourceTableMetadata(String name, String schema, List<DataSourceColumnMetadata> columns) {
        this.name = name;
        this.schema = schema;
        // The given list is used without copying, so the caller and the table share it. A null
        // list is written as zero columns by serialize.
        this.columns = columns;
    }

    /**
     * Accesses the name of the metadata object
     *
     * @return the metadata object's name
     */
    public String getName() {
        return name;
    }

    /**
     * Updates the metadata object's name
     *
     * @param name the new name to use for the metadata instance
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accesses the schema used for the metadata instance
     *
     * @return the schema for the metadata instance
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Updates the schema used for the metadata instance
     *
     * @param schema the schema to use for the metadata instance
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Accesses the columns stored by the metadata object
     *
     * @return the columns stored by the metadata object
     */
    public List<DataSourceColumnMetadata> getColumns() {
        return columns;
    }

    /**
     * Accesses the names of the columns stored by the metadata object
     *
     * @return the column names in column order
     */
    public List<String> getColumnNames() {
        // Columns without a name yield null entries, so the result always has one entry per
        // column.
        if (null == columns) {
            return new ArrayList<>();
        }
        List<String> columnNames = new ArrayList<>(columns.size());
        for (DataSourceColumnMetadata column : columns) {
            columnNames.add(column.getName());
        }
        return columnNames;
    }

    /**
     * Deserializes the current data source table from a {@link UdfBinaryReader} instance using a
     * {@link UdfSerializationContext}
     *
     * @param reader The binary reader to read data from
     * @param context the serialization context
     * @throws IOException         if there was an issue reading from the stream
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.name = (reader.readUdfString());
        this.schema = (reader.readUdfString());

        // Deserialize replaces any existing columns. This needs a modifiable list, so an
        // unmodifiable list passed to the constructor makes clear throw.
        columns.clear();

        // A count of zero or less yields an empty table.
        int columnCount = reader.readUdfInt();

        for (int i = 0; i < columnCount; i++) {
            DataSourceColumnMetadata column = new DataSourceColumnMetadata();
            column.deserialize(reader, context);
            columns.add(column);
        }
    }

    /**
     * Serializes the current data source table to a {@link UdfBinaryWriter} instance using a
     * {@link UdfSerializationContext}
     *
     * @param writer The binary writer to write to
     * @throws IOException if an issue occured writing to the stream
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(name);

        writer.writeUdfString(schema);

        // Null is only reachable through the three-argument constructor.
        if (null == columns) {
            writer.writeUdfInt(0);
        } else {
            writer.writeUdfInt(columns.size());

            for (DataSourceColumnMetadata column : columns) {
                column.serialize(writer, context);
            }
        }
    }
}
