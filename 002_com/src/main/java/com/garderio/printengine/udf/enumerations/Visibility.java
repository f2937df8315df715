package com.garderio.printengine.udf.enumerations;

/**
 * Whether an element is shown.
 */
public enum Visibility {
    Visible,
    Hidden,
    Collapsed
}
