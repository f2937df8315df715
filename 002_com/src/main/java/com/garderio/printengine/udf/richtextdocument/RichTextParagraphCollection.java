/*
 * Paragraph list for one RichTextDocument that keeps each paragraph's parent pointed at that
 * document as paragraphs enter through add, add at index, set or insertAfter. insertAfter relies
 * on that link: it accepts only an anchor already parented to this document and a newcomer with no
 * parent. It then places the newcomer through the overridden add, so the parent gets stamped.
 * getDistinctAlignments only reads the stored paragraphs.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.enumerations.TextAlignment;

import java.util.ArrayList;
import java.util.List;

/**
 * List of paragraphs. Every add and set path stamps this collection's document onto the
 * paragraph, so each element's getParent matches getParent here.
 */
public class RichTextParagraphCollection extends ArrayList<RichTextParagraph> {

	private RichTextDocument parent;

	public RichTextParagraphCollection(RichTextDocument parent) {
		super();
		this.parent = parent;
	}

	private void setParent(RichTextDocument parent) {
		this.parent = parent;
	}

	/**
	 * The anchor must be non-null and have this collection's document as parent, compared by
	 * reference. The new paragraph must be non-null and have no parent yet. Otherwise
	 * NullPointerException, UnsupportedOperationException or IllegalArgumentException is thrown
	 * before anything changes.
	 */
	public void insertAfter(RichTextParagraph previousParagraph, RichTextParagraph newParagraph) {
		if (previousParagraph == null) {
			throw new NullPointerException("previousParagraph");
		}
		if (newParagraph == null) { 
			throw new NullPointerException("newItem");
		} 
		if (previousParagraph.getParent() != this.parent) {
			throw new UnsupportedOperationException("Previous sibling does not belong to this collection");
		}
		if (newParagraph.getParent() != null) {
			throw new IllegalArgumentException("New paragraph belongs to another document");
		}
		// Finds the anchor by reference (==), not by equals, so the first slot holding that exact
		// object wins.
		int index = -1;
		for (int i = 0; i < size(); i++) {
			if (get(i) == previousParagraph) {
				index = i;
				break;
			}
		}
		// Goes through the overridden add(int, ...), which sets the new paragraph's parent.
		add(index + 1, newParagraph);
	}

	/**
	 * Returns null instead of throwing when the list is empty; getLastOrDefault does the same.
	 */
	public RichTextParagraph getFirstOrDefault() { 
		return isEmpty() ? null : get(0);
	}

	public RichTextParagraph getLastOrDefault() { 
		return isEmpty() ? null : get(size() - 1);
	}

	@Override
	public boolean add(RichTextParagraph newParagraph) {
		newParagraph.setParent(this.parent);
		return super.add(newParagraph);
	}

	@Override
	public void add(int index, RichTextParagraph newParagraph) {
		newParagraph.setParent(this.parent);
		super.add(index, newParagraph);
	}

	@Override
	public RichTextParagraph set(int index, RichTextParagraph newParagraph) {
		newParagraph.setParent(this.parent);
		return super.set(index, newParagraph);
	}

	public RichTextDocument getParent() {
		return this.parent;
	}

	/**
	 * Collects each paragraph's alignment once, in order of first appearance. For example,
	 * alignments A, B, A give [A, B], and an empty collection gives an empty list.
	 */
	public List<TextAlignment> getDistinctAlignments()
	{
		List<TextAlignment> alignmentList = new ArrayList<TextAlignment>();
		for(final Object item : this)
		{
			final RichTextParagraph paragraph = (RichTextParagraph) item;
			if(!alignmentList.contains(paragraph.getTextAlignment())) 
				{
					alignmentList.add(paragraph.getTextAlignment());
			}
		}
		return alignmentList;
	}


}
