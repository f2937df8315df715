package com.garderio.printengine.udf.enumerations;

/**
 * Data Matrix symbol shapes; the names are the shape words the encoders read.
 */
public enum DmxShape {
    Auto,
    Square,
    Rectangular
}
