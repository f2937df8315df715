/*
 * How the components of a CompositeBarcodeModel are arranged relative to each other.
 */
package com.garderio.printengine.barcodelibrary.encoders.composite;

public enum Placement {
    Vertical, Horizontal
}
