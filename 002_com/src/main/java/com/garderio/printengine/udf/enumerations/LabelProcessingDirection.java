package com.garderio.printengine.udf.enumerations;

/**
 * Order in which the labels of a sheet are filled. Stored in UDF files by ordinal.
 */
public enum LabelProcessingDirection {
    HORIZONTAL,
    VERTICAL
}
