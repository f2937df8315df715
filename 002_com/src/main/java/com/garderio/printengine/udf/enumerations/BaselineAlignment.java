package com.garderio.printengine.udf.enumerations;

/**
 * Vertical placement of a run relative to the line baseline. Stored in UDF files by ordinal.
 */
public enum BaselineAlignment {
    BASELINE,
    SUPERSCRIPT,
    SUBSCRIPT
}
