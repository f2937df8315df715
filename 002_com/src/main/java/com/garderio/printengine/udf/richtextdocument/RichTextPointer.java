/*
 * Pairs a RichTextDocument with an int offset, which RichTextRange reads as a zero-based character
 * count across all runs of all paragraphs.
 */
package com.garderio.printengine.udf.richtextdocument;

public class RichTextPointer {

	private RichTextDocument document;

	private int offset;

	public RichTextPointer(RichTextDocument document, int offset)
	{
		this.document = document;
		this.offset = offset;
	}
	
	private void setDocument(RichTextDocument document)
	{
		this.document = document;
	}
	
	private void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	public RichTextDocument getDocument()
	{
		return this.document;
	}
	
	public int getOffset()
	{
		return this.offset;
	}
}
