/*
 * Holds one offset pair that the constructor sets and the two getters read back.
 */
package com.garderio.printengine.renderers;

/**
 * Moves by a fixed offset in document units.
 */
public class TranslateTransform extends Transform {
    /**
     * Both offsets are final, so a built transform never changes; a different offset needs a new
     * instance.
     */
    private final double offsetX;
    private final double offsetY;

    public TranslateTransform(double offsetX, double offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
