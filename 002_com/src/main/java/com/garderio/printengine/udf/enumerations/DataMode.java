package com.garderio.printengine.udf.enumerations;

/**
 * Where an entity takes its bound data from.
 */
public enum DataMode {
    Design,
    Print
}
