/*
 * Six encodation modes, whose ordinals follow this declaration order.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

public enum EncodingType
{
    ASCII,
    C40,
    Text,
    X12,
    EDIFACT,
    BINARY,
}
