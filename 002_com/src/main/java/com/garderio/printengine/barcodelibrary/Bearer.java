package com.garderio.printengine.barcodelibrary;

/**
 * Enum to define Bearer sides.
 */
public enum Bearer
{
    None,
    BearerBars,
    BearerBox,
}
