/*
 * When there is nothing to query, run returns the carried table unchanged. Otherwise it builds a
 * throwaway database and loads every carried row into it. It then runs the query and maps the
 * cursor back into a new table. Result column metadata is cloned from carried columns with the
 * same name, compared case-insensitively, and the finally block closes the database once it has
 * been created.
 */
package com.garderio.printengine.udf.databinding.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.garderio.printengine.udf.databinding.DataSourceColumnMetadata;
import com.garderio.printengine.udf.databinding.DataSourceTableMetadata;
import com.garderio.printengine.udf.databinding.QueryDefinition;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.databinding.UdfRowData;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an adapter's query over the rows the template carries for its data scheme. The rows are
 * copied into an in-memory SQLite table named like the data table, the query's own SELECT
 * statement runs on it with the filter values bound as parameters, and the result becomes the new
 * data table.
 */
class CarriedDataQuery {
    /**
     * Case-insensitive pattern for a column's declared data type: "Int32" matches through "int"
     * and gets NUMERIC affinity, while "VarChar" matches nothing and gets TEXT.
     */
    private static final String NUMBER_TYPES = "(?i).*(int|long|short|byte|single|double|float|decimal|number|numeric|currency).*";

    static UdfDataTable run(DataSourceTableMetadata tableMetadata, UdfDataScheme scheme, QueryDefinition query) {
        UdfDataTable carried = scheme.getResultTable();
        // With no carried table or no table metadata there is nothing to load, so the carried
        // value, possibly null, goes back as is.
        if (carried == null || carried.getTableInfo() == null) {
            return carried;
        }
        DataSourceTableMetadata carriedInfo = carried.getTableInfo();
        // The caller's table name wins, then the carried name, then "Data", and the same name is
        // later passed to the query's SELECT builder so the statement names the table created
        // here.
        String tableName = tableMetadata != null && !TextUtils.isEmpty(tableMetadata.getName())
                ? tableMetadata.getName() : carriedInfo.getName();
        if (TextUtils.isEmpty(tableName)) {
            tableName = "Data";
        }
        List<DataSourceColumnMetadata> columns = carriedInfo.getColumns();

        // A null path gives an in-memory database that exists only until close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            StringBuilder create = new StringBuilder("CREATE TABLE ").append(quote(tableName)).append(" (");
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(tableName)).append(" VALUES (");
            for (int i = 0; i < columns.size(); i++) {
                DataSourceColumnMetadata column = columns.get(i);
                boolean number = column.getDataType() != null && column.getDataType().matches(NUMBER_TYPES);
                create.append(i > 0 ? ", " : "").append(quote(column.getName())).append(number ? " NUMERIC" : " TEXT");
                // The INSERT names no columns, so each value lands in table column order, one
                // placeholder per column.
                insert.append(i > 0 ? ", ?" : "?");
            }
            db.execSQL(create.append(")").toString());

            SQLiteStatement statement = db.compileStatement(insert.append(")").toString());
            for (UdfRowData row : carried.getRowData()) {
                statement.clearBindings();
                for (int i = 0; i < columns.size(); i++) {
                    // A row shorter than the column list gets NULL for the missing cells; cells
                    // beyond the column list are never read.
                    RichTextDocument cell = i < row.getColumnData().size() ? row.getData(i) : null;
                    if (cell == null || cell.getText() == null) {
                        // SQLite bind indexes start at 1, hence i + 1.
                        statement.bindNull(i + 1);
                    } else {
                        statement.bindString(i + 1, cell.getText());
                    }
                }
                statement.executeInsert();
            }
            statement.close();

            String sql = query.getSqlSelectStatement(tableName, null, query.getColumnNames());
            List<String> values = query.getFilterValues();
            // Filter values fill the statement's ? placeholders in list order, so their count and
            // order must match the SELECT the query generates.
            try (Cursor cursor = db.rawQuery(sql, values.toArray(new String[0]))) {
                List<DataSourceColumnMetadata> resultColumns = new ArrayList<>();
                for (String name : cursor.getColumnNames()) {
                    DataSourceColumnMetadata resultColumn = null;
                    // There is no break, so if two carried columns differ only in case, the last
                    // one wins.
                    for (DataSourceColumnMetadata column : columns) {
                        if (column.getName().equalsIgnoreCase(name)) {
                            resultColumn = column.clone();
                        }
                    }
                    // A computed or aliased result column has no carried match and gets metadata
                    // holding only its name.
                    if (resultColumn == null) {
                        resultColumn = new DataSourceColumnMetadata();
                        resultColumn.setName(name);
                    }
                    resultColumns.add(resultColumn);
                }

                UdfDataTable result = new UdfDataTable();
                // The result keeps the carried table's name and schema, not the tableName used in
                // the SQL.
                result.setTableInfo(new DataSourceTableMetadata(carriedInfo.getName(), carriedInfo.getSchema(), resultColumns));
                while (cursor.moveToNext()) {
                    UdfRowData row = result.addNewRow();
                    for (int i = 0; i < resultColumns.size(); i++) {
                        RichTextDocument cell = new RichTextDocument();
                        // SQL NULL becomes empty text, and every value, numeric ones included, is
                        // read back as a string.
                        cell.setText(cursor.isNull(i) ? "" : cursor.getString(i));
                        row.setData(i, cell);
                    }
                }
                return result;
            }
        } finally {
            db.close();
        }
    }

    /**
     * Double-quotes an identifier and doubles any quote inside it, so My "Col" becomes "My
     * ""Col""" and names with spaces or keywords stay valid SQL.
     */
    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
