package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.DynamicPropertiesHolder;
import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeExpression;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class is used to store metadata related to a data column. This includes the column name, data type (String,
 * Number etc.), and a list of format information
 */
public class DataSourceColumnMetadata implements Cloneable, IUdfSerializable {

    /**
     * This column owns its formats. Each entry's back-reference is set through addColumnFormat.
     */
    private List<ColumnFormat> columnFormats;
    private String name;
    private String dataType;
    private DynamicPropertiesHolder dynamicProperties;
    private DateTimeExpression dateTimeFormatExpression;

    /**
     * Creates a new instance of the {@link DataSourceColumnMetadata} object
     */
    public DataSourceColumnMetadata() {
        // Neither the list nor the properties holder is null after construction. Deserialize fills
        // this holder in place.
        columnFormats = new ArrayList<>();
        dynamicProperties = new DynamicPropertiesHolder();
    }

    /**
     * Accesses the column name for the current metadata object
     *
     * @return the metadata object's column name
     */
    public String getName() {
        return name;
    }

    /**
     * Updates the column name for the current metadata object
     *
     * @param name the new metadata object's column name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accesses the data type for the current metadata object. (This is a Java data type e.g String, Integer etc)
     *
     * @return the current data type
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Updates the data type for the current metadata object
     *
     * @param dataTypeName the new data type to use
     */
    public void setDataType(String dataTypeName) {
        dataType = dataTypeName;
    }

    /**
     * Accesses the date time format expression to be  used for data type date.
     *
     * @return the date time format expression for date types
     */
    public DateTimeExpression getDateTimeFormatExpression() {
        return dateTimeFormatExpression;
    }

    /**
     * Updates the date time format expression to be used for data type date.
     *
     * @param dateTimeFormatExpression the new date time expression
     */
    public void setDateTimeFormatExpression(DateTimeExpression dateTimeFormatExpression) {
        this.dateTimeFormatExpression = dateTimeFormatExpression;
    }

    /**
     * Adds a column format to the metadata object and links it to this column
     *
     * @param columnFormat the column format to add
     */
    public void addColumnFormat(ColumnFormat columnFormat) {
        columnFormats.add(columnFormat);
        // Keeps the back-reference in step with the list. The list accepts duplicates, and a
        // format added to two columns ends up pointing at the last one.
        columnFormat.setColumn(this);
    }

    /**
     * Accesses the dynamic properties for the current metadata object
     *
     * @return the dynamic properties
     */
    public DynamicPropertiesHolder getDynamicProperties() {
        return dynamicProperties;
    }

    /**
     * Updates the dynamic properties for the current metadata object
     *
     * @param dynamicProperties the properties to add to the metadata
     */
    public void setDynamicProperties(DynamicPropertiesHolder dynamicProperties) {
        this.dynamicProperties = dynamicProperties;
    }

    /**
     * Deserializes the current metadata object from a {@link UdfBinaryReader} instance using a
     * {@link UdfSerializationContext}
     *
     * @param reader The binary reader to read data from
     * @throws IOException         if there was an issue reading from the stream
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.name = reader.readUdfString();
        this.dataType = reader.readUdfString();

        // A count of zero or less reads no formats.
        int columnFormatsCount = reader.readUdfInt();

        for (int i = 0; i < columnFormatsCount; i++) {
            ColumnFormat format = new ColumnFormat();
            format.deserialize(reader, context);
            // Formats are appended, never cleared first, so formats already on this instance stay
            // in place.
            this.addColumnFormat(format);
        }

        // Read Date/Time Expression
        // Support starts with UDF version 44.
        if(context.getUdfSchemaVersion() >= 44)
        {
            // A count of zero leaves the expression null, so readers of
            // getDateTimeFormatExpression must handle null.
            int count = reader.readUdfInt();

            // create expression only if tokens are present
            dateTimeFormatExpression =  (count > 0)? new DateTimeExpression(): null;

            // Read the individual tokens
            for(int i =0; i < count; i++)
            {
                // Read the token's GUID
                UUID tokenId = reader.readUdfGuid();

                // Determine offset
                int offset = 0;
                // Each token's offset is the sum of the lengths of the tokens already added. For
                // example, tokens of lengths 4 and 1 give the third token an offset of 5. It is
                // computed before this token is read, so its own length is not counted.
                for(DateTimeToken token: dateTimeFormatExpression.getTokens())
                    offset += token.getLength();

                // Create a token based on the GUID
                DateTimeToken token = null;
                // The GUID alone picks the token class. An unknown GUID fails before the token
                // body is read, so the stream is not consumed further.
                if(CommandToken.TOKEN_GUID.equals(tokenId))
                    token = new CommandToken("",false, offset);
                else if(LiteralToken.TOKEN_GUID.equals(tokenId))
                    token = new LiteralToken("",offset);

                // Do not continue if we do not have a valid token
                if(token == null)
                    throw new InvalidFileFormatException("invalid command token id: " + tokenId.toString());

                // Deserialize
                token.deserialize(reader, context);

                // Add
                dateTimeFormatExpression.addToken(token);
            }

        }

        // Read dynamic Properties
        // Support starts with UDF version 57.
        if(context.getUdfSchemaVersion() >= 57)
        {
            // Files older than schema 57 leave the holder as it was constructed.
            dynamicProperties.deserialize(reader, context);
        }
    }

    /**
     * Serializes the current metadata object to a {@link UdfBinaryWriter} instance using a
     * {@link UdfSerializationContext}
     *
     * @param writer The binary writer to write to
     * @throws IOException if an issue occured writing to the stream
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(this.name);
        writer.writeUdfString(this.dataType);

        writer.writeUdfInt(columnFormats.size());
        for (ColumnFormat format : columnFormats) {
            format.serialize(writer, context);
        }

        List<DateTimeToken> tokens = dateTimeFormatExpression != null ? dateTimeFormatExpression.getTokens() : new ArrayList<>();
        writer.writeUdfInt(tokens.size());
        for (DateTimeToken token : tokens) {
            writer.writeUdfGuid(token.getTypeId());
            token.serialize(writer, context);
        }

        dynamicProperties.serialize(writer, context);
    }

    /**
     * Clones the current metadata object
     *
     * @return the clone of the current metadata object
     */
    @Override
    public DataSourceColumnMetadata clone() {
        try {
            // super.clone shares every field. Fields that must not be shared are replaced below.
            DataSourceColumnMetadata cloned = (DataSourceColumnMetadata) super.clone();
            cloned.setName(this.name);
            cloned.setDataType(this.dataType);
            DateTimeExpression ex = this.dateTimeFormatExpression;
            if(ex != null)
                cloned.setDateTimeFormatExpression(ex.clone());

            // the clone needs its own list so the original is not modified while iterating
            cloned.columnFormats = new ArrayList<>();
            // Each format is cloned and re-linked through addColumnFormat, so the clones point at
            // the cloned column rather than the original.
            for (ColumnFormat format : columnFormats) {
                cloned.addColumnFormat(format.clone());
            }

            // This requires dynamicProperties to be non-null. A null set through the setter makes
            // clone throw NullPointerException.
            cloned.setDynamicProperties(this.dynamicProperties.clone());
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
