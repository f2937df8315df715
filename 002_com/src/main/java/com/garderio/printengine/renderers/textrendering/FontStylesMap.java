/*
 * Turns document font descriptions into ready-to-draw Android text paints and keeps one for each
 * distinct font used in a layout pass. Callers feed paragraphs to AddFontStylesForParagraph. It
 * deduplicates each paragraph font and run font by Equals and builds a FontStyleContext for each
 * new one through CreateFontStyleContext. Lookup later finds a context by the same equality, so a
 * font must be added before it is looked up or Lookup returns null. Loaded typefaces go into a
 * static cache shared by every instance, while the per-instance list is disposed and emptied by
 * TrimFontStyles or Dispose.
 */
package com.garderio.printengine.renderers.textrendering;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.garderio.printengine.fonts.AndroidFontServices;
import com.garderio.printengine.fonts.FontFile;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontStylesMap implements AutoCloseable {

    /**
     * Searched linearly by Lookup and AddFontStyle, so each call costs one Equals per stored font;
     * AddFontStyle never adds a font equal to one already stored.
     */
    private final List<FontStylesMapItem> _fontStylesMap = new ArrayList<>();
    /**
     * Pixels per inch that UDF font sizes are scaled to; the no-argument constructor uses 160.
     */
    private final float _targetDPI;

    /**
     * Static, so typefaces loaded through one map are reused by all later maps, and neither
     * TrimFontStyles nor Dispose removes them.
     */
    private static final Map<String, Typeface> _fontTypefaceCache = new HashMap<>();

    public FontStylesMap() {
        this(160.0f);
    }

    public FontStylesMap(float targetDPI) {
        _targetDPI = targetDPI;
    }

    /**
     * Returns null for a null font. Otherwise it asks the font service for a substitute and falls
     * back to the service's default font; if neither yields a typeface, it builds a system
     * typeface from the family name and style. Either way the typeface is cached. Example: size 12
     * at 160 DPI gives 12 / 96 * 160 = 20 px text.
     */
    public static FontStyleContext CreateFontStyleContext(UdfFont udfFont, float targetDPI) {
        Typeface typeface = null;

        if (udfFont == null) {
            return null;
        }

        // UDF font size is in 1/96 inch; scale it to the target DPI.
        double fontSize = udfFont.getSize() / 96.0 * targetDPI;

        FontFile defaultFont = new FontFile();
        defaultFont.setFullFontName(udfFont.getFontFamily());
        defaultFont.setFontFamily(udfFont.getFontFamily());
        defaultFont.setSupportsBold(udfFont.isBold());
        defaultFont.setSupportsItalic(udfFont.isItalic());

        FontFile fontFile = AndroidFontServices.instance().GetSubstituteFont(defaultFont);

        if (fontFile == null) {
            fontFile = AndroidFontServices.instance().getDefaultFont();
        }

        if (fontFile != null) {

            if (AndroidFontServices.instance() != null) {
                try {
                    // Bold and italic are set before the key is built and the typeface is loaded,
                    // so both see the requested style and not only the family.
                    fontFile.setSupportsBold(udfFont.isBold());
                    fontFile.setSupportsItalic(udfFont.isItalic());

                    String fontKey = fontFile.toString();

                    if (_fontTypefaceCache.containsKey(fontKey)) {
                        typeface = _fontTypefaceCache.get(fontKey);
                    } else {
                        typeface = (Typeface) AndroidFontServices.instance().LoadTypeface(fontFile);
                        _fontTypefaceCache.put(fontKey, typeface);
                    }
                } catch (Exception ex) {
                    // A failed load is only logged; typeface stays null and the system-font branch
                    // below takes over.
                    Log.e(FontStylesMap.class.getName(), String.format("Exception %s loading typeface from font: %s.", ex.getMessage(), fontFile), ex);
                }
            }
        }

        // no typeface from font service available. Pick a system font.
        if (typeface == null) {
            Log.d(FontStylesMap.class.getName(),
                    String.format("No typeface available. Using system font for UDF font {%s}", udfFont.getFontFamily()));

            // Maps the two flags onto one of the four Typeface style constants; for example, bold
            // without italic gives BOLD.
            int typefaceStyle;
            boolean isBold = udfFont.isBold();
            boolean isItalic = udfFont.isItalic();
            if (isBold && isItalic) {
                typefaceStyle = Typeface.BOLD_ITALIC;
            } else if (isBold) {
                typefaceStyle = Typeface.BOLD;
            } else if (isItalic) {
                typefaceStyle = Typeface.ITALIC;
            } else {
                typefaceStyle = Typeface.NORMAL;
            }

            // The key combines the family with the default typeface for the chosen style, so the
            // style takes part in the key alongside the family.
            String fontKey = udfFont.getFontFamily() + '-' + Typeface.defaultFromStyle(typefaceStyle).toString();

            if (_fontTypefaceCache.containsKey(fontKey)) {
                typeface = _fontTypefaceCache.get(fontKey);
            } else {
                typeface = Typeface.create(udfFont.getFontFamily(), typefaceStyle);
                _fontTypefaceCache.put(fontKey, typeface);
            }
        }

        TextPaint paint;
        // SUBPIXEL_TEXT_FLAG lets glyphs be placed at fractional pixel positions instead of being
        // snapped to whole pixels.
        paint = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG);
        // Anti-alias
        paint.setColor(udfFont.getColor().toArgb());
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        paint.setHinting(Paint.HINTING_ON);
        paint.setStrikeThruText(udfFont.isStrikeOut());
        paint.setUnderlineText(udfFont.isUnderline());

        paint.setTextSize((float) fontSize);
        paint.setLinearText(true);

        // When the typeface has no real italic, a -0.25 horizontal skew slants the glyphs instead;
        // an already italic typeface gets no extra skew.
        if (udfFont.isItalic() && !typeface.isItalic()) {
            paint.setTextSkewX(-0.25f);     // simulate italic;
        }

        // Fake bold is likewise applied only when the typeface lacks a bold style, so an already
        // bold face is not emboldened twice.
        if (udfFont.isBold() && !typeface.isBold()) {
            paint.setFakeBoldText(true);    // simulate bold.
        }

        paint.setTypeface(typeface);

        // Metrics are read after the size and typeface are set, so they describe the final paint.
        Paint.FontMetricsInt nativeFontMetrics = paint.getFontMetricsInt();

        return new FontStyleContext(paint, typeface, nativeFontMetrics);
    }

    private static boolean IsFontStyleEqual(UdfFont udfFont1, UdfFont udfFont2) {
        return udfFont1.Equals(udfFont2);
    }

    /**
     * Ignores null fonts and fonts already present; otherwise it stores the clone, not the
     * caller's instance, together with the context built for it.
     */
    private void AddFontStyle(UdfFont udfFont) {

        if (udfFont == null) {
            return;
        }

        FontStyleContext ctx;

        UdfFont task;
        for (FontStylesMapItem item : _fontStylesMap) {
            task = item.getUdfFont();
            if (IsFontStyleEqual(udfFont, task)) {
                return;
            }
        }

        task = udfFont.clone();
        ctx = CreateFontStyleContext(task, _targetDPI);
        FontStylesMapItem item = new FontStylesMapItem();
        item.setUdfFont(task);
        item.setFontStyleContext(ctx);

        _fontStylesMap.add(item);
    }

    /**
     * Registers the paragraph font first and then each run's font; the paragraph's run list must
     * be non-null.
     */
    public void AddFontStylesForParagraph(RichTextParagraph paragraph) {
        AddFontStyle(paragraph.getFont());

        List<RichTextRun> runs = paragraph.getRuns();

        for (RichTextRun run : runs) {
            AddFontStyle(run.getFont());
        }
    }

    public void TrimFontStyles() {
        TrimFontStyles(0);
    }

    /**
     * Clears only when the list holds at least thresholdCount entries: with 50, a list of 49 is
     * kept and one of 50 is cleared, and 0 always clears. Exceptions from disposing a context are
     * swallowed, so the remaining contexts are still disposed and the list is still emptied.
     */
    public void TrimFontStyles(int thresholdCount) {

        if (_fontStylesMap == null) {
            return;
        }

        if (_fontStylesMap.size() < thresholdCount) {
            return;
        }

        for (FontStylesMapItem item : _fontStylesMap) {
            try {
                FontStyleContext ctx = item.getFontStyleContext();
                if (ctx != null) {
                    ctx.Dispose();
                }

            } catch (Exception ex) {
            }
        }

        _fontStylesMap.clear();
    }

    /**
     * Linear search by Equals with the stored font as receiver; returns null for a null font or
     * for one never added.
     */
    public FontStyleContext Lookup(UdfFont udfFont) {

        if (udfFont == null) {
            return null;
        }

        for (FontStylesMapItem item : _fontStylesMap) {
            if (IsFontStyleEqual(item.getUdfFont(), udfFont)) {
                return item.getFontStyleContext();
            }
        }

        return null;
    }

    /**
     * Tries the first font, then the second, and returns null when neither was added.
     */
    public FontStyleContext Lookup(UdfFont udfFont1, UdfFont udfFont2, UdfFont udfFont3) {

        FontStyleContext item = Lookup(udfFont1);
        if (item != null) {
            return item;
        }

        item = Lookup(udfFont2);
        return item;
    }


    private boolean disposed = false;

    /**
     * The finally block marks the map disposed even if trimming throws, so later calls return at
     * once without touching the contexts again.
     */
    public void Dispose(boolean disposing) {
        if (disposed) {
            return;
        }

        try {
            TrimFontStyles();
        } finally {
            disposed = true;
        }
    }

    @Override
    public void close() {

    }

    public void Dispose() {
        Dispose(true);
    }
}
