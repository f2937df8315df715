/*
 * Groups an Android TextPaint and Typeface with the paint's integer font metrics, and exposes
 * those metrics as floats through ITextMetrics. Android measures top and ascent as negative
 * offsets above the baseline, and descent and bottom as positive offsets below it. Character
 * widths come straight from the paint, and disposal only sets a flag.
 */
package com.garderio.printengine.renderers.textrendering;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class FontStyleContext implements AutoCloseable, ITextMetrics
{
    public TextPaint _textPaint;
    public Typeface  _typeface;
    public Paint.FontMetricsInt _metrics;

    boolean disposed = false;

    public FontStyleContext(TextPaint textPaint, Typeface typeface, Paint.FontMetricsInt metrics) {

        this._textPaint = textPaint;
        this._typeface = typeface;
        this._metrics = metrics;
    }


    public TextPaint getTextPaint() {
        return _textPaint;
    }

    public Typeface getTypeFace() {
        return _typeface;
    }

    public Paint.FontMetricsInt getMetrics() {
        return _metrics;
    }

    @Override
    public float getLeading() {
        return this._metrics.leading;
    }

    @Override
    public float getTop() {
        return this._metrics.top;
    }

    @Override
    public float getAscent() {
        return this._metrics.ascent;
    }

    @Override
    public float getDescent() {
        return this._metrics.descent;
    }

    @Override
    public float getBottom() {
        return this._metrics.bottom;
    }

    //region IDisposable

    public void Dispose()
    {
        Dispose(true);
    }

    /**
     * This marks the object disposed and nothing more, and the disposing argument is not read.
     */
    public void Dispose(boolean disposing)
    {
        if (disposed)
        {
            return;
        }

        disposed = true;
    }

    @Override
    public void close() {
        Dispose();
    }

    //endregion

    @Override
    public void GetTextWidths(String lineText, float[] charWidths) {
       ((Paint)this._textPaint).getTextWidths(lineText,charWidths);

    }

}
