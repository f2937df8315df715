package com.garderio.printengine.common.fonts;

import android.graphics.Typeface;

/**
 * Gives the typeface registered under a font name.
 */
public interface IFontLoader {
    Typeface getFontForName(String fontName);
}
