/*
 * Holds the rows loaded from one data source table together with the table's metadata and an id.
 * Each row is an array of rich-text cells addressed by (column, row). The serialized layout is id,
 * metadata, row count, each row, then dynamic properties, and the dynamic properties are read back
 * only when the schema version is 57 or higher. tableInfo is null after construction until
 * setTableInfo or deserialize runs, and getColumnCount, addNewRow and serialize need it.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.DynamicPropertiesHolder;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UdfDataTable implements IUdfSerializable {
    private final List<UdfRowData> rowData;
    public DynamicPropertiesHolder dynamicProperties;
    private UUID id;
    private DataSourceTableMetadata tableInfo;

    public UdfDataTable() {
        rowData = new ArrayList<>();
        id = UUID.randomUUID();
        dynamicProperties = new DynamicPropertiesHolder();
    }

    public UdfDataTable(UUID tableId) {
        rowData = new ArrayList<>();
        id = tableId;
        dynamicProperties = new DynamicPropertiesHolder();
    }

    public DataSourceTableMetadata getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(DataSourceTableMetadata tableInfo) {
        this.tableInfo = tableInfo;
    }

    public UUID getId() {
        return id;
    }

    public List<UdfRowData> getRowData() {
        return rowData;
    }

    public int getColumnCount() {
        // Counts columns from the metadata, not from the rows; throws if tableInfo is unset.
        return tableInfo.getColumns().size();
    }

    public int getRowCount() {
        if (rowData == null)
            return 0;
        return rowData.size();
    }

    public int getRowIndex(UdfRowData row) {
        if (row == null)
            return -1;

        // Gives -1 for null and also for a row not held in this table.
        return rowData.indexOf(row);
    }

    public UdfRowData getRow(int rowIndex) {
        return rowData.get(rowIndex);
    }

    public UdfRowData addNewRow() {
        // The new row is sized to the metadata's column count, and its cells stay null until
        // setRecord fills them.
        var c = tableInfo.getColumns().size();
        var newRow = new UdfRowData(c);
        rowData.add(newRow);
        return newRow;
    }

    public void setRecord(int col, int row, RichTextDocument value) {
        // An out-of-range row or column throws the list's or array's index exception.
        rowData.get(row).setData(col, value);
    }

    public RichTextDocument getRecord(int col, int row) {
        return rowData.get(row).getData(col);
    }

    // Keeps only the rows whose index is contained in rowList
    public void applyRowRangesFilter(List<Integer> rowList) {
        // Rows are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException.
        var rowsToRemove = new ArrayList<UdfRowData>();

        int i = 0;
        for (var row : rowData) {
            // Indices in rowList that are out of range just match nothing. For example, four rows
            // and rowList {2, 9} leave only the former row 2, which becomes index 0.
            if (!rowList.contains(i)) {
                try {
                    rowsToRemove.add(row);
                } catch (Exception ex) {
                }
            }
            i++;
        }


        for (var rowToRemove : rowsToRemove) {
            try {
                rowData.remove(rowToRemove);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void deserialize(UdfBinaryReader binaryReader, UdfSerializationContext serializationContext) throws IOException {
        id = binaryReader.readUdfGuid();

        // Placeholder names that the metadata's deserialize overwrites.
        tableInfo = new DataSourceTableMetadata("", "");
        tableInfo.deserialize(binaryReader, serializationContext);

        var numRows = binaryReader.readUdfInt();
        this.rowData.clear();

        for (var i = 0; i < numRows; ++i) {
            // Size 0 is enough because the row's deserialize replaces its array with one sized
            // from the stream.
            var row = new UdfRowData(0);
            row.deserialize(binaryReader, serializationContext);
            rowData.add(row);
        }

        if (serializationContext.getUdfSchemaVersion() >= 57)
            dynamicProperties.deserialize(binaryReader, serializationContext);
    }

    @Override
    public void serialize(UdfBinaryWriter binaryWriter, UdfSerializationContext serializationContext) throws IOException {
        binaryWriter.writeUdfGuid(id);
        // Throws if tableInfo is null; UdfDataScheme.serialize sets it on the empty table it
        // creates.
        tableInfo.serialize(binaryWriter, serializationContext);

        binaryWriter.writeUdfInt(rowData.size());
        for (var d : rowData) {
            d.serialize(binaryWriter, serializationContext);
        }
        dynamicProperties.serialize(binaryWriter, serializationContext);
    }
}
