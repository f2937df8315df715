package com.garderio.printengine.udf.enumerations;

/**
 * Horizontal alignment of the text within a paragraph. Stored in UDF files by ordinal.
 */
public enum TextAlignment {
    Left,
    Right,
    Center,
    Justify
}
