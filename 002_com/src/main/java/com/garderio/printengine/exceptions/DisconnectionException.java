/*
 * Message-only SdkApiException subtype, letting callers catch this case on its own.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class DisconnectionException extends SdkApiException {
    public DisconnectionException(String string) {
        super(string);
    }
}
