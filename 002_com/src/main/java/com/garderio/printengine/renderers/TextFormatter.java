package com.garderio.printengine.renderers;

import com.garderio.printengine.renderers.textrendering.DroidFormattedParagraphContext;
import com.garderio.printengine.renderers.textrendering.FormattedParagraphContextBase;
import com.garderio.printengine.renderers.textrendering.TextLine;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

/**
 * Wraps one paragraph layout context. Format must run before the line queries; after Dispose they
 * throw until the next format.
 */
public class TextFormatter
{
    private DroidFormattedParagraphContext _formattedParagraphContext = null;
    private final boolean disposed = false;
    public TextFormatter()
    {
        _formattedParagraphContext = new DroidFormattedParagraphContext();
    }

    /**
     * Formats the specified text paragraph.
     * @param   text    Document/paragraph to measure
     * @param   width   Constraint width
     * @param   wrapping    Text wrapping mode
     * @param   alignment   Text alignment
     */
    public void DoFormatRichTextParagraph(RichTextParagraph text, double width, TextWrapping wrapping, TextAlignment alignment)
    {
        if (_formattedParagraphContext == null)
        {
            // This recreates the context after Dispose, so the formatter can be used again.
            _formattedParagraphContext = new DroidFormattedParagraphContext();
        }
        // The width is narrowed to float for the layout call.
        _formattedParagraphContext.LayoutParagraph(text, (float) width, wrapping, alignment);
    }

    /**
     * Formats the specified text paragraph.
     *
     * @param   text    Document/paragraph to measure
     * @param   width   Constraint width
     * @param   wrapping    Text wrapping mode
     * @param   alignment   Text alignment
     */
    public void FormatRichTextParagraph(RichTextParagraph text, double width, TextWrapping wrapping, TextAlignment alignment)
    {
        DoFormatRichTextParagraph(text, width, wrapping, alignment);
    }

    /**
    * Gets the number of lines formatted.
    *
    * @return The number of formatted lines
    */

    public int GetNumberOfLines() throws InvalidOperationException
    {
        try
        {
            // Read once into a local, so the null check and the call use the same reference.
            FormattedParagraphContextBase formattedParagraphContext = this._formattedParagraphContext;
            if (formattedParagraphContext != null)
            {
                return formattedParagraphContext.GetLineCount();
            }
            throw new InvalidOperationException();
        }
        catch (Throwable thrown)
        {
            // Rethrows the original exception unchanged, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gets the specified text line.
     *
     * @param index Selected line index
     * @return TextLine
     */
    public TextLine GetLine(int index) throws InvalidOperationException
    {
        try
        {
            FormattedParagraphContextBase formattedParagraphContext = this._formattedParagraphContext;
            if (formattedParagraphContext != null)
            {
                return formattedParagraphContext.GetLine(index);
            }

            throw new InvalidOperationException();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public void Dispose()
    {
        Dispose(true);
    }

    public void Dispose(boolean disposing)
    {
        DroidFormattedParagraphContext formattedParagraphContext = _formattedParagraphContext;
        if (formattedParagraphContext != null)
        {
            try
            {
                formattedParagraphContext.Dispose();
            }
            finally
            {
                // This runs even if Dispose throws, so a second Dispose call does nothing.
                _formattedParagraphContext = null;
            }
        }
    }

    /** Rethrows any throwable without declaring it, so checked exceptions pass through unchanged. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The return type lets callers write "throw sneakyThrow(...)"; the method never returns
        // normally.
        throw (T) thrown;
    }
}
