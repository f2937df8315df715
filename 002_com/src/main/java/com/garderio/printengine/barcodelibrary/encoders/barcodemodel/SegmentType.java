package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

/**
 * Kind of a linear barcode segment: guard (start/center/stop) patterns or data characters.
 */
public enum SegmentType {
    Guard,
    Data
}
