/*
 * Unchecked exception whose four constructors pass any message and cause straight to
 * RuntimeException, so methods that throw it need no throws clause.
 */
package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

public class StringMathException extends RuntimeException
{
    public StringMathException() {
        super();
    }

    public StringMathException(String message) {
        super(message);
    }

    public StringMathException(Throwable cause) {
        super(cause);
    }

    public StringMathException(String message, Throwable cause) {
        super(message, cause);
    }
}
