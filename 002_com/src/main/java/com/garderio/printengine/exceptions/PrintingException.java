/*
 * Message-only SdkApiException subtype with no fields of its own.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class PrintingException extends SdkApiException {
    public PrintingException(String string) {
        super(string);
    }
}
