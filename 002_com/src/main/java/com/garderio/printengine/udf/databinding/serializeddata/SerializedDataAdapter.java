/*
 * Produces a one-column table of generated serial values instead of reading an outside source.
 * getDataTable resets the counters and builds one row per label: prefix, then each counter's
 * current value in insertion order, then suffix. After each row it advances the counters in
 * priority order by one step through CounterHelper. Generation stops once the label number reached
 * through start, step and copies would pass 9999, and numberOfLabels is then lowered to the count
 * produced.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.databinding.DataBindingConstants;
import com.garderio.printengine.udf.databinding.DataSourceColumnMetadata;
import com.garderio.printengine.udf.databinding.DataSourceTableMetadata;
import com.garderio.printengine.udf.databinding.IUdfDataAdapter;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.databinding.UdfRowData;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SerializedDataAdapter implements IUdfDataAdapter {
    /**
     * The same top label number, 9999, that the layout manager enforces.
     */
    private static final int MAX_LABEL_NUMBER = 9999;

    private final UUID typeId = DataBindingConstants.SerializedDataAdapterTypeId;
    /**
     * Fixed in the constructor and returned as-is by getTablesInformation.
     */
    private final List<DataSourceTableMetadata> tables;

    private SerializedCounters counters;
    /**
     * The number of rows to generate; getDataTable lowers it when the label limit is hit.
     */
    private int numberOfLabels;
    private String prefix = "";
    private String suffix = "";

    public SerializedDataAdapter() {
        // A single string column "C1" in table "T1" holds the generated values.
        DataSourceColumnMetadata columnMetadata = new DataSourceColumnMetadata();
        columnMetadata.setName("C1");
        columnMetadata.setDataType("String");
        List<DataSourceColumnMetadata> columns = new ArrayList<>();
        columns.add(columnMetadata);

        DataSourceTableMetadata tableMetadata = new DataSourceTableMetadata("T1", "", columns);
        tables = new ArrayList<>();
        tables.add(tableMetadata);

        counters = new SerializedCounters();
    }

    //region Getters and Setters
    @Override
    public UUID getTypeId() {
        return typeId;
    }

    public SerializedCounters getCounters() {
        return counters;
    }

    public int getNumberOfLabels() {
        return numberOfLabels;
    }

    public void setNumberOfLabels(int numberOfLabels) {
        this.numberOfLabels = numberOfLabels;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        prefix = value;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String value) {
        suffix = value;
    }
    //endregion Getters and Setters

    @Override
    public List<DataSourceTableMetadata> getTablesInformation(final UdfDataScheme dataScheme) {
        return tables;
    }

    @Override
    public UdfDataTable getDataTable(DataSourceTableMetadata requestedTableInfo, UdfDataScheme dataScheme) {
        UdfDataTable dataTable = new UdfDataTable();

        List<DataSourceColumnMetadata> columnMetadata = new ArrayList<>();
        // Column metadata is cloned so that the returned table does not share it with the
        // adapter's fixed metadata.
        for (DataSourceColumnMetadata c : tables.get(0).getColumns()) {
            columnMetadata.add(c.clone());
        }

        DataSourceTableMetadata tableMetaData = new DataSourceTableMetadata(tables.get(0).getName(),
                tables.get(0).getSchema(), columnMetadata);

        dataTable.setTableInfo(tableMetaData);
        // Starts one before the start label, and each row adds step × copies. With start 1, step 1
        // and 2 copies, row k reaches 2k, so rows stop after 4999 because 10000 > 9999.
        int targetLabelNumber = dataScheme.getDataPlacement().getStartLabelNumber() - 1;

        List<SerializedCounter> orderList = counters.getCountersByOrder();
        List<SerializedCounter> priorityList = counters.getCountersByPriority();
        // Resetting makes every call begin from the start values; the ordered lists share these
        // counters, so they see the reset.
        counters.resetCounterValues();

        for (int currentLabel = 0; currentLabel < numberOfLabels; currentLabel++) {
            int labelStep = dataScheme.getDataPlacement().getLabelStep();
            int delta = labelStep * dataScheme.getDataPlacement().getNumberOfCopies();
            targetLabelNumber += delta;
            if (targetLabelNumber > MAX_LABEL_NUMBER) {
                // Overwrites the stored count, so the truncation persists and is also what
                // serialize writes.
                numberOfLabels = currentLabel;
                break;
            }

            StringBuilder builder = new StringBuilder();

            builder.append(prefix);

            // Joins the values in insertion order, whatever their priorities.
            for (SerializedCounter counter : orderList) {
                builder.append(counter.getCurrentValue());
            }

            builder.append(suffix);

            UdfRowData row = dataTable.addNewRow();
            RichTextDocument rtDoc = new RichTextDocument();
            rtDoc.setText(builder.toString());
            row.setData(0, rtDoc);

            // Advanced after the row is built, so the first row shows the start values.
            CounterHelper.increment(priorityList, 1);
        }

        return dataTable;
    }

    @Override
    public SerializedDataAdapter clone() {
        SerializedDataAdapter prop = null;
        try {
            prop = (SerializedDataAdapter) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
            return null;
        }

        prop.prefix = getPrefix();
        prop.suffix = getSuffix();
        // Counters are deep-copied, so generating values on the clone does not move this adapter's
        // counters.
        prop.counters = getCounters().clone();

        return prop;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The field order here must match serialize: count, prefix, suffix, counters.
        numberOfLabels = reader.readUdfInt();
        prefix = reader.readUdfString();
        suffix = reader.readUdfString();

        counters.deserialize(reader, context);
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfInt(numberOfLabels);
        writer.writeUdfString(prefix);
        writer.writeUdfString(suffix);

        counters.serialize(writer, context);
    }
}
