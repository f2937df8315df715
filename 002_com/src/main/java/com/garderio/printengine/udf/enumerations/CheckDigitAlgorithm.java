package com.garderio.printengine.udf.enumerations;

/**
 * Check digit algorithms of the barcode encoders. BarcodeEntity stores the ordinal.
 */
public enum CheckDigitAlgorithm {
    None,
    MOD10,
    MOD43,
    MOD47,
    BIMOD47,
    MOD103,
    MOD10103
}
