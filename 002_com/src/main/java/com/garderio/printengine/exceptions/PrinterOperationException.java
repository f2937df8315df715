/*
 * Adds only a type to SdkApiException; the message goes straight to super.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class PrinterOperationException extends SdkApiException {
    public PrinterOperationException(String string) {
        super(string);
    }
}
