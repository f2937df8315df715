/*
 * Checked, message-only exception that FontMapper raises and catches within the same method.
 */
package com.garderio.printengine.fonts;

public class NoReplacementFontException extends Exception {

    public NoReplacementFontException(String InnerException){ super(InnerException); }

}
