package com.garderio.printengine.udf;

/**
 * Style flags of a UDF font, kept in an EnumSet.
 */
public enum FontStyleFlags {
    None,
    Bold,
    Italic,
    Underline,
    StrikeOut,
    AllCaps
}
