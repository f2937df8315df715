package com.garderio.printengine.udf.enumerations;

/**
 * Corner of the sheet where label numbering starts. Stored in UDF files by ordinal.
 */
public enum StartLabelPos {
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight
}
