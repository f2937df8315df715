/*
 * Holds the measurements of one laid-out text line: the character index range it covers, its
 * horizontal offset and vertical metrics, its width with and without trailing space, and a
 * collapsed end index and width. Most values come from the constructor and can be adjusted through
 * setters that return the value just stored. Baseline, whitespace and script offsets start at zero
 * and are set only through their setters. Collapse switches the trailing-space figures to the
 * collapsed ones.
 */
package com.garderio.printengine.renderers.textrendering;

public class FormattedTextLineContext {
    private int _startIndex;
    private int _endIndex;

    private float _leftOffset;
    private float _top;
    private float _ascent;
    private float _descent;
    private float _bottom;
    /**
     * Public, so callers can read or change the width directly as well as through getWidth.
     */
    public float _width;
    public float _withoutTrailingSpaceWidth;

    /**
     * After construction it is changed only by Collapse, which overwrites it with
     * _collapsedEndIndex.
     */
    private int _withoutTrailingSpaceEndIndex;
    private final boolean _hasOverflowed;
    /**
     * Final values set once in the constructor and kept so that Collapse can later swap them in.
     */
    private final int _collapsedEndIndex;
    private final float _collapsedWidth;
    /**
     * Not a constructor parameter, so it starts false and becomes true only through Collapse.
     */
    private boolean _hasCollapsed;

    private float BaseLineOffset;

    private float whiteSpaceTop;
    private float whiteSpaceBottom;
    private float superScriptBaselineOffset;
    private float subScriptBaselineOffset;

    public FormattedTextLineContext(int startIndex, int endIndex, float leftOffset, float top, float ascent,
                                    float descent, float bottom, float width, int withoutTrailingSpaceEndIndex,
                                    float withoutTrailingSpaceWidth, int collapsedEndIndex, float collapsedWidth,
                                    boolean _hasOverflowed) {

        _startIndex = startIndex;
        _endIndex = endIndex;

        _leftOffset = leftOffset;
        _top = top;
        _ascent = ascent;
        _descent = descent;
        _bottom = bottom;
        _width = width;
        _withoutTrailingSpaceWidth = withoutTrailingSpaceWidth;
        _withoutTrailingSpaceEndIndex = withoutTrailingSpaceEndIndex;
        _collapsedEndIndex = collapsedEndIndex;
        _collapsedWidth = collapsedWidth;
        // The this. prefix is needed because the parameter has the same name as the field it sets.
        this._hasOverflowed = _hasOverflowed;
    }


    public int getStartIndex() {
        return _startIndex;
    }

    /**
     * Returns the stored value, so a caller can assign it and use it in one expression.
     */
    public int setStartIndex(int value) {
        _startIndex = value;
        return _startIndex;
    }

    public int getEndIndex() {
        return _endIndex;
    }

    public int setEndIndex(int value) {
        _endIndex = value;
        return _endIndex;
    }

    public float getLeftOffset() {
        return _leftOffset;
    }

    public float setLeftOffset(float value) {
        _leftOffset = value;
        return _leftOffset;
    }

    public float getTop() {
        return _top;
    }

    public float setTop(float value) {
        _top = value;
        return _top;
    }

    public float getAscent() {
        return _ascent;
    }

    public float setAscent(float value) {
        _ascent = value;
        return _ascent;
    }

    public float getDescent() {
        return _descent;
    }

    public float setDescent(float value) {
        _descent = value;
        return _descent;
    }

    public float getBottom() {
        return _bottom;
    }

    public float setBottom(float value) {
        _bottom = value;
        return _bottom;
    }

    /**
     * Height spans only ascent to descent and ignores top and bottom; for example, ascent -15 and
     * descent 5 give 20.
     */
    public float getHeight() {
        return _descent - _ascent;
    }

    public float getWidth() {
        return _width;
    }

    public float getWithoutTrailingSpaceWidth() {
        return _withoutTrailingSpaceWidth;
    }

    public int getWithoutTrailingSpaceEndIndex() {
        return _withoutTrailingSpaceEndIndex;
    }

    public boolean getHasOverflowed() {
        return _hasOverflowed;
    }

    public int getCollapsedEndIndex() {
        return _collapsedEndIndex;
    }

    public float getCollapsedWidth() {
        return _collapsedWidth;
    }

    public boolean getHasCollapsed() {
        return _hasCollapsed;
    }

    /**
     * Replaces the trailing-space end index and width with the collapsed ones. The earlier values
     * are not kept, so the change cannot be undone, and repeated calls give the same result.
     */
    public void Collapse() {
        _withoutTrailingSpaceEndIndex = _collapsedEndIndex;
        _withoutTrailingSpaceWidth = _collapsedWidth;
        _hasCollapsed = true;
    }

    public float getBaseLineOffset() {
        return BaseLineOffset;
    }

    public void setBaseLineOffset(float baseLineOffset) {
        BaseLineOffset = baseLineOffset;
    }

    public float getWhiteSpaceTop() {
        return whiteSpaceTop;
    }

    public void setWhiteSpaceTop(float whiteSpaceTop) {
        this.whiteSpaceTop = whiteSpaceTop;
    }

    public float getWhiteSpaceBottom() {
        return whiteSpaceBottom;
    }

    public void setWhiteSpaceBottom(float whiteSpaceBottom) {
        this.whiteSpaceBottom = whiteSpaceBottom;
    }

    public float getSuperScriptBaselineOffset() {
        return superScriptBaselineOffset;
    }

    public void setSuperScriptBaselineOffset(float superScriptBaselineOffset) {
        this.superScriptBaselineOffset = superScriptBaselineOffset;
    }

    public float getSubScriptBaselineOffset() {
        return subScriptBaselineOffset;
    }

    public void setSubScriptBaselineOffset(float subScriptBaselineOffset) {
        this.subScriptBaselineOffset = subScriptBaselineOffset;
    }
}
