/*
 * Result of a print attempt: whether the send succeeded, plus the exception that caused a failure,
 * if any.
 */
package com.garderio.printengine.printerservices;

public class PrintToPrinterResult {
    public boolean ReturnCode;
    public Exception Exception;

    public PrintToPrinterResult(boolean returnCode, Exception exception) {
        ReturnCode = returnCode;
        Exception = exception;
    }
}
