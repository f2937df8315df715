package com.garderio.printengine.udf.databinding;

/**
 * Kind of label object bound data is shown in; stored as its ordinal.
 */
public enum VisualElementType {
    TEXT,
    BARCODE
}
