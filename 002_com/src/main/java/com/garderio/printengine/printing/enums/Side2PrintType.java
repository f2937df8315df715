package com.garderio.printengine.printing.enums;

/**
 * How the second side of a sheet is printed.
 */
public enum Side2PrintType {
    Normal,
    Mirrored
}
