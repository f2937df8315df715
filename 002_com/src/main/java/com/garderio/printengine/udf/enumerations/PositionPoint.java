package com.garderio.printengine.udf.enumerations;

/**
 * A point of an object's box: rotation anchors and human-readable text locations of barcodes
 * (HRTopMiddle/HRBaseMiddle put the text between the guard bars, Free leaves it to separate
 * objects). Stored by ordinal.
 */
public enum PositionPoint {
    None,
    TopLeft,
    TopMiddle,
    TopRight,
    Center,
    BottomLeft,
    BottomMiddle,
    BottomRight,
    HRTopMiddle,
    HRBaseMiddle,
    Free;

    /**
     * The stored value: the ordinal.
     */
    public int getValue() {
        return ordinal();
    }
}
