/*
 * Pairs one document font with the paint context built for it, forming a single entry in
 * FontStylesMap's list; both fields start null and are filled through the setters.
 */
package com.garderio.printengine.renderers.textrendering;

import com.garderio.printengine.udf.UdfFont;

public class FontStylesMapItem {

    private UdfFont UdfFont;
    private FontStyleContext FontStyleContext;

    public com.garderio.printengine.udf.UdfFont getUdfFont() {
        return UdfFont;
    }

    public void setUdfFont(com.garderio.printengine.udf.UdfFont udfFont) {
        UdfFont = udfFont;
    }

    public com.garderio.printengine.renderers.textrendering.FontStyleContext getFontStyleContext() {
        return FontStyleContext;
    }

    public void setFontStyleContext(com.garderio.printengine.renderers.textrendering.FontStyleContext fontStyleContext) {
        FontStyleContext = fontStyleContext;
    }
}
