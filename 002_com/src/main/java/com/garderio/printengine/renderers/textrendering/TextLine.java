package com.garderio.printengine.renderers.textrendering;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.UUID;

//--------------------------------------------------------------------------
/**
 * Handle to a single line of a formatted paragraph. Every access first checks
 * that the formatter still has the version the line was created with.
 */
public class TextLine implements AutoCloseable {
    // ======================================================================
    // CLASS VARIABLES

    /**
     * Version of the formatter we created
     */
    private UUID _version;

    /**
     * Index of the line in the formatter
     */
    private int _index;

    /**
     * Formatter
     */
    FormattedParagraphContextBase _formatter;

    /**
     * Whether the line has been collapsed
     */
    boolean _hasCollapsed = false;

    // ======================================================================
    // PUBLIC METHODS

    // ----------------------------------------------------------------------
    /**
     * @return a new line handle
     */
    public static TextLine Create(FormattedParagraphContextBase formatter, int index, UUID version) {
        // The line starts out not collapsed.
        return Create(formatter, index, version, false);
    }

    // ----------------------------------------------------------------------
    /**
     * @return a new line handle
     */
    public static TextLine Create(FormattedParagraphContextBase formatter, int index, UUID version, boolean hasCollapsed) {
        TextLine textLine = new TextLine();
        textLine._version = version;
        textLine._index = index;
        textLine._formatter = formatter;
        textLine._hasCollapsed = hasCollapsed;
        return textLine;
    }

    // ======================================================================
    // PRIVATE METHODS

    // ----------------------------------------------------------------------
    /**
     * Verify to check the paragraph still is valid
     */
    private void Verify() throws InvalidOperationException {
        // The line fails once the formatter no longer accepts the version this handle was created
        // with, for example after it formats another paragraph.
        if (_formatter.VerifyVersion(_version)) {
            return;
        }
        throw new InvalidOperationException();
    }

    // ======================================================================
    // PUBLIC PROPERTIES

    // ----------------------------------------------------------------------
    /**
     * @return has line overflown
     */
    public boolean getHasOverflowed() throws InvalidOperationException {
        Verify();
        return _formatter.HasOverflowed(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * @return has line collapsed
     */
    public boolean getHasCollapsed() {
        // This is stored when the handle is created and needs no version check, so it can be read
        // even after the formatter has changed.
        return _hasCollapsed;
    }

    // ----------------------------------------------------------------------
    /**
     * Collapse the line
     */
    public TextLine Collapse() throws InvalidOperationException {
        Verify();

        // Collapsing returns a line from the formatter. The flag on this handle is not changed.
        return _formatter.CollapseLine(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Start of text
     */
    public double Start() throws InvalidOperationException {
        Verify();

        return _formatter.TextStart(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Height of the line
     */
    public double getHeight() throws InvalidOperationException {
        Verify();

        return _formatter.Height(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Width of the line
     */
    public double getWidth() throws InvalidOperationException {
        Verify();

        // The collapsed flag is passed on so the formatter can give the collapsed width.
        return _formatter.Width(_index, _hasCollapsed);
    }

    // ----------------------------------------------------------------------
    /**
     * Width of the line including trailing white space
     */
    public double getWidthIncludingTrailingWhitespace() throws InvalidOperationException {
        Verify();
        return _formatter.WidthIncludingTrailingWhitespace(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Length of characters in the line
     */
    public int getLength() throws InvalidOperationException {
        Verify();

        return _formatter.TextLength(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Baseline of the line
     */
    public double getBaseline() throws InvalidOperationException {
        Verify();

        return _formatter.Baseline(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Draws the line
     *
     * @param context The drawing context to render the line with
     * @param offset Where the line is rendered on the drawing context object
     */
    public void Draw(DrawingContext context, Point offset) throws InvalidOperationException {
        Verify();

        // The handle is passed only when the line is collapsed, so the formatter can draw the
        // collapsed form. Otherwise it gets null.
        _formatter.Draw(_index, context, offset, getHasCollapsed() ? this : null);
    }

    // ----------------------------------------------------------------------
    /**
     * Amount of white space above the line
     */
    public float getWhiteSpaceTop() throws InvalidOperationException {
        Verify();

        return _formatter.WhiteSpaceTop(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Amount of white space below the line
     */
    public float getWhiteSpaceBottom() throws InvalidOperationException {
        Verify();

        return _formatter.WhiteSpaceBottom(_index);
    }

    // ----------------------------------------------------------------------
    /**
     * Width of the collapsed line
     */
    public float getCollapsedWidth() throws InvalidOperationException {
        Verify();

        return _formatter.CollapsedWidth(_index);
    }

    /**
     * Implement this interface so that we can use this class in a
     * try-with-resource statement
     */
    @Override
    public void close() {
        // Nothing to release
    }
}
