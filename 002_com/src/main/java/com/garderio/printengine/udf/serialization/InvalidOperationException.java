package com.garderio.printengine.udf.serialization;

/**
 * Thrown when an operation is not allowed by the library.
 */
public class InvalidOperationException extends Exception {

    /**
     * Checked exception, because it extends Exception. Callers must catch or declare it, unlike
     * UnsupportedOperationException.
     */
    public InvalidOperationException() {
        super();
    }

    public InvalidOperationException(String message) {
        super(message);
    }

    public InvalidOperationException(Throwable cause) {
        super(cause);
    }

    public InvalidOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
