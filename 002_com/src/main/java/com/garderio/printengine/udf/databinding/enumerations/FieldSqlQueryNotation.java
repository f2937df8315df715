package com.garderio.printengine.udf.databinding.enumerations;

/**
 * How field and table names are written in generated SQL: STANDARD puts them in square brackets,
 * ORACLE writes them bare. Stored as its ordinal.
 */
public enum FieldSqlQueryNotation {
    STANDARD,
    ORACLE
}
