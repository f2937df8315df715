package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

/**
 * Specifies the encoding of the string that the barcode will contain.
 */
public enum StringEncoding
{
    ASCII,

    UTF8,

    AUTO
}
