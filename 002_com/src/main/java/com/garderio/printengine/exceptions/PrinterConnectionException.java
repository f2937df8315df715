/*
 * A distinct SdkApiException type whose constructor only forwards the message upward.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class PrinterConnectionException extends SdkApiException {
    public PrinterConnectionException(String string) {
        super(string);
    }
}
