/*
 * Exposes a date-time expression as a one-column string data source for label printing. The
 * constructor builds the single table description once. getDataTable copies its columns and fills
 * one row per label, each row holding the expression text with every command token's date moved on
 * by the increments once per earlier label. When there are no increments it adds a single
 * unshifted row instead. getDataTable may lower numberOfLabels when label numbers would pass the
 * limit, and serialize and deserialize store the settings, the expression and the increments in
 * one fixed order.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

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
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class DateTimeDataAdapter implements IUdfDataAdapter {
    /**
     * Highest label number a generated row may reach; getDataTable stops adding rows once the
     * running label number passes it.
     */
    private static final int MAX_LABEL_NUMBER = 9999;

    private UUID typeId = DataBindingConstants.DateTimeDataAdapterTypeId;

    private List<DataSourceTableMetadata> tables;

    private DateTimeExpression expression = new DateTimeExpression();

    private Calendar dateTimeValue;
    private int numberOfLabels;
    private boolean useCustomDateTimeValue;
    private boolean useCustomFormat;

    private List<DateTimeIncrement> dateTimeIncrements = new ArrayList<>();


    @Override
    public UUID getTypeId() {
        return this.typeId;
    }

    public DateTimeExpression getExpression() {
        return this.expression;
    }

    public void setExpression(DateTimeExpression expression) {
        this.expression = expression;
    }

    public Calendar getDateTimeValue() {
        return this.dateTimeValue;
    }

    public void setDateTimeValue(Calendar value) {
        this.dateTimeValue = value;
    }

    public int getNumberOfLabels() {
        return this.numberOfLabels;
    }

    public void setNumberOfLabels(int number) {
        this.numberOfLabels = number;
    }

    public boolean isUseCustomFormat() {
        return this.useCustomFormat;
    }

    public void setUseCustomFormat(boolean value) {
        this.useCustomFormat = value;
    }

    public boolean isUseCustomDateTimeValue() {
        return this.useCustomDateTimeValue;
    }

    public void setUseCustomDateTimeValue(boolean useCustomDateTimeValue) {
        this.useCustomDateTimeValue = useCustomDateTimeValue;
    }

    public List<DateTimeIncrement> getDateTimeIncrements() {
        return this.dateTimeIncrements;
    }

    public void setDateTimeIncrements(List<DateTimeIncrement> dateTimeIncrements) {
        this.dateTimeIncrements = dateTimeIncrements;
    }

    /**
     * Builds the only table description: one column named DateTimeData of type System.String, with
     * empty name and schema strings.
     */
    public DateTimeDataAdapter() {
        DataSourceColumnMetadata columnMetadata = new DataSourceColumnMetadata();
        columnMetadata.setName("DateTimeData");
        columnMetadata.setDataType("System.String");

        List<DataSourceColumnMetadata> columns = new ArrayList<>();
        columns.add(columnMetadata);

        DataSourceTableMetadata tableMetadata = new DataSourceTableMetadata("", "", columns);

        tables = new ArrayList<>();
        tables.add(tableMetadata);
    }

    /**
     * Returns the list built in the constructor for any scheme, so callers receive the adapter's
     * own list.
     */
    public List<DataSourceTableMetadata> getTablesInformation(UdfDataScheme dataScheme) {
        return tables;
    }

    public UdfDataTable getDataTable(DataSourceTableMetadata tableInfo, UdfDataScheme dataScheme) {
        UdfDataTable table = new UdfDataTable();

        // Columns are cloned so the returned table does not share column objects with the
        // adapter's own description.
        List<DataSourceColumnMetadata> newColumns = new ArrayList<>();
        for (DataSourceColumnMetadata column : tables.get(0).getColumns()) {
            newColumns.add(column.clone());
        }
        DataSourceTableMetadata tableMetadata = new DataSourceTableMetadata(tables.get(0).getName(), tables.get(0).getSchema(), newColumns);

        table.setTableInfo(tableMetadata);

        // add dynamic increment rows
        if (!getDateTimeIncrements().isEmpty()) {
            // Starts one below the first label number so the first loop pass lands on start - 1 +
            // step * copies.
            int labelNumber = dataScheme.getDataPlacement().getStartLabelNumber() - 1;

            for (int i = 0; i < getNumberOfLabels(); i++) {
                int step = dataScheme.getDataPlacement().getLabelStep();
                int copies = dataScheme.getDataPlacement().getNumberOfCopies();

                // Each row advances the label number by step times copies. Example: start 1, step
                // 1, copies 2 gives 2, 4, 6 and so on; row index 4999 would reach 10000, so the
                // loop stops there and numberOfLabels becomes 4999.
                labelNumber += step * copies;

                if (labelNumber > MAX_LABEL_NUMBER) {
                    // The adapter's numberOfLabels is cut to the rows actually added and stays
                    // changed after this call.
                    this.setNumberOfLabels(i);
                    break;
                }

                UdfRowData row = table.addNewRow();

                // Row i shows the expression with its dates moved on by the increments i times.
                RichTextDocument richTextDocument = new RichTextDocument();
                richTextDocument.setText(getExpressionValue(i));

                row.setData(0, richTextDocument);
            }
        } else { // no increment, add just one row
            // Without increments numberOfLabels is ignored and exactly one row with the unshifted
            // expression is produced.
            UdfRowData row = table.addNewRow();

            RichTextDocument richTextDocument = new RichTextDocument();
            richTextDocument.setText(getExpressionValue(0));

            row.setData(0, richTextDocument);
        }

        return table;
    }

    /**
     * The expression's text for the given label: each command token formats a copy of its date
     * (the current time when it uses the system time) with the increments applied once per label
     * before this one. The tokens keep their own date and flag.
     */
    private String getExpressionValue(int label) {
        // The tokens' own dates and system-time flags are recorded so the finally block can put
        // them back after formatting.
        List<CommandToken> commands = new ArrayList<>();
        List<Calendar> dates = new ArrayList<>();
        List<Boolean> systemFlags = new ArrayList<>();
        for (DateTimeToken token : getExpression().getTokens()) {
            if (token instanceof CommandToken) {
                CommandToken command = (CommandToken) token;
                commands.add(command);
                dates.add(command.getDate());
                systemFlags.add(command.isUseSystemDateTime());

                // The Calendar is cloned so the increments' add calls never change the token's
                // stored date; a null date falls back to the current time, as in the system-time
                // case.
                Calendar date = (Calendar) (command.isUseSystemDateTime() || command.getDate() == null
                        ? Calendar.getInstance() : command.getDate()).clone();
                // Increments run label times, each pass applying every increment in list order.
                // Example: label 2 with +1 day and +3 hours gives the base date plus 2 days and 6
                // hours.
                for (int n = 0; n < label; n++) {
                    for (DateTimeIncrement increment : getDateTimeIncrements()) {
                        increment.addStepToDateTime(date);
                    }
                }
                command.setDate(date);
                command.setUseSystemDateTime(false);
            }
        }
        try {
            return getExpression().getValue();
        } finally {
            // Runs even when getValue throws, so the expression keeps its original dates and flags
            // for the next label.
            for (int i = 0; i < commands.size(); i++) {
                commands.get(i).setDate(dates.get(i));
                commands.get(i).setUseSystemDateTime(systemFlags.get(i));
            }
        }
    }

    /**
     * Only the expression is deep-copied; the table list, the increments list, the Calendar value
     * and the other fields are shared with the original. On CloneNotSupportedException the message
     * is printed and null returned.
     */
    public DateTimeDataAdapter clone() {
        // call the default clone method
        DateTimeDataAdapter clone = null;
        try {
            clone = (DateTimeDataAdapter) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
            return null;
        }

        clone.expression = this.expression.clone();

        return clone;
    }

    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.dateTimeValue = reader.readUdfDate();
        this.numberOfLabels = reader.readUdfInt();
        this.useCustomDateTimeValue = reader.readUdfBoolean();
        this.useCustomFormat = reader.readUdfBoolean();
        this.expression.deserialize(reader, context);

        // Increments are read only for schema versions above 57, and older data leaves the list as
        // it is. Read increments are appended to the current list rather than replacing it.
        if (context.getUdfSchemaVersion() > 57) {
            int numberOfIncrements = reader.readUdfInt();
            for (int i = 0; i < numberOfIncrements; i++) {
                DateTimeIncrement dateTimeIncrement = new DateTimeIncrement();
                dateTimeIncrement.deserialize(reader, context);
                this.dateTimeIncrements.add(dateTimeIncrement);
            }
        }
    }

    /**
     * The field order here must match the reads in deserialize.
     */
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfDate(this.dateTimeValue);
        writer.writeUdfInt(this.numberOfLabels);
        writer.writeUdfBoolean(this.useCustomDateTimeValue);
        writer.writeUdfBoolean(this.useCustomFormat);
        this.expression.serialize(writer, context);
        // The increment count and entries are always written, while deserialize reads them only
        // when the context's schema version is above 57.
        writer.writeUdfInt(this.dateTimeIncrements.size());
        for (DateTimeIncrement increment : this.dateTimeIncrements) {
            increment.serialize(writer, context);
        }
    }
}
