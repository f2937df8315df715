package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Represents information about current data source for data binding page.
 */
@SuppressWarnings("unused")
public class DataSourceInfo implements IUdfSerializable, Cloneable {
    /**
     * Connection string for connecting to the data source of the current data binding object.
     */
    private String connectionString;

    /**
     * Type of the data source.
     */
    private String dataSourceType;

    /**
     * Initializes an instance of the DataSourceInfo class.
     */
    public DataSourceInfo() {
    }
    /**
     * These two fields are serialized after the type and connection string.
     */
    private String fileName;
    private String delimiter;

    /**
     * Clones the instance of the DataSourceInfo class.
     */
    @Override
    public DataSourceInfo clone() {
        DataSourceInfo cloned;
        try {
            cloned = (DataSourceInfo) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            // It couldn't actually happen
            throw new InternalError();
        }
        // Strings are immutable, so sharing these references already gives the clone independent
        // values.
        cloned.setConnectionString(this.connectionString);
        cloned.setDataSourceType(this.dataSourceType);
        cloned.setDelimiter(this.delimiter);
        cloned.setFileName(this.fileName);
        return cloned;
    }

    /**
     * @param writer  writes to DataSourceInfo
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // The order is type, connection string, file name, delimiter. It has no version check, so
        // deserialize must read the same four strings in this order.
        writer.writeUdfString(this.getDataSourceType());
        writer.writeUdfString(this.getConnectionString());
        writer.writeUdfString(this.getFileName());
        writer.writeUdfString(this.getDelimiter());
    }

    /**
     * @param reader  reads from DataSourceInfo
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // Every field is overwritten from the stream, in the order serialize wrote them.
        this.setDataSourceType(reader.readUdfString());
        this.setConnectionString(reader.readUdfString());
        this.setFileName(reader.readUdfString());
        this.setDelimiter(reader.readUdfString());
    }

    /**
     * Gets the connection string for connecting to the data source of the current data binding object.
     */
    public String getConnectionString() {
        return connectionString;
    }

    /**
     * Sets the connection string for connecting to the data source of the current data binding object.
     */
    public void setConnectionString(String value) {
        this.connectionString = value;
    }

    /**
     * Gets the datasource type of the data binding page.
     */
    public String getDataSourceType() {
        return dataSourceType;
    }

    /**
     * Sets the datasource type of the data binding page.
     */
    public void setDataSourceType(String value) {
        this.dataSourceType = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}
