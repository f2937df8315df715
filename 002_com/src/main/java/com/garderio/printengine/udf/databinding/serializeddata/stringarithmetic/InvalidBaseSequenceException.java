package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

/**
 * Thrown when a base sequence is empty or repeats a symbol.
 */
public class InvalidBaseSequenceException extends StringMathException {
    public InvalidBaseSequenceException(String baseSequence) {
        super("Invalid base sequence: " + baseSequence);
    }
}
