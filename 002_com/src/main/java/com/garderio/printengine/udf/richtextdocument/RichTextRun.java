/*
 * A span of text carrying the font settings it gets from RichTextElement, linked to the paragraph
 * that holds it. Neighbour lookups go through that paragraph's run list. clone produces a detached
 * copy that can be inserted again, and serialize and deserialize handle the font and then the text
 * in the same order.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextRun extends RichTextElement implements IUdfSerializable, Cloneable {

	private RichTextParagraph parent;
	private String text = "";

	public RichTextRun() {
		super();
	}

	/**
	 * Splits the run's text on any single character from splitCharsRegex, which is wrapped in [ ]
	 * as a character class, and keeps each separator as its own entry. For example, "a,b" with ","
	 * gives ["a", ",", "b"], ",," gives [",", ","], and empty text gives an empty list. The caller
	 * must escape characters that are special inside a class.
	 */
	public static List<String> splitTextInRun(RichTextRun run, String splitCharsRegex)
	{
		String text = run.getText();
		Matcher findList = Pattern.compile("[" + splitCharsRegex+ "]").matcher(text);
		List<String> splitStrings = new ArrayList<String>();

		int currentIndex = 0;

		while (findList.find())
		{
			int m1 = findList.start();
			int m2 = findList.end();

			// Skips the empty piece before a leading separator or between two adjacent separators.
			if(currentIndex != m1)
			{
				splitStrings.add(text.substring(currentIndex,m1));
			}
			splitStrings.add(text.substring(m1,m2));

			currentIndex = findList.end();
		}

		// Adds the tail after the last separator, or the whole text when nothing matched.
		if(currentIndex != (text.length()))
		{
			splitStrings.add(text.substring(currentIndex));
		}

		return splitStrings;

	}
	
	/**
	 * Returns null when the run has no paragraph or is the last run; the position comes from
	 * indexOf on the paragraph's run list.
	 */
	public RichTextRun nextRun()
	{
		if(this.parent != null)
		{
			int index = this.parent.getRuns().indexOf(this) + 1;
			if(index < this.parent.getRuns().size())
			{
				return this.parent.getRuns().get(index);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	public RichTextRun previousRun()
	{
		if(this.parent != null)
		{
			// If indexOf finds nothing, it returns -1, so index becomes -2 and null is returned.
			int index = this.parent.getRuns().indexOf(this) - 1;
			if(index > -1)
			{
				return this.parent.getRuns().get(index);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Makes a shallow Object clone, applies RichTextElement's assignFields to the copy, then
	 * copies the text.
	 */
	@Override
	public RichTextRun clone() {
		RichTextRun newRun;
		try {
			newRun = (RichTextRun) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		super.assignFields(newRun);
		
		newRun.text = this.text;
		// A null parent also lets RichTextRunCollection.insertAfter and insertBefore accept the
		// copy, since they reject runs that already have a parent.
		newRun.parent = null; // When clones are inserted into a paragraph's RunCollection, parent will be set at that time
		return newRun;
	}

	public void copyFrom(Run r) {
	}

	/**
	 * Copies the element-level fields from the given element onto this run through its
	 * assignFields; text and parent are left alone.
	 */
	public void copyFrom(RichTextElement richTextElement) {
		richTextElement.assignFields(this);
	}

	public void copyTo(Run r) {
	}

	/**
	 * Compares font family, size, italic, bold, underline and text, and ignores the parent.
	 * Because this overload takes a RichTextRun, list lookups that call equals(Object) do not use
	 * it.
	 */
	public boolean equals(RichTextRun r) {
		if(r == null)
		{
			return false;
		}
		else if(r == this)
		{
			return true;
		}
		else
		{
			return this.getFont().getFontFamily().equals(r.getFont().getFontFamily()) &&
				   this.getFont().getSize() == r.getFont().getSize() &&
				   this.getFont().isItalic() == r.getFont().isItalic() &&
				   this.getFont().isBold() == r.getFont().isBold() &&
				   this.getFont().isUnderline() == r.getFont().isUnderline() &&
				   this.text.equals(r.text);
		}
	}

	/**
	 * Reads the font first and then the text, mirroring serialize; changing either order breaks
	 * files written by the other.
	 */
	@Override
	public void deserialize(UdfBinaryReader reader,
			UdfSerializationContext context) throws IOException {
		this.getFont().deserialize(reader, context);
		this.setText(reader.readUdfString());
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
		this.getFont().serialize(writer, context);
		writer.writeUdfString(this.getText());
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public RichTextParagraph getParent() {
		return parent;
	}

	public void setParent(RichTextParagraph parent) {
		this.parent = parent;
	}

}
