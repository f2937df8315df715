/*
 * Maps a mode to its declaration position by name; a null type throws.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

public abstract class EncodingTypeUtils {
    public static int toOrdinal(EncodingType type) {
        return EncodingType.valueOf(type.name()).ordinal();
    }
}
