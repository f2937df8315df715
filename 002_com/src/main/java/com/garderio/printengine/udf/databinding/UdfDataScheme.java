/*
 * Holds one data-binding setup for a design. It covers the source table and chosen columns, the
 * selected record indices, the loaded result table and the refresh options, and it reads and
 * writes all of these in the UDF binary format. A data adapter supplies table lists and data.
 * refreshData swaps in a fresh table from the adapter and trims it to the selected rows unless all
 * records are used. serialize writes every field in one fixed order. deserialize reads the same
 * order, but reads later blocks only when the context's schema version reaches 40, 41, 55 or 57.
 * getTablesInformation, refreshData and serialize call the adapter without a null check, so it
 * must be set first, either through setDataAdapter or by deserialize.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.DynamicPropertiesHolder;
import com.garderio.printengine.udf.databinding.database.DataBindingFactory;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class UdfDataScheme implements IUdfSerializable {
    /**
     * Column metadata kept in the order it is written. Only the names are saved, and deserialize
     * rebuilds each entry by matching its name against tableToUse.
     */
    private final List<DataSourceColumnMetadata> columnFormats;
    /**
     * Zero-based row indices into resultTable, used by refreshData when useAllRecords is false and
     * saved as a counted list of ints.
     */
    private final List<Integer> selectedRecords;
    /**
     * The no-arg constructor sets typeId to a fixed value. schemeId starts random and is the key
     * createNewEntities uses to find this scheme in a design.
     */
    private UUID typeId, schemeId;
    private DataPlacementInfo dataPlacement;
    private boolean useAllRecords;
    /**
     * Stays null until refreshData, setResultsTable or deserialize fills it. getRecordValue and
     * setRecordValue then do nothing, and serialize replaces a null table with an empty one.
     */
    private UdfDataTable resultTable;
    private DataSourceTableMetadata tableToUse;
    private IUdfDataAdapter dataAdapter;
    private IUdfDataLayoutManager layoutManager;
    private boolean refreshDataWhenOpened;
    private boolean refreshDataBeforePrinted;
    private String editorId;
    private String labelCopiesColumnName;
    private Calendar creationDate;
    private DynamicPropertiesHolder dynamicProperties;

    /**
     * Starts with the fixed default type id, a new random scheme id, empty lists and the current
     * time as creation date.
     */
    public UdfDataScheme() {
        typeId = UUID.fromString("0CEAA74E-D42F-4D8D-99B2-35C2456E7A43");
        schemeId = UUID.randomUUID();

        columnFormats = new ArrayList<>();
        dataPlacement = new DataPlacementInfo();
        selectedRecords = new ArrayList<>();

        dynamicProperties = new DynamicPropertiesHolder();
        creationDate = Calendar.getInstance();
    }

    /**
     * Same as the default constructor except that the caller chooses the type id.
     */
    public UdfDataScheme(UUID typeId) {
        this.typeId = typeId;
        schemeId = UUID.randomUUID();

        columnFormats = new ArrayList<>();
        dataPlacement = new DataPlacementInfo();
        selectedRecords = new ArrayList<>();

        dynamicProperties = new DynamicPropertiesHolder();
        creationDate = Calendar.getInstance();
    }

    public UUID getTypeId() {
        return typeId;
    }

    /**
     * Returns the selected record(s)
     * For example SelectedRecords = { 2 } selects the 3rd record of the resultTable
     *
     * @return List of integer
     */
    public List<Integer> getSelectedRecords() {
        // Returns the field itself, so a caller's changes alter what refreshData keeps and what
        // serialize writes.
        return selectedRecords;
    }

    public UdfDataTable getResultTable() {
        return resultTable;
    }

    public List<DataSourceColumnMetadata> getColumnFormats() {
        return columnFormats;
    }

    public UUID getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(UUID schemeId) {
        this.schemeId = schemeId;
    }

    public DataPlacementInfo getDataPlacement() {
        return dataPlacement;
    }

    public void setDataPlacement(DataPlacementInfo dataPlacement) {
        this.dataPlacement = dataPlacement;
    }

    public boolean isUseAllRecords() {
        return useAllRecords;
    }

    public void setUseAllRecords(boolean useAllRecords) {
        this.useAllRecords = useAllRecords;
    }

    public DataSourceTableMetadata getTableToUse() {
        return tableToUse;
    }

    public void setTableToUse(DataSourceTableMetadata tableToUse) {
        this.tableToUse = tableToUse;
    }

    public IUdfDataAdapter getDataAdapter() {
        return dataAdapter;
    }

    public void setDataAdapter(IUdfDataAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public IUdfDataLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(IUdfDataLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public List<DataSourceTableMetadata> getTablesInformation() {
        // Passes this scheme to the adapter so it can read the scheme's settings; throws
        // NullPointerException if no adapter is set.
        return dataAdapter.getTablesInformation(this);
    }

    public UdfDataTable refreshData() {
        // The previous table is returned, not the new one; read the new data through
        // getResultTable afterwards.
        final var oldData = resultTable;
        resultTable = dataAdapter.getDataTable(tableToUse, this);
        // A null or empty selection, or useAllRecords being true, leaves every fetched row. For
        // example, with selection {0, 2} and four fetched rows, only the former rows 0 and 2
        // remain.
        if (!useAllRecords && getSelectedRecords() != null && !getSelectedRecords().isEmpty())
            resultTable.applyRowRangesFilter(getSelectedRecords());

        return oldData;
    }


    /**
     * Adds this entity into the design
     *
     * @param design A UDF design
     */
    public void createNewEntities(Design design) {
        // Adds the scheme only when the design has none with this schemeId, so calling again does
        // not duplicate it.
        if (design.getDataScheme(schemeId) == null)
            design.addDataScheme(this);
    }

    public void setRecordValue(int col, int row, RichTextDocument rtf) {
        if (resultTable == null)
            return;
        // Index errors from the table's list or row array propagate to the caller.
        resultTable.setRecord(col, row, rtf);
    }

    public RichTextDocument getRecordValue(int col, int row) {
        if (resultTable == null)
            return null;
        return resultTable.getRecord(col, row);
    }

    public void setResultsTable(UdfDataTable dt) {
        resultTable = dt;
    }

    public boolean getRefreshDataWhenOpened() {
        return refreshDataWhenOpened;
    }

    public void setRefreshDataWhenOpened(boolean refreshDataWhenOpened) {
        this.refreshDataWhenOpened = refreshDataWhenOpened;
    }

    public boolean getRefreshDataBeforePrinted() {
        return refreshDataBeforePrinted;
    }

    public void setRefreshDataBeforePrinted(boolean refreshDataBeforePrinted) {
        this.refreshDataBeforePrinted = refreshDataBeforePrinted;
    }

    public String getLabelCopiesColumnName() {
        return labelCopiesColumnName;
    }

    public void setLabelCopiesColumn(String labelCopiesColumnName) {
        this.labelCopiesColumnName = labelCopiesColumnName;
    }

    public Calendar getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Calendar creationDate) {
        this.creationDate = creationDate;
    }

    public DynamicPropertiesHolder getDynamicProperties() {
        return dynamicProperties;
    }

    public void setDynamicProperties(DynamicPropertiesHolder dynamicProperties) {
        this.dynamicProperties = dynamicProperties;
    }

    @Override
    public void deserialize(UdfBinaryReader binaryReader, UdfSerializationContext serializationContext) throws IOException {
        // Fields must be read in exactly the order serialize writes them.
        schemeId = binaryReader.readUdfGuid();

        // The saved adapter type id selects the adapter implementation from DataBindingFactory,
        // and that adapter then reads its own section of the stream.
        var adapterId = binaryReader.readUdfGuid();
        //Find the adapter

        dataAdapter = DataBindingFactory.getAdapter(adapterId);
        dataAdapter.deserialize(binaryReader, serializationContext);

        // Cleared so that a repeated deserialize does not append to earlier selections.
        selectedRecords.clear();

        var selectedRecordsCount = binaryReader.readUdfInt();
        for (var i = 0; i < selectedRecordsCount; ++i) {
            int x = binaryReader.readUdfInt();
            this.selectedRecords.add(x);
        }

        // A new table replaces any loaded one; it reads its id, metadata and rows from the stream.
        resultTable = new UdfDataTable();
        resultTable.deserialize(binaryReader, serializationContext);
        dataPlacement.deserialize(binaryReader, serializationContext);

        // Streams below version 40 carry no type id, so the constructor's value is kept.
        if (serializationContext.getUdfSchemaVersion() >= 40)
            typeId = binaryReader.readUdfGuid();

        if (serializationContext.getUdfSchemaVersion() >= 41) {
            var hasTableToUse = binaryReader.readUdfBoolean();
            if (hasTableToUse) {
                // The empty names are placeholders that the metadata's own deserialize overwrites.
                tableToUse = new DataSourceTableMetadata("", "");
                tableToUse.deserialize(binaryReader, serializationContext);
            }

            // Starts over so that only the columns named in the stream remain.
            columnFormats.clear();
            var colCount = binaryReader.readUdfInt();
            for (var i = 0; i < colCount; ++i) {
                var colName = binaryReader.readUdfString();

                // Columns are matched by name against tableToUse. When several names match, the
                // last one wins. When none matches, a column holding only the name is added.
                DataSourceColumnMetadata availableColumn = null;
                if (tableToUse != null) {
                    for (var col : tableToUse.getColumns()) {
                        if (col.getName().equals(colName)) {
                            availableColumn = col;
                        }
                    }
                }

                if (availableColumn == null) {
                    availableColumn = new DataSourceColumnMetadata();
                    availableColumn.setName(colName);
                }
                addUdfDataColumnInfo(availableColumn);
            }
        }

        // Below version 55 both refresh flags keep their current values, which are false on a new
        // instance.
        if (serializationContext.getUdfSchemaVersion() >= 55) {
            refreshDataWhenOpened = binaryReader.readUdfBoolean();
            refreshDataBeforePrinted = binaryReader.readUdfBoolean();
        }


        // Below version 57 the constructor's creation time and dynamic properties stay, and
        // useAllRecords keeps its current value.
        if (serializationContext.getUdfSchemaVersion() >= 57) {
            editorId = binaryReader.readUdfString();
            labelCopiesColumnName = binaryReader.readUdfString();
            creationDate = binaryReader.readUdfDate();
            useAllRecords = binaryReader.readUdfBoolean();
            dynamicProperties.deserialize(binaryReader, serializationContext);
        }
    }

    public void addUdfDataColumnInfo(DataSourceColumnMetadata info) {
        columnFormats.add(info);
    }

    @Override
    public void serialize(UdfBinaryWriter binaryWriter, UdfSerializationContext serializationContext) throws IOException {
        binaryWriter.writeUdfGuid(schemeId);

        //Save the adapter
        binaryWriter.writeUdfGuid(dataAdapter.getTypeId());
        // The adapter writes its own data right after its type id, which deserialize uses to pick
        // the same adapter.
        dataAdapter.serialize(binaryWriter, serializationContext);

        binaryWriter.writeUdfInt(selectedRecords.size());
        for (var record : selectedRecords) {
            binaryWriter.writeUdfInt(record);
        }

        // Supplies an empty table with blank metadata because the table's serialize needs table
        // info. As a result resultTable is never null after a save.
        if (resultTable == null) {
            resultTable = new UdfDataTable();
            resultTable.setTableInfo(new DataSourceTableMetadata("", ""));
        }
        resultTable.serialize(binaryWriter, serializationContext);

        dataPlacement.serialize(binaryWriter, serializationContext);
        binaryWriter.writeUdfGuid(typeId);

        // Presence flag read back as hasTableToUse; the metadata follows only when it is true.
        binaryWriter.writeUdfBoolean(tableToUse != null);
        if (tableToUse != null)
            tableToUse.serialize(binaryWriter, serializationContext);

        // Only column names are written; deserialize looks up the full metadata by name in
        // tableToUse.
        binaryWriter.writeUdfInt(columnFormats.size());
        for (var col : columnFormats) {
            binaryWriter.writeUdfString(col.getName());
        }

        binaryWriter.writeUdfBoolean(refreshDataWhenOpened);
        binaryWriter.writeUdfBoolean(refreshDataBeforePrinted);

        // Null strings are written as empty strings, so they come back as "" rather than null.
        binaryWriter.writeUdfString((editorId != null? editorId : ""));
        binaryWriter.writeUdfString((labelCopiesColumnName != null? labelCopiesColumnName : ""));
        binaryWriter.writeUdfDate(creationDate);
        binaryWriter.writeUdfBoolean(useAllRecords);
        dynamicProperties.serialize(binaryWriter, serializationContext);
    }
}
