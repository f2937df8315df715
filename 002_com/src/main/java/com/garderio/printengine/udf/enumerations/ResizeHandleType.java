package com.garderio.printengine.udf.enumerations;

/**
 * Which resize handles an entity offers in an editor. Stored in UDF files by ordinal.
 */
public enum ResizeHandleType {
    None,
    All,
    Horizontal,
    Vertical,
    Corners;

    /** The value stored in UDF files, which is the ordinal. */
    public int getValue() {
        return ordinal();
    }
}
