/*
 * SdkApiException subtype whose single constructor passes its message to the parent.
 */
package com.garderio.printengine.exceptions;

import com.garderio.api.SdkApiException;

public class TemplateNotLoadedException extends SdkApiException {
    public TemplateNotLoadedException(String string) {
        super(string);
    }
}
