package com.garderio.printengine.udf.enumerations;

/**
 * Type of a 110 block; stored as its ordinal.
 */
public enum Type110Block {
    BACKBONE
}
