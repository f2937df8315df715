/*
 * Formats paragraphs on Android, taking the device's horizontal DPI from the system display
 * metrics as both the device and the measurement resolution. Measurement DPI therefore equals
 * device DPI, and the conversions are ratios against a 96 DPI standard unit. A FontStylesMap holds
 * the font styles of the current paragraph. It is trimmed and refilled for each paragraph in
 * SetupFontStylesMap, then looked up by run and paragraph fonts to give the FontStyleContext used
 * for drawing and for text bounds.
 */
package com.garderio.printengine.renderers.textrendering;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.UUID;

public class DroidFormattedParagraphContext extends FormattedParagraphContextBase implements AutoCloseable  {
    //region Static Attributes

    public static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    //endregion

    FontStylesMap _fontStylesMap;
    boolean disposed = false;

    public DroidFormattedParagraphContext() {
        this._fontStylesMap = new FontStylesMap(getMeasurementDPI());
    }


    public float getDeviceDpiX() {
        return displayMetrics.xdpi;
    }

    @Override
    public float getMeasurementDPI() {
        return getDeviceDpiX();
    }


    /**
     * For example, an xdpi of 480 gives 5, and getDeviceToStandardScale gives 0.2.
     */
    @Override
    public float getStandardToDeviceScale() {
        return getDeviceDpiX() / 96.0F;
    }

    @Override
    public float getDeviceToStandardScale() {
        return 96.0F / getDeviceDpiX();
    }

    /**
     * This is always 1, because the measurement DPI is the device DPI.
     */
    @Override
    public float getMeasurementToDeviceScale() {
        return getDeviceDpiX() / getMeasurementDPI();
    }

    @Override
    public float getMeasurementToStandardScale() { return 96.0F / getMeasurementDPI(); }

    @Override
    public float getStandardToMeasurementScale() {

        return getMeasurementDPI() / 96.0F;
    }

    /**
     * The paint's colour is set only for this one draw and then restored, so the shared paint in
     * the styles map keeps its colour. The ascent is added to y to reach the baseline.
     */
    @Override
    public void Draw(DrawingContext gContext, ITextMetrics textMetrics, UdfFont font, Color color, String lineText,int start,int end, float x, float y, float ascent,float overrideWidth) {
        DroidDrawingContext g = (DroidDrawingContext)gContext;
        FontStyleContext fontContext = (FontStyleContext)textMetrics;

        int originalColor = ((Paint) fontContext.getTextPaint()).getColor();

        ((Paint) fontContext.getTextPaint()).setColor(color.toArgb());

        g.DrawString(fontContext.getTextPaint(), lineText, x, y + ascent, start, end,overrideWidth);

        ((Paint) fontContext.getTextPaint()).setColor(originalColor);
    }

    @Override
    public ITextMetrics GetFontStyleContexForParagraph(UdfFont font)
    {
        // With no run, the paragraph font and the given font alone pick the style, so _paragraph
        // must already be set.
        return this._fontStylesMap.Lookup(null, this._paragraph.getFont(), font);
    }
    @Override
    public ITextMetrics GetFontStyleContexForRun(RichTextRun run, UdfFont font)
    {
        return this._fontStylesMap.Lookup(run.getFont(),run.getParent().getFont(),font);
    }

    @Override
    public Rect GetTextBounds(ITextMetrics iTextMetrics, String lineText,int start,int end)
    {
        Rect ret = null;
        FontStyleContext fontStyleContext = (FontStyleContext)iTextMetrics;

        android.graphics.Rect r = new android.graphics.Rect();
        ((Paint)fontStyleContext.getTextPaint()).getTextBounds(lineText,start,end, r);

        // The Android rectangle is turned into left, top, width and height, not right and bottom.
        ret = new Rect(r.left,r.top,r.width(),r.height());

        return ret;

    }

    @Override
    public void SetupFontStylesMap()
    {
        // The map is trimmed before this paragraph's styles are added, so that earlier entries do
        // not pile up.
        this._fontStylesMap.TrimFontStyles(10);
        this._fontStylesMap.AddFontStylesForParagraph(this._paragraph);
    }

    @Override
    public void close()  {
        this.Dispose();
    }
    /**
     * Repeat calls do nothing. The map reference is dropped and the object is marked disposed even
     * when the map's own Dispose throws. The inherited layout state is then reset to not laid out.
     */
    public void Dispose()  {
        if (disposed)
        {
            return;
        }
        try
        {
            _fontStylesMap.Dispose();
        }
        finally {
            _fontStylesMap = null;
            this.disposed = true;
        }
        this._state = FormattedParagraphState.NotLaidOut;
        this._version = new UUID(0, 0);
        this._paragraph = null;
        this._paragraphText = null;
        this._formattedTextLines = null;
        this._paragraphCharInfo = null;
    }
}
