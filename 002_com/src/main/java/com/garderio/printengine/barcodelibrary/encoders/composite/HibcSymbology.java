/*
 * Symbologies an HIBC barcode may use; HibcEncoder builds only Code39 and DataMatrix.
 */
package com.garderio.printengine.barcodelibrary.encoders.composite;

public enum HibcSymbology {
    Code39, Code128, CodablockF, DataMatrix
}
