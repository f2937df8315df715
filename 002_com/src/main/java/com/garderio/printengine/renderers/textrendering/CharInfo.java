/*
 * Per-character layout values that layout code fills through the setters and reads back later. The
 * class does no computing of its own, and unset fields stay 0, '\0' or null.
 */
package com.garderio.printengine.renderers.textrendering;

import com.garderio.printengine.udf.enumerations.BaselineAlignment;

/**
 * Layout information of one paragraph character: its run, width, type and font metrics.
 */
public class CharInfo {
    /**
     * runNumber and character are public and have setters but no getters, so readers use the
     * fields directly.
     */
    public int runNumber;
    public char character;
    private BaselineAlignment charBaselineAlignment;
    private CharType charType;
    /**
     * Stored as a whole number, so a fractional width from ITextMetrics.GetTextWidths has to be
     * converted by the caller before setCharWidth.
     */
    private int charWidth;
    private ITextMetrics charFontTextMetrics;

    public void setRunNumber(int runNumber) { this.runNumber = runNumber; }
    public void setCharacter(char character) { this.character = character; }

    public BaselineAlignment getCharBaselineAlignment() { return charBaselineAlignment; }
    public void setCharBaselineAlignment(BaselineAlignment value) { this.charBaselineAlignment = value; }

    public CharType getCharType() { return charType; }
    public void setCharType(CharType charType) { this.charType = charType; }

    public int getCharWidth() { return charWidth; }
    public void setCharWidth(int charWidth) { this.charWidth = charWidth; }

    public ITextMetrics getCharFontTextMetrics() { return charFontTextMetrics; }
    public void setCharFontTextMetrics(ITextMetrics value) { this.charFontTextMetrics = value; }
}
