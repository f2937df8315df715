package com.garderio.printengine.udf.enumerations;

/**
 * Whether an image may be resized. Stored in UDF files by ordinal.
 */
public enum SizingType {
    AllowSizing,
    KeepOriginalSize
}
