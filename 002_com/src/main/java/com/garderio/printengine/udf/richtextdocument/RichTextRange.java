/*
 * Holds two pointers and, on getText, returns the document text between them. It walks every
 * character of every run in paragraph order with one running counter. The start is inclusive and
 * the end exclusive, and both pointers must refer to the same document.
 */
package com.garderio.printengine.udf.richtextdocument;

public class RichTextRange {

	private RichTextPointer start;
	private RichTextPointer end;
	
	public RichTextRange(RichTextPointer start, RichTextPointer end)
	{
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Example: with paragraphs holding runs "ab","cd" and "ef" and offsets 1 and 4, the characters
	 * at counts 1, 2 and 3 are kept, giving "bcd". Nothing is inserted between paragraphs. If the
	 * start offset is not below the end offset, the result is empty.
	 */
	private String getTextBetweenPointers(RichTextPointer pointer1, RichTextPointer pointer2)
	{
		// Documents are compared by reference; pointers into different documents raise
		// UnsupportedOperationException.
		if(pointer1.getDocument() == pointer2.getDocument())
		{
			StringBuilder betweenText = new StringBuilder();
			int absoluteCharCount = 0;

			loop: for(final Object item : pointer1.getDocument().getParagraphs())
			{
				final RichTextParagraph paragraph = (RichTextParagraph) item;
				for(final RichTextRun run : paragraph.getRuns())
				{
					for(final char c : run.getText().toCharArray())
					{
						if(absoluteCharCount >= pointer1.getOffset() && absoluteCharCount < pointer2.getOffset())
						{
							betweenText.append(c);
						}
						
						absoluteCharCount++;

						// Leaves all nested loops as soon as the end offset is reached, so later
						// runs and paragraphs are never visited.
						if(absoluteCharCount >= pointer2.getOffset()) 
						{
							break loop;
						}
					}
				}
			}
			return betweenText.toString();
		}
		else
		{
			throw new UnsupportedOperationException("pointer1 and pointer2 do not belong to the same RichTextDocument.");
		}
		
	}
	
	private void setStart(RichTextPointer start)
	{
		this.start = start;
	}
	
	private void setEnd(RichTextPointer end)
	{
		this.end = end;
	}

	public String getText()
	{
		return getTextBetweenPointers(this.start, this.end);
	}
	
	public RichTextPointer getStart()
	{
		return this.start;
	}
	
	public RichTextPointer getEnd()
	{
		return this.end;
	}
	
}
