package com.garderio.printengine.udf.databinding.database;

/**
 * The kind of data source a database adapter was made for.
 */
public enum DatabaseType {
    ACCESS,
    EXCEL,
    SQL,
    DELIMITED_TEXT_FILE
}
