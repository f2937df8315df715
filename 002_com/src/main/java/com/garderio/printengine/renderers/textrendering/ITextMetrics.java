package com.garderio.printengine.renderers.textrendering;

/**
 * Font metrics of one font style in measurement pixels (negative above the baseline), and its
 * character widths.
 */
public interface ITextMetrics {
    float getLeading();
    float getTop();
    float getAscent();
    float getDescent();
    float getBottom();
    void GetTextWidths(String text, float[] charWidths);
}
