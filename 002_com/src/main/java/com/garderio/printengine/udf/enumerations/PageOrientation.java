package com.garderio.printengine.udf.enumerations;

/**
 * Orientation of the page. Stored in UDF files by ordinal.
 */
public enum PageOrientation {
    Portrait,
    Landscape
}
