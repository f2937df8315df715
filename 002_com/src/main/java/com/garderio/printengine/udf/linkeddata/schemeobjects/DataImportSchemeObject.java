/*
 * Holds the settings for binding label data to an imported table: the data source, the chosen
 * table with its column mappings, a query, optional row ranges and a row-mode flag. serialize
 * writes the base fields first and then each part in a fixed order, and deserialize reads them
 * back in exactly that order, so the two methods must change together. Reading checks the
 * context's schema version and skips the table schema, column offset and row-mode fields for files
 * that predate them, while writing always emits them. clone copies the data source, table, query
 * and each row range rather than sharing them.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.databinding.QueryDefinition;
import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;
import com.garderio.printengine.udf.dataproviders.DataRowRange;
import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;
import com.garderio.printengine.udf.linkeddata.BoundDataType;
import com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes.ColumnInfo;
import com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes.Table;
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
 * Represents the DataImportBoundDataType scheme object.
 */
public class DataImportSchemeObject extends SchemeObjectBase implements IUdfSerializable, Cloneable {

    /**
     * Contains data source info
     */
    private DataSourceInfo dataSource;

    /**
     * Contains information about selected table
     */
    private Table selectedTable;

    /**
     * Query
     */
    private QueryDefinition query;

    /**
     * Row ranges, which will be linked to the data
     */
    private List<DataRowRange> rowRanges;

    /**
     * Row mode
     */
    private boolean rowMode;

    /**
     * Initializes an instance of the DataImportSchemeObject class.
     */
    public DataImportSchemeObject() {
    }

    @Override
    public UUID getTypeId() {
        return BoundDataType.DataImportBoundDataType.getValue();
    }

    /**
     * Clones the instance of the DataImportSchemeObject class.
     */
    @Override
    public DataImportSchemeObject clone() {
        DataImportSchemeObject cloned;
        try {
            cloned = (DataImportSchemeObject) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            // It couldn't actually happen
            throw new InternalError();
        }
        // Each part is cloned so that edits to the copy don't reach this instance; dataSource,
        // selectedTable and query must be non-null here, since their clone methods are called
        // directly.
        cloned.dataSource = this.dataSource.clone();
        cloned.selectedTable = this.selectedTable.clone();
        cloned.query = this.query.clone();
        // A null list is not copied, so the clone keeps the null reference that
        // super.clone gave it.
        if (this.rowRanges != null) {
            // Ranges are cloned one by one into a new list, so the copy can add, remove or change
            // ranges independently of this instance.
            cloned.rowRanges = new ArrayList<>();
            for (DataRowRange range : this.rowRanges) {
                cloned.rowRanges.add(range.clone());
            }
        }

        return cloned;
    }

    /**
     * @param writer  writes to DataImportSchemeObject
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // Base-class fields come first in the stream, which is where deserialize reads them.
        super.serialize(writer, context);

        this.getDataSource().serialize(writer, context);

        // Schema is written before the name, and deserialize reads it only for versions after
        // V_15, so this order must stay as it is.
        writer.writeUdfString(this.getSelectedTable().getSchema());
        writer.writeUdfString(this.getSelectedTable().getName());
        writer.writeUdfInt(this.getSelectedTable().getColumns().size());
        for (ColumnInfo column : this.getSelectedTable().getColumns()) {
            writer.writeUdfString(column.getColumnName());
            // Element type is stored by its enum ordinal, so reordering the VisualElementType
            // constants would change how saved files are read.
            writer.writeUdfInt(column.getElementType().ordinal());
            writer.writeUdfString(column.getColumnDataType());
            // A missing format expression is written as a count of zero, which deserialize reads
            // back as null; an empty container therefore also comes back as null.
            writer.writeUdfInt(column.getColumnDataFormatExpression() != null ? column.getColumnDataFormatExpression().getTokens().size() : 0);
            if (column.getColumnDataFormatExpression() != null) {
                for (DateTimeToken dataFormatExpressionToken : column.getColumnDataFormatExpression().getTokens()) {
                    // Each token is preceded by its type id so that deserialize can choose the
                    // token class before the token reads its own fields.
                    writer.writeUdfGuid(dataFormatExpressionToken.getTypeId());
                    dataFormatExpressionToken.serialize(writer, context);
                }
            }
            writer.writeUdfInt(column.getSideIndex());
            writer.writeUdfInt(column.getColumnOffset());
        }

        this.getQuery().serialize(writer, context);

        // A null list and an empty list both write zero ranges; each range then follows as a start
        // and end pair.
        writer.writeUdfInt(this.getRowRanges() == null
                ? 0
                : this.getRowRanges().size());
        if (this.getRowRanges() != null) {
            for (DataRowRange range : this.getRowRanges()) {
                writer.writeUdfInt(range.getStartRow());
                writer.writeUdfInt(range.getEndRow());
            }
        }
        writer.writeUdfBoolean(this.isRowMode());
    }

    /**
     * @param reader  reads from DataImportSchemeObject
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // Must mirror serialize step for step; any field read out of order shifts every value
        // after it.
        super.deserialize(reader, context);

        // A fresh DataSourceInfo replaces any existing one before its four strings are read.
        this.setDataSource(new DataSourceInfo());
        this.getDataSource().deserialize(reader, context);

        String schema = "";
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_15) {
            schema = reader.readUdfString();
        }
        // Table receives the name read here and the schema read above; for files of V_15 or
        // earlier the schema stays empty.
        this.setSelectedTable(new Table(reader.readUdfString(), schema));
        int columnCount = reader.readUdfInt();
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo column = new ColumnInfo();

            column.setColumnName(reader.readUdfString());
            // Maps the stored ordinal back to the enum; an ordinal outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            column.setElementType(VisualElementType.values()[reader.readUdfInt()]);
            column.setColumnDataType(reader.readUdfString());
            int tokenCount = reader.readUdfInt();
            // Zero tokens leaves the expression null, which matches how serialize writes a null
            // expression.
            column.setColumnDataFormatExpression(tokenCount > 0
                    ? new DateTimeTokensContainer()
                    : null);
            for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++) {
                UUID tokenTypeId = reader.readUdfGuid();
                // Each token's start index is the sum of getLength over the tokens already added;
                // for example, after tokens of lengths 4 and 2, the next token gets index 6.
                int index = 0;
                for (DateTimeToken token : column.getColumnDataFormatExpression().getTokens()) {
                    index += token.getLength();
                }
                DateTimeToken token;
                if (CommandToken.TOKEN_GUID.equals(tokenTypeId)) {
                    // Tokens are built with empty content at the computed index and then fill
                    // themselves from the stream.
                    token = new CommandToken("", false, index);
                }
                else if (LiteralToken.TOKEN_GUID.equals(tokenTypeId)) {
                    token = new LiteralToken("", index);
                }
                else {
                    // Any other type id stops the read, since without a known token class the
                    // following fields can't be consumed.
                    throw new InvalidFileFormatException("invalid command token id: " + tokenTypeId.toString());
                }
                token.deserialize(reader, context);
                column.getColumnDataFormatExpression().addToken(token);
            }
            column.setSideIndex(reader.readUdfInt());
            // Files of V_25 or earlier carry no offset, so the column keeps whatever ColumnInfo
            // sets by default.
            if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_25) {
                column.setColumnOffset(reader.readUdfInt());
            }
            this.getSelectedTable().getColumns().add(column);
        }

        this.setQuery(new QueryDefinition());
        this.getQuery().deserialize(reader, context);

        int rowRangeCount = reader.readUdfInt();
        // With zero ranges no list is created, so a fresh object keeps a null rowRanges.
        if (rowRangeCount > 0) {
            this.setRowRanges(new ArrayList<>());
            for (int i = 0; i < rowRangeCount; i++) {
                int start = reader.readUdfInt();
                int end = reader.readUdfInt();
                this.getRowRanges().add(new DataRowRange(start, end));
            }
        }
        // For V_25 or earlier, rowMode keeps its current value, which is false on a fresh
        // instance.
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_25) {
            this.setRowMode(reader.readUdfBoolean());
        }
    }

    public DataSourceInfo getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceInfo dataSource) {
        this.dataSource = dataSource;
    }

    public Table getSelectedTable() {
        return selectedTable;
    }

    public void setSelectedTable(Table selectedTable) {
        this.selectedTable = selectedTable;
    }

    public QueryDefinition getQuery() {
        return query;
    }

    public void setQuery(QueryDefinition query) {
        this.query = query;
    }

    public List<DataRowRange> getRowRanges() {
        return rowRanges;
    }

    public void setRowRanges(List<DataRowRange> rowRanges) {
        this.rowRanges = rowRanges;
    }

    public boolean isRowMode() {
        return rowMode;
    }

    public void setRowMode(boolean rowMode) {
        this.rowMode = rowMode;
    }
}
