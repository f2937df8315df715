package com.garderio.printengine.udf.enumerations;

/**
 * How a serialization scheme places its values on the labels.
 */
public enum SerializationMode {
    Sequential,
    Repeat
}
