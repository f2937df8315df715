package com.garderio.printengine.renderers.textrendering;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.enumerations.BaselineAlignment;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/// <summary>
/// Represents a paragraph format context, which contains given a paragraph and the
/// line width, formats the lines of the paragraph and permits access to the
/// information.  The formatting is internally managed so that this is the lowest
/// level abstraction of paragraph formatting.
/// </summary>
public abstract class FormattedParagraphContextBase {

    private static final ThreadLocal<StringBuilder> _runTextStringBuilder = new ThreadLocal<StringBuilder>();

    private static final ThreadLocal<List<CharInfo>> _paragraphCharInfoTemp = new ThreadLocal<List<CharInfo>>();

    /// <summary>
    /// The rich text parahraph with which this context was created.
    /// </summary>
    protected RichTextParagraph _paragraph;

    /// <summary>
    /// The paragraph text.
    /// </summary>
    protected String _paragraphText;

    /**
     * LayoutParagraph resets this to NotLaidOut before laying out and sets it to LaidOut at the
     * end. The accessors compare against LaidOut.
     */
    protected FormattedParagraphState _state = FormattedParagraphState.NotLaidOut;

    protected TextAlignment _alignment;

    protected TextWrapping _wrapping;

    private float _maxLineWidth;

    /// <summary>
    /// A list of the formatted text line that overflow are of the formatted text lines.
    /// and stores the results of the format operation.
    /// </summary>
    protected List<FormattedTextLineContext> _formattedTextLines;

    /// <summary>
    /// Per-character layout information for the paragraph.
    /// </summary>
    protected CharInfo[] _paragraphCharInfo;

    /// <summary>
    /// A process instance value to ensure same format operation
    /// </summary>
    protected UUID _version;

    /// <returns> Returns the number of characters remaining on a line after the specified
    /// TextLine, or the number of characters in the string from the index defined in
    /// the TextLine to the end of the line.
    /// @param line The TextLine instance
    /// @param lineIndex The index of the line
    /// </returns>
    private int CalculateRemainingCharactersOnLine(int lineIndex, TextLine line) {
        // A null line counts as not collapsed.
        boolean hasCollapsed = (line != null) && line.getHasCollapsed();
        FormattedTextLineContext formattedLine = _formattedTextLines.get(lineIndex);

        // A collapsed line draws up to its collapsed end. Otherwise trailing spaces are not drawn.
        // Example: start 10 and trailing-space-free end 15 give 5 characters.
        if (hasCollapsed) {
            return formattedLine.getCollapsedEndIndex() - formattedLine.getStartIndex();
        }

        return formattedLine.getWithoutTrailingSpaceEndIndex() - formattedLine.getStartIndex();
    }

    /// <summary>
    /// Convert the partitioned character data into a compacted form.
    /// </summary>
    private void SetupParagraphCharInfo() {
        // Run numbers start at 1 and count only non-empty runs. A change of number marks a run
        // boundary for GetRunTextUsingCharInfo.
        int runNumber = 0;
        String paraText = _paragraph.getText();
        List<CharInfo> charInfoTemp = _paragraphCharInfoTemp.get();
        charInfoTemp = new ArrayList<CharInfo>();

        List<RichTextRun> runs = _paragraph.getRuns();
        for (RichTextRun run : runs) {
            char[] paragraphCharacters = run.getText().toCharArray();
            int charLength = paragraphCharacters.length;
            // Empty runs add no entries, so entries follow the concatenated text of the non-empty
            // runs in order.
            if (charLength == 0) {
                continue;
            }

            runNumber += 1;
            // The fresh UdfFont is passed to the metrics lookup, and its baseline alignment is
            // read for every character of the run below.
            UdfFont udfFontClone = new UdfFont();
            ITextMetrics fontMetric = GetFontStyleContexForRun(run, udfFontClone);

            float[] charWidth = new float[paragraphCharacters.length];
            fontMetric.GetTextWidths(run.getText(), charWidth);

            for (int i = 0; i < charLength; i++) {
                char c = paragraphCharacters[i];
                com.garderio.printengine.renderers.textrendering.CharType type;
                // Classification order matters: whitespace first, then '-', then East Asian, and
                // everything else as Latin. Digits and punctuation other than '-' therefore join
                // words and break like letters.
                if (Character.isWhitespace(c)) {
                    type = CharType.Space;
                } else if (c == '-') {
                    type = CharType.Hyphen;
                } else if (IsJapeneseOrChineseOrKoreanCharacter(c)) {
                    type = CharType.AsianLetter;
                } else {
                    type = CharType.LatinLetter;
                }

                com.garderio.printengine.udf.enumerations.BaselineAlignment baselineAlignment = udfFontClone.getBaselineAlignment();

                CharInfo info = new CharInfo();
                info.setRunNumber(runNumber);
                info.setCharacter(paragraphCharacters[i]);
                info.setCharBaselineAlignment(baselineAlignment);
                info.setCharType(type);
                // Widths are floored to whole pixels, for example 7.8 becomes 7. Line breaking and
                // CalculateTextWidth both sum these floored values.
                info.setCharWidth((int) Math.floor(charWidth[i]));
                info.setCharFontTextMetrics(fontMetric);
                charInfoTemp.add(info);
            }
        }

        _paragraphCharInfo = new CharInfo[charInfoTemp.size()];
        charInfoTemp.toArray(_paragraphCharInfo);
        charInfoTemp.clear();
    }

    /// <returns> True if <see cref="P:NoWrapping"/> is set;
    ///          otherwise, false. /// </returns>
    private boolean NoWrappingIsEnabled() {
        return _wrapping == TextWrapping.NoWrap;
    }

    /// <summary>
    /// Do the paragraph layout to result with the formatted text line.
    /// </summary>
    private void DoLayoutParagraph() {
        List<RichTextRun> textRuns = _paragraph.getRuns();
        // get(0) throws IndexOutOfBoundsException when the paragraph has no runs.
        RichTextRun run = textRuns.get(0);
        int currentRunStartIndex = 0;
        int paragraphLength = _paragraphText.length();
        boolean noWrappingIsEnabled = NoWrappingIsEnabled();
        // Each pass lays out one line from currentRunStartIndex and advances by that line's
        // length. Because horizontal layout always accepts the first character of a line, each
        // pass moves forward by at least one character while characters remain.
        for (; ; ) {
            FormattedTextLineContext formattedLine = DoHorizontalTextLineLayout(currentRunStartIndex);
            DoVerticalTextLineLayout(formattedLine);

            // if no wrapping, we only do one line of layout.
            if (noWrappingIsEnabled)
                break;

            // if no more characters to do, terminate
            currentRunStartIndex += formattedLine.getEndIndex() - formattedLine.getStartIndex();

            // Termination compares against the paragraph text length, measured in characters.
            if (currentRunStartIndex >= paragraphLength)
                break;
        }
    }

    /// <summary>
    /// Perform horizontal text line layout scan the width-canNotFit lines.
    /// </summary>
    /// <param name="startIndex">The start index of text on a line.</param>
    /// <returns>The formatted text line.</returns>
    private FormattedTextLineContext DoHorizontalTextLineLayout(int startIndex) {
        CharInfo charInfo;
        boolean overflow; // line overflow flag

        boolean noWrapping = NoWrappingIsEnabled();
        float maxLineWidth = _maxLineWidth + (_wrapping == TextWrapping.NoWrap ? 5 : 0);

        float width = 0;
        float overflowWidth = 0;
        int endIndex = startIndex;
        int overflowEndIndex = startIndex;
        int widthWithoutTrailingSpaceEndIndex = startIndex;
        float widthWithoutTrailingSpace = 0;
        // lastCharType is the type of the previous character and lastPenultimateCharType the one
        // before it. None means nothing has been placed on the line yet.
        CharType lastCharType = CharType.None;
        CharType lastPenultimateCharType = CharType.None;

        // keep track of last latin character
        Float latinWidth = null;
        Integer latinLetterCharacterEndIndex = null;

        Float latinOverflowWidth = null;
        Integer latinOverflowEndIndex = null;

        int charInfoCount = _paragraphCharInfo.length;
        for (int i = endIndex; i < charInfoCount; ++i) {
            charInfo = _paragraphCharInfo[i];

            // This is the index just after the current character, where the next line would start
            // if the line broke after it.
            int startOfLine = i + 1;

            // This is a single character's floored width, not a running total.
            float commulativeWidth = charInfo.getCharWidth();

            boolean doNotWrap = _wrapping == TextWrapping.NoWrap;
            // True once at least one character has been placed on this line, despite the name. The
            // first character of a line is therefore always accepted even when it is wider than
            // the line, so every line holds at least one character.
            boolean isStartOfLine = lastCharType != CharType.None;
            // The comparison is strict, so a character that ends exactly at the limit still fits.
            boolean maxWidthExceeded = (width + commulativeWidth) > maxLineWidth;

            boolean done = false;

            // if width exceeded on a proper word boundary terminate word.
            if (!doNotWrap && isStartOfLine && maxWidthExceeded) {
                lastCharType = lastPenultimateCharType != CharType.None ? lastPenultimateCharType : lastCharType;

                switch (charInfo.getCharType()) {
                    case Space:
                    case Hyphen: {
                        // A space or hyphen that crosses the limit right after a word that began
                        // mid-line ends the line before that word.
                        if (lastCharType == CharType.LatinLetter) {
                            if (latinOverflowEndIndex != null && (int) latinOverflowEndIndex != startIndex) {
                                width = latinWidth;
                                endIndex = latinLetterCharacterEndIndex;

                                if (latinOverflowWidth != null) {
                                    overflowWidth = latinOverflowWidth;
                                    overflowEndIndex = latinOverflowEndIndex;
                                }
                                done = true;
                                break;
                            }

                            if (latinOverflowEndIndex == null) {
                                done = true;
                                break;
                            }
                        }

                        // not a latin letter - set last break type to space
                        lastCharType = CharType.Space;
                        break;
                    }
                    case LatinLetter: {
                        if (lastCharType == CharType.LatinLetter && latinOverflowEndIndex != null) {
                            // if latin letter is first character of the line, just show it to prevent
                            // an endless WordWrap loop. else get set line length
                            if ((int) latinOverflowEndIndex == startIndex)
                                break;

                            // Roll back to just before the word, so the line ends there and the
                            // word starts the next line.
                            width = latinWidth;
                            endIndex = latinLetterCharacterEndIndex;

                            if (latinOverflowWidth != null) {
                                overflowWidth = latinOverflowWidth;
                                overflowEndIndex = latinOverflowEndIndex;
                            }
                        }
                        // Any other overflowing Latin letter ends the line before itself, or
                        // before its word when rolled back above.
                        done = true;
                        break;
                    }
                    // Asian letters may break anywhere, so an overflowing one simply starts the
                    // next line.
                    case AsianLetter:
                        done = true;
                        break;
                    // Characters of type None never end a line.
                    default:
                        break;
                }

                if (done) {
                    break;
                }
            } else {
                lastCharType = lastPenultimateCharType;
            }

            boolean isSpace = charInfo.getCharType() == CharType.Space;
            boolean isLatinLetter = charInfo.getCharType() == CharType.LatinLetter;

            lastPenultimateCharType = lastCharType;
            lastCharType = charInfo.getCharType();

            // if this is a latin letter, then we need to keep track of the width in case
            // we need to go back to this point for a word wrap.
            if (isLatinLetter) {
                // Only the first letter of a word records the rollback point; later letters of the
                // same word leave it unchanged.
                if (latinLetterCharacterEndIndex == null) {
                    latinWidth = width;
                    latinLetterCharacterEndIndex = endIndex;

                    latinOverflowWidth = overflowWidth;
                    latinOverflowEndIndex = overflowEndIndex;
                }
            } else {
                latinWidth = null;
                latinLetterCharacterEndIndex = null;

                latinOverflowWidth = null;
                latinOverflowEndIndex = null;
            }

            width += commulativeWidth;
            // the end of the last token is prior to the end of the trimmed spaces
            // keep track of the region.
            if (!isSpace) {
                // This compares against _maxLineWidth, not the NoWrap-padded value. The
                // trailing-space-free width is recorded only while it stays under the limit, but
                // the overflow width always follows the last non-space character. Example: limit
                // 100 and widths 60 then 50 give withoutTrailingSpace 60 and overflowWidth 110.
                if (width < _maxLineWidth) {
                    // record width without trailing spaces
                    widthWithoutTrailingSpace = width;
                    widthWithoutTrailingSpaceEndIndex = startOfLine;

                    // record the most recent width
                    overflowWidth = width;
                    overflowEndIndex = startOfLine;
                } else // this can be moved to the width < maxWidth statement
                {
                    overflowWidth = width;
                    overflowEndIndex = startOfLine;
                }
            }
            // step to the next token
            endIndex = startOfLine;
        }

        // Only a non-space character past the limit sets overflow; trailing spaces alone never do.
        overflow = overflowWidth > _maxLineWidth;

        width = Math.max(width, overflowWidth);

        // The end index counts the trailing spaces this line consumed, so the next line starts
        // after them.
        endIndex = Math.max(overflowEndIndex, endIndex);

        FormattedTextLineContext paragraphLine = new FormattedTextLineContext(
                startIndex,
                endIndex,
                0,
                0,
                0,
                0,
                0,
                width,
                overflowEndIndex,
                overflowWidth,
                widthWithoutTrailingSpaceEndIndex,
                widthWithoutTrailingSpace,
                overflow);

        _formattedTextLines.add(paragraphLine);
        return paragraphLine;
    }

    /// <summary>
    /// Perform a vertical line layout for the definite text line.
    /// </summary>
    /// <param name="formattedLine">The formatted text line to be processed.</param>
    private void DoVerticalTextLineLayout(FormattedTextLineContext formattedLine) {
        if (formattedLine.getStartIndex() == formattedLine.getEndIndex()) {
            if (_paragraphCharInfo.length >= formattedLine.getStartIndex())
                return;

            CharInfo charInfo = _paragraphCharInfo[formattedLine.getStartIndex()];
            ITextMetrics context = charInfo.getCharFontTextMetrics();
            float top = context.getTop() - context.getLeading();
            float ascent = context.getAscent() - context.getLeading();
            float descent = context.getDescent();
            float bottom = context.getBottom();

            formattedLine.setTop(top);
            formattedLine.setAscent(ascent);
            formattedLine.setDescent(descent);
            formattedLine.setBottom(bottom);
            return;
        }

        int startIndex = formattedLine.getStartIndex();
        int endIndex = formattedLine.getEndIndex();

        float top = 0;
        float ascent = 0;
        float descent = 0;
        float bottom = 0;

        boolean baseLineFontFound = false;

        for (int i = startIndex; i < endIndex; i++) {
            CharInfo charInfo = _paragraphCharInfo[i];
            ITextMetrics context = charInfo.getCharFontTextMetrics();
            // Leading is subtracted from top and ascent throughout, so a line's height includes
            // the font's leading above the text.
            float localTop = context.getTop() - context.getLeading();
            float localAscent = context.getAscent() - context.getLeading();
            float localDescent = context.getDescent();
            float localBottom = context.getBottom();
            BaselineAlignment baseline = charInfo.getCharBaselineAlignment();
            switch (baseline) {
                case BASELINE:
                    baseLineFontFound = true;
                    // take the lesser of the ascent among the baseline aligned fonts
                    if (top > localTop)
                        top = localTop;
                    if (ascent > localAscent)
                        ascent = localAscent;
                    if (descent < localDescent)
                        descent = localDescent;
                    if (bottom < localBottom)
                        bottom = localBottom;
                    break;
            }
        }

        // if bottom aligned fonts are empty, calculate the values by using default font
        if (!baseLineFontFound) {
            UdfFont fontDef = new UdfFont();
            ITextMetrics context = GetFontStyleContexForParagraph(fontDef);
            top = context.getTop() - context.getLeading();
            ascent = context.getAscent() - context.getLeading();
            descent = context.getDescent();
            bottom = context.getBottom();
        }

        // now, if we have super/subscripts, figure out the baseline
        // offsets and then adjust tMin, aMin, dMax, bMax as appropriate.
        // this is done as an additional scan so that we are guaranteed to
        // scan all fonts and get the proper top/ascent/descent/bottom before
        // setting the baseline offsets.
        startIndex = formattedLine.getStartIndex();
        endIndex = formattedLine.getEndIndex();

        // when we have super- or subscripted characters, the offset is
        // based on the current font, but needs to take into account
        // the descent of larger fonts at line wraps or when there are
        // differing font sizes among the runs on the line.
        // so when actually calculating the offset, we use the font descent
        float localSubscriptOffset = descent / 2.0f;
        formattedLine.setSubScriptBaselineOffset(localSubscriptOffset);

        float localSuperscriptOffset = ascent * 2 / 3;
        formattedLine.setSuperScriptBaselineOffset(localSuperscriptOffset);

        for (int i = startIndex; i < endIndex; i++) {
            CharInfo charInfo = _paragraphCharInfo[i];
            ITextMetrics context = charInfo.getCharFontTextMetrics();
            float localTop = context.getTop() - context.getLeading();
            float localAscent = context.getAscent() - context.getLeading();
            float localDescent = context.getDescent();
            float localBottom = context.getBottom();
            BaselineAlignment baseline = charInfo.getCharBaselineAlignment();

            // check for subscripted characters
            boolean offsetNotFound = true;
            float offsetValue = 0;
            switch (baseline) {
                case SUBSCRIPT:
                    offsetValue = localSubscriptOffset;
                    offsetNotFound = false;
                    break;

                case SUPERSCRIPT:
                    offsetValue = localSuperscriptOffset;
                    offsetNotFound = false;
                    break;
            }

            // A shifted character may reach beyond the base metrics, so the line's extremes grow
            // to include it.
            if (!offsetNotFound) {
                // set top values back by the subscript/superscript offset
                float newAscent = localAscent + offsetValue;
                float newDescent = localDescent + offsetValue;
                float newBottom = localBottom + offsetValue;
                localTop += offsetValue;

                // find the largest top
                if (localTop < top)
                    top = localTop;
                // find the largest ascent
                if (newAscent < ascent)
                    ascent = newAscent;
                // find the largest descent
                if (newDescent > descent)
                    descent = newDescent;
                // find the largest bottom
                if (newBottom > bottom)
                    bottom = newBottom;
            }
        }

        // do white space calculations
        startIndex = formattedLine.getStartIndex();
        endIndex = formattedLine.getEndIndex();

        float minWhiteTop = 0;
        float minWhiteBottom = 0;
        boolean whiteSpaceFound = false;
        float whiteTop;
        float whiteBottom;

        // The line is scanned one same-run chunk at a time. GetRunTextUsingCharInfo stops at a run
        // change or at endIndex, and i advances by the chunk's length.
        for (int i = startIndex; i < endIndex; ) {
            CharInfo charInfo = _paragraphCharInfo[i];
            String textRun = GetRunTextUsingCharInfo(i, endIndex);
            ITextMetrics context = charInfo.getCharFontTextMetrics();
            float metricTop = context.getTop();
            float metricLeading = context.getLeading();
            float metricAscent = context.getAscent();
            float metricLeading2 = context.getLeading();
            float metricDescent = context.getDescent();
            float metricBottom = context.getBottom();
            Rect textBounds = GetTextBounds(context, textRun, 0, textRun.length());
            float textBoundTop = (float) textBounds.getTop();
            float textBoundBottom = (float) textBounds.getBottom();
            float offset = 0;
            BaselineAlignment baseline = charInfo.getCharBaselineAlignment();
            switch (baseline) {
                case SUBSCRIPT:
                    offset = localSubscriptOffset;
                    break;
                case SUPERSCRIPT:
                    offset = localSuperscriptOffset;
                    break;
            }

            // The ink bounds are clamped to at least the bounds of "X", so short glyphs still
            // measure as tall and as deep as a capital letter.
            Rect xRect = GetTextBounds(context, "X", 0, 1);
            float localTop = textBoundTop + offset;
            if (localTop > xRect.getTop())
                localTop = (float) xRect.getTop(); // the "X" rectangle places "X" in the center, so use top
            // The white-space gap above is the distance between the line ascent and the top of the
            // ink, both negative values.
            whiteTop = ascent - localTop;

            float localBottom = textBoundBottom + offset;
            if (localBottom < xRect.getBottom())
                localBottom = (float) xRect.getBottom(); // the "X" rectangle places "X" in the center, so use bottom
            // A zero bottom gets one pixel at 96 dpi, scaled to the measurement DPI. For example,
            // at 300 dpi that is 3.125.
            if (localBottom == 0)
                localBottom += (getMeasurementDPI() * 1.0f) / 96; // allow 1 pixel at 96dpi at bottom
            whiteBottom = descent - localBottom;

            // The first chunk seeds the minimums. Later chunks keep the smallest gap above and
            // below, so the tallest and deepest ink decide the line's white space.
            if (!whiteSpaceFound) {
                minWhiteTop = whiteTop;
                minWhiteBottom = whiteBottom;

                whiteSpaceFound = true;
            } else {
                minWhiteTop = Math.max(minWhiteTop, whiteTop);
                minWhiteBottom = Math.min(minWhiteBottom, whiteBottom);
            }
            i += textRun.length();
        }

        // The gaps are stored as positive magnitudes.
        formattedLine.setWhiteSpaceTop(Math.abs(minWhiteTop));
        formattedLine.setWhiteSpaceBottom(Math.abs(minWhiteBottom));
        formattedLine.setTop(top);
        formattedLine.setAscent(ascent);
        formattedLine.setDescent(descent);
        formattedLine.setBottom(bottom);

        float offsetLeft = 0;
        float localWidth = formattedLine.getWithoutTrailingSpaceWidth();
        // Any alignment other than Center or Right keeps a left offset of 0. The
        // trailing-space-free width keeps trailing spaces from shifting the text, and clamping at
        // 0 keeps overflowing lines flush left. Example: a max width of 300.5 and a text width of
        // 200.5 give a centered offset of 50.
        switch (_alignment) {
            case Center:
                offsetLeft = Math.max(0, (_maxLineWidth - localWidth) / 2);
                break;
            case Right:
                offsetLeft = Math.max(0, _maxLineWidth - localWidth);
                break;
        }

        formattedLine.setLeftOffset(offsetLeft);
    }

    /// <summary>
    /// Gets the measurement DPI.
    /// </summary>
    /// <returns>DPI value</returns>
    public abstract float getMeasurementDPI();

    /// <summary>
    /// Converts logical pixels (DPI-Independent) to measurement pixels (Printer-dependent).
    /// </summary>
    /// <returns></returns>
    public abstract float getStandardToDeviceScale();

    /// <summary>
    /// Converts measurement pixels (Printer-dependent) to logical pixels (DPI-Independent).
    /// </summary>
    /// <returns></returns>
    public abstract float getDeviceToStandardScale();

    /// <summary>
    /// Converts measurement pixels (Printer-dependent) to device pixels (Screen-dependent).
    /// which will either be 1.0 or whatever is necessary to achieve a consistent look across monitors.
    /// </summary>
    /// <returns></returns>
    public abstract float getMeasurementToDeviceScale();

    /// <returns>Returns the scale factore by which to multiply to convert measurement pixels (printer-dependent)
    /// to logical pixels (DPI-independent).</returns>
    public abstract float getMeasurementToStandardScale();

    /// <returns>Returns the scale factor by which to multiply to convert logical pixels (DPI-Independent) to measurement pixels (Printer-dependent)</returns>
    public abstract float getStandardToMeasurementScale();

    /// <summary>
    /// Checks if the given character is japenese or chinese or korean letter
    /// </summary>
    /// <param ACString nm="charInfo">The character to be procesed</param>
    /// <returns>True if the given character is a east asian language</returns>
    public boolean IsJapeneseOrChineseOrKoreanCharacter(char c) {
        // Unicode ranges of East Asian characters
        boolean b_U3000 = c >= '\u3000' && c <= '\u303F';
        boolean b_U3040 = c >= '\u3040' && c <= '\u309F';
        boolean b_U30Ao = c >= '\u30A0' && c <= '\u30FF';
        // Every character from U+FF00 up to the end of the char range counts as East Asian.
        boolean b_UFBFF = c >= '\uFF00';
        boolean b_U4E00 = c >= '\u4E00' && c <= '\u9FAF';
        boolean b_U3AAA = c >= '\u3400' && c <= '\u4DBF';
        boolean b_UAC00 = c >= '\uAC00' && c <= '\uD7A3';
        boolean b_U1100 = c >= '\u1100' && c <= '\u11FF';
        boolean b_U3130 = c >= '\u3130' && c <= '\u318F';
        boolean b_UA960 = c >= '\uA960' && c <= '\uA97F';
        boolean b_UD7AB = c >= '\uD7B0' && c <= '\uD7FF';
        // All japenese & chinese & korean characters
        return b_U3000 || b_U3040 || b_U30Ao ||
            b_UFBFF || b_U4E00 || b_U3AAA || b_UAC00 ||
            b_U1100 || b_U3130 || b_UA960 ||
            b_UD7AB;
    }

    /// <summary>
    /// Retrieves part of paragraph text by using Character Info.
    /// </summary>
    /// <returns>The specified part of the string in the text buffer.</returns>
    /// <param ACString nm="start">The index of the first character get. </param>
    /// <param ACString nm="count">afterEndIndex The last index of text in the string. </param>
    public String GetRunTextUsingCharInfo(int startIndex, int endIndex) {
        // A start past the last character gives an empty string.
        if (startIndex >= _paragraphCharInfo.length) // not a valid character info value
            return "";

        // The chunk ends at the first change of run or at endIndex. Example: with runs "ab" and
        // "cd", start 1 and end 4 give "b".
        int localRunNumber = _paragraphCharInfo[startIndex].runNumber;
        StringBuilder localStringBuilder = _runTextStringBuilder.get();
        localStringBuilder = new StringBuilder();
        CharInfo localCharInfo;
        for (int i = startIndex; i < endIndex; i++) {
            localCharInfo = _paragraphCharInfo[i];
            if (localCharInfo.runNumber != localRunNumber)
                break;

            localStringBuilder.append(localCharInfo.character);
        }
        return localStringBuilder.toString();
    }

    /// <summary>
    /// Retrieves the layout information about the line specified by the lineIndex parameter.
    /// </summary>
    /// <param ACString nm="lineIndex">The index of the line used to return the layout information.</param>
    /// <returns>A TextLine object that contains the layout information.</returns>
    public TextLine GetLine(int lineIndex) {
        if (_state != FormattedParagraphState.LaidOut)
            try {
                throw new InvalidOperationException();
            } catch (InvalidOperationException e) {
                System.out.println(e.getMessage());
            }
        // Only the upper bound is checked here. A negative index reaches TextLine.Create with no
        // check of its own.
        if (lineIndex < _formattedTextLines.size())
            return TextLine.Create(this, lineIndex, _version);
        else
            throw new IllegalArgumentException();
    }

    /// <summary>
    /// Gets the count of text lines in the formatted paragraph.
    /// </summary>
    /// <returns>The count of lines in the format operations. - ACREQUIRES created with formatted text paragraph </returns>
    public int GetLineCount() {
        if (_state != FormattedParagraphState.LaidOut)
            try {
                throw new InvalidOperationException();
            } catch (InvalidOperationException e) {
                System.out.println(e.getMessage());
            }
        return _formattedTextLines.size();
    }

    /**
     * Neither check throws to the caller; each failure only prints a message. A call before layout
     * still proceeds, and an out-of-range index fails later at the list lookup.
     */
    public void Verify(int lineIndex) {
        if (_state != FormattedParagraphState.LaidOut)
            try {
                throw new InvalidOperationException();
            } catch (InvalidOperationException e) {
                System.out.println(e.getMessage());
            }
        if (lineIndex < 0 || lineIndex >= _formattedTextLines.size())
            try {
                throw new InvalidOperationException();
            } catch (InvalidOperationException e) {
                System.out.println(e.getMessage());
            }
    }

    /// <returns>Returns a value that indicates whether text was lost due to an overflow
    /// condition.</returns>
    /// <param ACString nm="lineIndex">The line index</param>
    public boolean HasOverflowed(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedLine = _formattedTextLines.get(lineIndex);
        return formattedLine.getHasOverflowed();
    }

    /// <summary>
    /// Gets the collapsed width of the specified line; Note that this is independent of collapse state
    /// </summary>
    /// <returns>Returns the width of the line, as collapsed using the standard ellipsis
    /// </returns>
    /// <param ACString nm="lineIndex">The index of the line</param>
    public float CollapsedWidth(int lineIndex) {
        Verify(lineIndex);
        return _formattedTextLines.get(lineIndex).getCollapsedWidth();
    }

    /// <summary>
    /// Gets the collapsed end index of the specified line
    /// </summary>
    /// <returns>
    /// Returns the end index that will appear on the line
    /// </returns>
    /// <param ACString nm="lineIndex">The index of the line</param>
    public int CollapsedEndIndex(int lineIndex) {
        Verify(lineIndex);
        return _formattedTextLines.get(lineIndex).getCollapsedEndIndex();
    }

    /// <summary>
    /// Creates a new TextLine as collapsed using the default ellipsis character
    /// </summary>
    /// <param ACString nm="lineIndex">The line index./// </param>
    /// <returns>Returns a TextLine object that contains the layout information with collapse set true</returns>
    public TextLine CollapseLine(int lineIndex) {
        Verify(lineIndex);
        return TextLine.Create(this, lineIndex, _version, true);
    }

    /// <returns>
    /// True if this line was collapsed; otherwise, false.</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public boolean HasCollapsed(int lineIndex) {
        // Unlike its neighbours, this method does not call Verify, so an invalid index throws from
        // the list lookup.
        return _formattedTextLines.get(lineIndex).getHasCollapsed();
    }

    /// <returns>
    /// Returns the index of the first character on the line.</returns>
    /// <param ACString nm="lineIndex">The line index.</param>
    public int TextStart(int lineIndex) {
        Verify(lineIndex);
        return _formattedTextLines.get(lineIndex).getStartIndex();
    }

    /// <returns>
    /// Returns the number of characters on the line</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public int TextLength(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
        return formattedTextLine.getEndIndex() - formattedTextLine.getStartIndex();
    }

    /// <returns>
    /// Returns how deep the line is; the line height is equal to the sum of the space above the baseline
    /// and the space below the baseline, excluding white space.</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public float Height(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
        float height = formattedTextLine.getHeight();
        // Line metrics are stored in measurement pixels; the accessors convert them to logical
        // pixels.
        return getMeasurementToStandardScale() * height;
    }

    /// <returns>
    /// Returns how much white space is above the baseline on the line.</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public float WhiteSpaceTop(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
        float whiteSpaceTop = formattedTextLine.getWhiteSpaceTop();
        whiteSpaceTop = getMeasurementToStandardScale() * whiteSpaceTop;
        // One logical pixel is taken off values above 1. For example, 4.5 becomes 3.5, while 0.8
        // is left as it is.
        return whiteSpaceTop > 1 ? whiteSpaceTop - 1 : whiteSpaceTop;
    }

    /// <returns>
    /// Returns how much white space is below the baseline on the line.</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public float WhiteSpaceBottom(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
        float whiteSpaceBottom = formattedTextLine.getWhiteSpaceBottom();
        whiteSpaceBottom = getMeasurementToStandardScale() * whiteSpaceBottom;
        return whiteSpaceBottom > 1 ? whiteSpaceBottom - 1 : whiteSpaceBottom;
    }

    /// <returns>
    /// The width of the line, or its collapsed width when isCollapsed is true.</returns>
    /// <param ACString nm="lineIndex">The line index.</param>
    /// <param ACString nm="isCollapsed">True, iff the line is to be truncated in collapsed form/// </param>
    public float Width(int lineIndex, boolean isCollapsed) {
        Verify(lineIndex);
        if (!isCollapsed) {
            FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
            float width = formattedTextLine.getWidth();
            return getMeasurementToStandardScale() * width;
        } else {
            FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
            float w = formattedTextLine.getCollapsedWidth();
            return getMeasurementToStandardScale() * w;
        }
    }

    /// <returns>Returns the line width, including trailing whitespace</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public float WidthIncludingTrailingWhitespace(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
        float width = formattedTextLine.getWidth();
        return getMeasurementToStandardScale() * width;
    }

    /// <returns> the vertical distance (in pixels) from the top of the line to the baseline</returns>
    /// <param ACString nm="lineIndex">The line index./// </param>
    public float Baseline(int lineIndex) {
        Verify(lineIndex);
        FormattedTextLineContext formattedTextLine = _formattedTextLines.get(lineIndex);
        float ascent = formattedTextLine.getAscent();
        // The ascent is negative above the baseline, so its magnitude is the distance from the
        // line top.
        float baseline = Math.abs(ascent);
        return getMeasurementToStandardScale() * baseline;
    }

    /// <summary>
    /// Calculates the text width between the starting index of text.
    /// </summary>
    /// <param ACString nm="start">The index of the first character of the string.</param>
    /// <param ACString nm="count">The number of characters which will be measured.</param>
    /// <returns>The width of the specified string when rendered using the formatting of the current font style element.</returns>
    public float CalculateTextWidth(int start, int count) {
        float totalWidth = 0f;
        // There is no bounds check; start + count must not exceed the character count.
        int afterEndIndex = start + count;
        for (int i = start; i < afterEndIndex; i++) {
            totalWidth += _paragraphCharInfo[i].getCharWidth();
        }

        return totalWidth;
    }

    /// <returns> true if this formatted paragraph context is the one used
    /// to create a TextLine. false, otherwise.</returns>
    /// <param ACString nm="version">The version to be compared with the _version that
    /// is used to check correct version of the TextLine</param>
    public boolean VerifyVersion(UUID version) {
        return version == _version;
    }

    /// <summary>
    /// Locates the run at the provided string offset/// </summary>
    /// <param ACString nm="offset">The string offset</param>
    /// <param ACString nm="offsetWithinRun">The offset of the starting index with the run.</param>
    /// <returns>Returns the RichTextRun at the provided offset;otherwise, NULL</returns>
    public Pair<RichTextRun, Integer> FindRunAtStringOffset(int offset, int offsetWithinRun) {
        List<RichTextRun> runs = _paragraph.getRuns();

        for (RichTextRun curRun : runs) {
            // The offset indexes the concatenated run texts. The returned Integer is the offset
            // within the found run. Example: runs "abc" and "de" at offset 4 give ("de", 1). An
            // offset past the end returns null.
            if (offset < curRun.getText().length()) {
                return new Pair(curRun, offset);
            }
            offset -= curRun.getText().length();
        }

        return null;
    }

    /// <summary>
    /// Scans for the next non-empty run, skipping runs with no text.
    /// </summary>
    /// <returns> The next non- empty run.</returns>
    /// <param ACString nm="nextRun">The next run to be handled.</param>
    public RichTextRun SkipEmptyRuns(RichTextRun nextRun) {
        if (nextRun == null)
            return nextRun;

        // Loops over consecutive empty runs and returns null when no run with text follows.
        while (nextRun.getText().isEmpty()) {
            nextRun = nextRun.nextRun();

            if (nextRun == null)
                return null;
        }

        return nextRun;
    }

    /// <summary>
    /// Draw the formatted text on the provided context with the baseline on the
    /// alignmentX and baseline parameters.
    /// </summary>
    /// <param ACString nm="lineIndex">The line index./// </param>
    /// <param ACString nm="context">The drawing context to be drawn.</param>
    /// <param ACString nm="centeringOffset">The position of the baseline.</param>
    /// <param ACString nm="line">The formatted text line.</param>
    public void Draw(int lineIndex, DrawingContext context, Point centeringOffset, TextLine line) {
        Verify(lineIndex);
        // The drawn length leaves out trailing spaces, or everything after the collapsed end.
        DrawInternal(lineIndex, context, centeringOffset, CalculateRemainingCharactersOnLine(lineIndex, line));
    }

    /// <summary>
    /// Draw the formatted text on the provided context with the baseline on the
    /// alignmentX and baseline parameters.
    /// </summary>
    /// <param ACString nm="lineIndex">The line index.</param>
    /// <param ACString nm="context">The drawing context to be drawn.</param>
    /// <param ACString nm="centeringOffset">The position of the baseline.</param>
    public void DrawInternal(int lineIndex, DrawingContext context, Point centeringOffset, int characterLength) {
        Verify(lineIndex);

        FormattedTextLineContext formattedLine = _formattedTextLines.get(lineIndex);
        if (characterLength < 1)
            return;

        int lineStartIndex = formattedLine.getStartIndex();
        Pair<RichTextRun, Integer> runWithOffset = FindRunAtStringOffset(lineStartIndex, 0);
        RichTextRun run = runWithOffset.first;
        int runOffset = runWithOffset.second;

        if (run == null)
            return;

        int runLength = run.getText().length();

        float xOffset = formattedLine.getLeftOffset();
        // The origin is given in logical units and converted to measurement pixels. The drawing
        // calls below convert positions back to logical units.
        float startX = (float) (centeringOffset.getX() * getStandardToMeasurementScale());
        float startY = (float) (centeringOffset.getY() * getStandardToMeasurementScale());
        // The baseline is the positive distance from the line top, since the ascent is negative.
        float baseline = -formattedLine.getAscent();

        float currentX = xOffset;

        currentX += startX;
        while (characterLength > 0) {
            while ((runOffset < runLength)) {
                // Each chunk ends at the end of the run or of the remaining characters, whichever
                // comes first.
                int substringLength = Math.min(characterLength, runLength - runOffset);

                UdfFont udfFontClone = new UdfFont();
                ITextMetrics fontMetrics = GetFontStyleContexForRun(run, udfFontClone);

                // The width comes from the floored character widths. lineStartIndex tracks the
                // paragraph index in step with runOffset inside the run.
                float width = CalculateTextWidth(lineStartIndex, substringLength);
                float baselineOffset = 0;
                BaselineAlignment baselineAlignment = udfFontClone.getBaselineAlignment();
                switch (baselineAlignment) {
                    case SUBSCRIPT:
                        baselineOffset = formattedLine.getSubScriptBaselineOffset();
                        break;
                    case SUPERSCRIPT:
                        baselineOffset = formattedLine.getSuperScriptBaselineOffset();
                        break;
                }

                Color brush = run.getFont().getColor();
                Draw(
                    context,
                    fontMetrics,
                    udfFontClone,
                    brush,
                    run.getText(),
                    runOffset,
                    runOffset + substringLength,
                    getMeasurementToStandardScale() * currentX,
                    getMeasurementToStandardScale() * startY,
                    getMeasurementToStandardScale() * (baseline + baselineOffset),
                    getMeasurementDPI());

                // update the baseX for the next chunk of text.
                currentX += width;

                lineStartIndex += substringLength;
                characterLength -= substringLength;
                runOffset += substringLength;

                if (characterLength == 0)
                    break;
            }

            // need to be certain first that there is something to draw in this run.
            if ((runOffset == runLength) && ((run = SkipEmptyRuns(run.nextRun())) == null)) {
                return;
            }

            runLength = run.getText().length();
            runOffset = 0;
        }
    }

    /// <summary>
    /// Formats a given paragraph to the specified width using the specified text
    /// wrapping and alignment.
    /// </summary>
    /// <param ACString nm="paragraph">The paragraph to be formatted</param>
    /// <param ACString nm="width">The wrapping width for the paragraph</param>
    /// <param ACString nm="wrapping">The text wrapping for the paragraph</param>
    /// <param ACString nm="alignment">The text alignment for the paragraph</param>
    public void LayoutParagraph(RichTextParagraph paragraph, float width, TextWrapping wrapping, TextAlignment alignment) {
        boolean addedSpaceToEmptyText = false;
        _state = FormattedParagraphState.NotLaidOut;
        _version = new UUID(0, 0);
        // Empty text is replaced by a single space so that layout produces one line with real font
        // metrics. The space is written into the caller's paragraph and removed after layout.
        if (TextUtils.isEmpty(paragraph.getText())) {
            addedSpaceToEmptyText = true;
            paragraph.setText(" ");
        }

        _paragraph = paragraph;
        _paragraphText = paragraph.getText();

        // This runs before the character scan, which asks for each run's font metrics.
        SetupFontStylesMap();
        SetupParagraphCharInfo();

        // Each layout starts a new list, discarding lines from any earlier layout.
        _formattedTextLines = new ArrayList<FormattedTextLineContext>();

        _alignment = alignment;
        _wrapping = wrapping;

        // The width is converted to measurement pixels and rounded up by half a pixel. Example:
        // scale 3 and width 100 give 300.5.
        _maxLineWidth = (getStandardToMeasurementScale()) * width + 0.5f;

        DoLayoutParagraph();

        if (addedSpaceToEmptyText && _formattedTextLines != null && !_formattedTextLines.isEmpty()) {
            // The placeholder space is then hidden by making the first line zero-length, while the
            // metrics measured from the space remain.
            _formattedTextLines.get(0).setStartIndex(0);
            _formattedTextLines.get(0).setEndIndex(0);
        }
        if (addedSpaceToEmptyText) {
            paragraph.setText("");
        }

        // LaidOut is set only after every line is built; the state was reset to NotLaidOut at the
        // start of this method.
        _state = FormattedParagraphState.LaidOut;
    }

    /// <summary>
    /// Maps the UDf font type to correspond the font type to be used.
    /// </summary>
    public abstract void SetupFontStylesMap();

    /// <summary>
    /// Gets the corresponding rendered font context using RichTextRun as a basis.
    /// </summary>
    /// <param ACString nm="run">The rich text run used to setup the required font
    /// style contex.</param>
    /// <returns>The corresponding font style contex that is used to render given
    /// RichTextRun using given RichTextRun as basis.</returns>
    public abstract ITextMetrics GetFontStyleContexForRun(RichTextRun run, UdfFont clone);

    /// <summary>
    /// Gets the corresponding rendered font context using RichTextRun as a basis.
    /// </summary>
    /// <param ACString nm="paragraph">The rich text paragraph used to setup the required font
    /// style contex.</param>
    /// <returns>The corresponding font style contex that is used to render given
    /// RichTextRun using given RichTextRun as basis.</returns>
    public abstract ITextMetrics GetFontStyleContexForParagraph(UdfFont defaultFont);

    /// <summary>
    /// Calculates the text bounds for the specified text using the specified font metric.
    /// </summary>
    /// <param ACString nm="font">The rendered font metric used to calculate the text bounds.</param>
    /// <param ACString nm="text">The text to be measured.</param>
    /// <param ACString nm="start">The starting index to be measured.</param>
    /// <param ACString nm="count">The number of characters in the length to be measured.</param>
    /// <returns>The text bounds string using the specified rendered font metric.</returns>
    public abstract Rect GetTextBounds(ITextMetrics font, String text, int start, int count);

    /// <summary>
    /// Draws the specified text using the specified font context onto the provided
    /// drawing context.
    /// </summary>
    /// <param ACString nm="context">The miscDrawingContext to be used to draw the text.</param>
    /// <param ACString nm="fontContext">The font context to be used to draw the text.</param>
    /// <param ACString nm="font">The font definition used to render the text.</param>
    /// <param ACString nm="brush">The brush to be used to render the text.</param>
    /// <param ACString nm="text">The text to be rendered.</param>
    /// <param ACString nm="start">The index of the first character to be rendered.</param>
    /// <param ACString nm="count">The length of the text to be rendered.</param>
    /// <param ACString nm="atX">The horizontal position of the baseline
    /// where we want to start rendering the test.</param>
    /// <param ACString nm="atY">The vertical position of the baseline
    /// where we want to start rendering the text.</param>
    public abstract void Draw(DrawingContext context, ITextMetrics fontContext, UdfFont font, Color brush, String text, int start, int count, float atX, float atY, float baseline, float dpi);
}
