/*
 * Code 128 tables; under Auto, EncodingParser picks a table for each run.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

public enum Code128Table {
    Auto,
    A,
    B,
    C;
}
