/*
 * Immutable description of one barcode module: whether it is filled, whether it is wide, and its
 * height level.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

public class Block {

    public Block(boolean isFilled, boolean isWide, byte height)
    {
        this._isFilled = isFilled;
        this._isWide = isWide;
        this._height = height;
    }

    private final boolean _isFilled;
    public boolean IsFilled() { return _isFilled; }

    private final boolean _isWide;
    public boolean IsWide() { return _isWide; }

    private final byte _height;
    public byte GetHeight() { return _height; }

}
