package com.garderio.printengine.renderers;

/**
 * How an image entity without an image is drawn: the placeholder image, or a cross.
 */
public enum ImagePlaceholderMode {
    DrawImage,
    DrawX
}
