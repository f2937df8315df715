/*
 * Extends UdfFont but keeps its font state in its own underscore fields, which the overridden
 * accessors read and write in place of the superclass fields. Style flags live in one EnumSet, and
 * font family strings are shared through a static cache that is accessed under synchronization.
 * Each setter returns early when the value is unchanged and otherwise clears the cached
 * _toStringValue. Instances come from CreateFromUdfFont, which copies an ordinary UdfFont, or from
 * clone, which copies another lightweight font.
 */
package com.garderio.printengine.udf;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.udf.enumerations.BaselineAlignment;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UdfFontLightweight extends UdfFont {
    /**
     * Static and shared by all instances, so setFontFamily touches it only under synchronization.
     * It maps each family name to the first string instance seen with that value.
     */
    private static final Map<String, String> _fontFamilyCache = new HashMap<String, String>();
    private static final String[] _byteToHexMap = new String[256];
    private static final byte[] _colorBytes = new byte[4];
    private EnumSet<FontStyleFlags> _fontStyleFlags = EnumSet.of(FontStyleFlags.None);
    private String _fontFamily = "";
    private double _fontSize;
    private double _originalFontSize;
    private BaselineAlignment _baselineAlignment = BaselineAlignment.BASELINE;
    private Color _color = Colors.BLACK;
    private static StringBuilder _toStringBuilder;
    private String _toStringValue;
    private static DoubleBytesWrapper _doubleBytesWrapper;

    public UdfFontLightweight() {
        // Refills the shared 256-entry static table on every construction, using
        // Double.toHexString of each index.
        for (int i = 0; i < 0x100; ++i) {
            _byteToHexMap[i] = Double.toHexString(i);
        }
    }

    /**
     * Returns null for a null font. The family is copied directly, which skips setFontFamily's
     * blank check and string cache, and the original size is set equal to the current size. Color
     * is not copied, so the result keeps the default Colors.BLACK.
     */
    public static UdfFont CreateFromUdfFont(UdfFont font) {
        if (font == null) {
            return null;
        }
        UdfFontLightweight lightweightFont = new UdfFontLightweight();
        lightweightFont._fontFamily = font.getFontFamily();
        lightweightFont._fontSize = font.getSize();
        lightweightFont._originalFontSize = lightweightFont._fontSize;
        lightweightFont._baselineAlignment = font.getBaselineAlignment();

        lightweightFont.setBold(font.isBold());
        lightweightFont.setItalic(font.isItalic());
        lightweightFont.setAllCaps(font.isAllCaps());
        lightweightFont.setStrikeout(font.isStrikeOut());
        lightweightFont.setUnderline(font.isUnderline());

        return lightweightFont;
    }

    @Override
    public String getFontFamily() {
        return _fontFamily;
    }

    @Override
    public void setFontFamily(String value) {
        // A null value throws NullPointerException here. An equal value leaves both the font and
        // its cached string untouched.
        if (value.equals(getFontFamily())) {
            return;
        }
        _toStringValue = null;
        // Names made only of whitespace are stored as an empty string and are not cached.
        if (value.trim().length() == 0) {
            _fontFamily = "";
            return;
        }
        // Share one string instance per font family name
        synchronized (_fontFamilyCache) {
            if (_fontFamilyCache.containsKey(value) == false) {
                _fontFamilyCache.put(value, value);
            }
            _fontFamily = _fontFamilyCache.get(value);
        }
    }

    @Override
    public double getSize() {
        return _fontSize;
    }

    @Override
    public void setSize(double value) {
        // Uses exact double comparison. setSize never changes the original size, so a font created
        // at 12 and then set to 9 reports getSize 9 and getOriginalSize 12.
        if (value == _fontSize) {
            return;
        }
        _toStringValue = null;
        _fontSize = value;
    }

    public double getOriginalSize() {
        return _originalFontSize;
    }

    public void setOriginalSize(double value) {
        _originalFontSize = value;
    }

    @Override
    public boolean isBold() {
        return _fontStyleFlags.contains(FontStyleFlags.Bold);
    }

    public void setBold(Boolean value) {
        // Takes a boxed Boolean, so a null value throws NullPointerException at equals.
        if (value.equals(isBold())) {
            return;
        }
        _toStringValue = null;
        if (value) {
            _fontStyleFlags.add(FontStyleFlags.Bold);
        } else {
            _fontStyleFlags.remove(FontStyleFlags.Bold);
        }
    }

    @Override
    public boolean isItalic() {
        return _fontStyleFlags.contains(FontStyleFlags.Italic);
    }

    @Override
    public void setItalic(boolean value) {
        if (value == isItalic()) {
            return;
        }
        _toStringValue = null;
        if (value) {
            _fontStyleFlags.add(FontStyleFlags.Italic);
        } else {
            _fontStyleFlags.remove(FontStyleFlags.Italic);
        }
    }

    @Override
    public boolean isStrikeOut() {
        return _fontStyleFlags.contains(FontStyleFlags.StrikeOut);
    }

    public void setStrikeout(boolean value) {
        if (value == isStrikeOut()) {
            return;
        }
        _toStringValue = null;
        if (value) {
            _fontStyleFlags.add(FontStyleFlags.StrikeOut);
        } else {
            _fontStyleFlags.remove((FontStyleFlags.StrikeOut));
        }
    }

    @Override
    public boolean isUnderline() {
        return _fontStyleFlags.contains(FontStyleFlags.Underline);
    }

    @Override
    public void setUnderline(boolean value) {
        if (value == isUnderline()) {
            return;
        }
        _toStringValue = null;
        if (value) {
            _fontStyleFlags.add(FontStyleFlags.Underline);
        } else {
            _fontStyleFlags.remove(FontStyleFlags.Underline);
        }
    }

    @Override
    public boolean isAllCaps() {
        return _fontStyleFlags.contains(FontStyleFlags.AllCaps);
    }

    @Override
    public void setAllCaps(boolean value) {
        if (value == isAllCaps()) {
            return;
        }
        _toStringValue = null;
        if (value) {
            _fontStyleFlags.add(FontStyleFlags.AllCaps);
        } else {
            _fontStyleFlags.remove(FontStyleFlags.AllCaps);
        }
    }

    @Override
    public BaselineAlignment getBaselineAlignment() {
        return _baselineAlignment;
    }

    @Override
    public void setBaselineAlignment(BaselineAlignment value) {
        if (value == _baselineAlignment) {
            return;
        }
        _toStringValue = null;
        _baselineAlignment = value;
    }

    @Override
    public Color getColor() {
        return _color;
    }

    @Override
    public void setColor(Color value) {
        // Compares references, so an equal color held in a different object still replaces the
        // field and clears the cached string.
        if (_color == value) {
            return;
        }
        _toStringValue = null;
        _color = value;
    }

    private void UpdateToStringValue() {
    }

    /**
     * Builds a new instance instead of calling super.clone, so the superclass fields come from the
     * no-arg constructor. The flag set is copied, so later style changes on one font do not affect
     * the other, while the family and color references are shared and _toStringValue starts as
     * null.
     */
    @Override
    public UdfFontLightweight clone() {
        UdfFontLightweight result = new UdfFontLightweight();
        result._fontFamily = _fontFamily;
        result._fontStyleFlags = EnumSet.copyOf(_fontStyleFlags);
        result._fontSize = _fontSize;
        result._originalFontSize = _originalFontSize;
        result._baselineAlignment = _baselineAlignment;
        result._color = _color;
        return result;
    }


}
