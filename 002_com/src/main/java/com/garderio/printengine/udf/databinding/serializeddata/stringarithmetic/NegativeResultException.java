package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

/**
 * Thrown when a result falls below the smallest value the base sequence can write.
 */
public class NegativeResultException extends StringMathException {
    public NegativeResultException() {
        super("The result is negative.");
    }
}
