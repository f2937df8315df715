package com.garderio.printengine.udf.enumerations;

/**
 * QR error correction levels, lowest to highest.
 */
public enum QRErrorCorrection {
    L,
    M,
    Q,
    H
}
