package com.garderio.printengine.udf.enumerations;

/**
 * Weeding applied to a cut text entity. Stored in UDF files by ordinal.
 */
public enum WeedingType {
    None,
    Inside,
    Outside,
    Box
}
