/*
 * Narrows SdkApiException to its own catchable type, carrying just a message.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class PrinterDiscoveryException extends SdkApiException {
    public PrinterDiscoveryException(String string) {
        super(string);
    }
}
