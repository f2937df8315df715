/*
 * Distinct subtype of SdkApiException that holds nothing but the message it forwards.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class UnsupportedPrinterException extends SdkApiException {
    public UnsupportedPrinterException(String string) {
        super(string);
    }
}
