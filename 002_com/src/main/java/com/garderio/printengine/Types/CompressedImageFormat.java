package com.garderio.printengine.Types;

/**
 * Formats a BitmapImage can be compressed to.
 */
public enum CompressedImageFormat {
    Png,
    Jpeg
}
