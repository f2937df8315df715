/*
 * Base data for any encoded barcode: its type, its display text and an optional check digit, which
 * the constructor leaves unset for subclasses or callers to fill.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.udf.enumerations.BarcodeType;

public class BarcodeModel {
    public BarcodeModel(BarcodeType barcodeType, String humanReadableText)
    {
        setBarcodeType(barcodeType);
        // Only the constructor strips escape sequences, so text passed later to the setter is
        // stored as given.
        setHumanReadableText(com.garderio.printengine.barcodelibrary.encoders.Extensions.RemoveEscapeSequences(humanReadableText));
    }
    public BarcodeType barcodeType;
    public BarcodeType getBarcodeType() { return barcodeType; }
    public void setBarcodeType(BarcodeType barcodeType) { this.barcodeType = barcodeType; }

    public String humanReadableText;
    public String getHumanReadableText() { return humanReadableText; }
    public void setHumanReadableText(String humanReadableText) { this.humanReadableText = humanReadableText; }

    /// <summary>
/// Contains the check digit if a check digit is available.
/// </summary>
    public String checkDigit;
    public String getCheckDigit() { return checkDigit; }
    public void setCheckDigit(String checkDigit) { this.checkDigit = checkDigit; }
}
