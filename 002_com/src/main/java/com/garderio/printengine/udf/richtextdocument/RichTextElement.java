/*
 * Holds the one font carried by every rich text node. Each element starts with a new UdfFont, and
 * subclasses such as documents and paragraphs read and replace it through getFont and setFont.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.UdfFont;

public class RichTextElement {
    private UdfFont font;

    public RichTextElement() {
        this.font = new UdfFont();
    }

    /**
     * Changes the argument, not this object: the argument's font becomes a clone of this element's
     * font.
     */
    public void assignFields(RichTextElement source) {
        source.setFont(this.font.clone());
    }

    public void copyFrom(TextElement source) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyFrom(TextElement source)");
    }

    public void copyFrom(FlowDocument source) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyFrom(FlowDocument source)");
    }

    public void CopyTo(TextElement destination) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyTo(TextElement source)");
    }

    public void CopyTo(FlowDocument destination) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyTo(FlowDocument source)");
    }


    /**
     * Returns the stored font itself, so edits through it change this element.
     */
    public UdfFont getFont() {
        return font;
    }

    public void setFont(UdfFont value) {
        font = value;
    }
}
