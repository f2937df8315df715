package com.garderio.printengine.udf.enumerations;

/**
 * Stored by ordinal in templates.
 */
public enum FillRule {
    EvenOdd,
    Nonzero
}
