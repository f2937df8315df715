package com.garderio.printengine.udf.enumerations;

/**
 * Data Matrix error correction levels; the names are the ECC words the encoders read.
 */
public enum DmxErrorCorrection {
    ECC000,
    ECC050,
    ECC080,
    ECC100,
    ECC140,
    ECC200
}
