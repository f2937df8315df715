package com.garderio.printengine.udf.enumerations;

/**
 * Horizontal alignment of an element within its parent.
 */
public enum HorizontalAlignment {
    Left,
    Center,
    Right,
    Stretch
}
