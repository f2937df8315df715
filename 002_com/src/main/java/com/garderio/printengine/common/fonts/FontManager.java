/*
 * Static access point for typefaces: a registered loader answers requests by name, and until one
 * is set the platform resolves the name as a family in normal style.
 */
package com.garderio.printengine.common.fonts;

import android.graphics.Typeface;

public abstract class FontManager {

    private static IFontLoader fontLoader;

    public static void setFontLoader(IFontLoader fontLoader) {
        FontManager.fontLoader = fontLoader;
    }

    public static Typeface getFontForName(String fontName) {
        if (fontLoader == null) {
            return Typeface.create(fontName, Typeface.NORMAL);
        }

        return fontLoader.getFontForName(fontName);
    }

}
