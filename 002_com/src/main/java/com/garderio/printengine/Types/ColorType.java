package com.garderio.printengine.Types;

/**
 * Colour mode of a print job: one monochrome panel, or full colour RGB.
 */
public enum ColorType {
    Monochrome,
    FullColor
}
