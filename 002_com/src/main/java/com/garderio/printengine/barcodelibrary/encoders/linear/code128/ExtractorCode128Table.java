/*
 * Names the Code 128 table choices: automatic, or A, B or C.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

public enum ExtractorCode128Table {
    Auto,
    A,
    B,
    C;
}
