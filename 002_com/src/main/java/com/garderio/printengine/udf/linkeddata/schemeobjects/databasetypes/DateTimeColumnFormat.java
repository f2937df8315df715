package com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes;

/**
 * The standard date/time formats a date column can be shown in, after the one-letter format
 * specifiers of NetToJavaDateTimeFormatConvertor (d, D, t, T, f, F, g, G).
 */
public enum DateTimeColumnFormat {
    SHORT_DATE,
    LONG_DATE,
    SHORT_TIME,
    LONG_TIME,
    FULL_SHORT,
    FULL_LONG,
    GENERAL_SHORT,
    GENERAL_LONG
}
