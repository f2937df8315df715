package com.garderio.printengine.udf.enumerations;

/**
 * Vertical alignment of an element within its parent. Stored in UDF files by ordinal or by name.
 */
public enum VerticalAlignment {
    Top,
    Center,
    Bottom,
    Stretch
}
