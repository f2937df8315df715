package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

/**
 * An argument that a method cannot take: the message, and the argument's name or value (possibly
 * empty), which callers pass for context only.
 */
public class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String message, String argument) {
        super(message);
    }
}
