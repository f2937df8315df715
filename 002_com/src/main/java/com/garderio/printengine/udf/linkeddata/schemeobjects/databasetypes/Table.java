package com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a data source: its name, its schema and its columns.
 */
public class Table implements Cloneable {
    private String name;
    private String schema;
    private List<ColumnInfo> columns = new ArrayList<>();

    public Table(String name, String schema) {
        this.name = name;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    /**
     * The live list: columns added to it belong to this table.
     */
    public List<ColumnInfo> getColumns() {
        return columns;
    }

    /**
     * Each column is cloned, so the copy can be edited on its own.
     */
    @Override
    public Table clone() {
        Table cloned;
        try {
            cloned = (Table) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        cloned.columns = new ArrayList<>();
        for (ColumnInfo column : columns) {
            cloned.columns.add(column.clone());
        }
        return cloned;
    }
}
