/*
 * Returns an EncodingType constant's ordinal, after looking the constant up again by name through
 * valueOf.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

public abstract class EncodingTypeOrdinal {
    public static int getOrdinal(EncodingType enc) {
        EncodingType encType = EncodingType.valueOf(enc.name());
        return encType.ordinal();
    }
}
