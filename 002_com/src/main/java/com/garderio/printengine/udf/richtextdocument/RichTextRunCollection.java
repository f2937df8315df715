/*
 * Run list for one paragraph that sets the parent of runs it receives through add, insertBefore
 * and insertAfter. splitRunAtChar uses those inserts to isolate a single character into its own
 * run. defrag merges neighbouring runs with equal fonts back together. splitRunAtChar locates its
 * run by a character count over the whole list.
 */
package com.garderio.printengine.udf.richtextdocument;

import android.text.TextUtils;

import java.util.ArrayList;

public class RichTextRunCollection extends ArrayList<RichTextRun> implements
		Cloneable {

	private RichTextParagraph parent;

	public RichTextRunCollection(RichTextParagraph parent) {
		super();
		this.parent = parent;
	}

	/**
	 * Places newItem right after previousItem. The anchor must share this collection's paragraph
	 * and newItem must have no parent; on failure the method throws before any change.
	 */
	public void insertAfter(RichTextRun previousItem, RichTextRun newItem) {
		if (previousItem == null) {
			throw new NullPointerException("previousItem");
		}

		if (newItem == null) {
			throw new NullPointerException("newItem");
		}

		if (previousItem.getParent() != this.getParent()) {

			throw new UnsupportedOperationException(
					"Previous sibling does not belong to this collection");
		}

		if(newItem.getParent() != null)
		{
			throw new IllegalArgumentException("New run belongs to another paragraph");
		}

		this.add(this.indexOf(previousItem) + 1, newItem);
		// The two-argument add is not overridden here, so the parent has to be set explicitly
		// after inserting.
		newItem.setParent(getParent());
	}
	
	public void insertBefore(RichTextRun nextItem, RichTextRun newItem) {
		if (nextItem == null) {
			throw new NullPointerException("previousItem");
		}

		if (newItem == null) {
			throw new NullPointerException("newItem");
		}

		if (nextItem.getParent() != this.getParent()) {

			throw new UnsupportedOperationException(
					"Previous sibling does not belong to this collection");
		}

		if(newItem.getParent() != null)
		{
			throw new IllegalArgumentException("New run belongs to another paragraph");
		}

		// Inserting at the anchor's index pushes the anchor one slot right, so newItem lands just
		// before it.
		this.add(this.indexOf(nextItem), newItem);
		newItem.setParent(getParent());
	}
	
	/**
	 * Example: with runs "abc","def" and index 4, the first run ends at count 3, so the second run
	 * is chosen with selectionStart 1. It becomes "e", with "d" inserted before it and "f" after
	 * it, and the "e" run is returned. An index at or past the total length returns null and
	 * changes nothing.
	 */
	public RichTextRun splitRunAtChar(int absoluteCharacterIndex)
	{
		int charCount = 0;
		RichTextRun insertedRun = null;
		
		
		for(RichTextRun r : this)
		{
			final int nextCharCount = charCount + r.getText().length();
			// The run containing the character at the given index
			if(nextCharCount > absoluteCharacterIndex)
			{
				final int selectionStart = absoluteCharacterIndex - charCount;
				final int selectionEnd = selectionStart + 1;
				
				// Both clones carry r's font and have no parent, which the insert methods require.
				RichTextRun startRun = r.clone();
				RichTextRun endRun = r.clone();
				
				String runText = r.getText();
				startRun.setText(runText.substring(0, selectionStart));
				r.setText(runText.substring(selectionStart, selectionEnd));
				endRun.setText(runText.substring(selectionEnd));
				

				// Empty pieces, as when the index hits a run's first or last character, are not
				// inserted; TextUtils.isEmpty is also true for null.
				if(!TextUtils.isEmpty(startRun.getText()))
				{
					// startRun goes before r
					this.insertBefore(r, startRun);
				}
				if(!TextUtils.isEmpty(endRun.getText()))
				{
					// endRun goes after r
					this.insertAfter(r, endRun);
				}
								
				insertedRun = r;
			}
			
			// After an insert, the list has changed under the for-each iterator, so continuing
			// would also throw ConcurrentModificationException.
			if(insertedRun != null)
			{
				// Only do one at a time or the character counting gets thrown off
				break;	
			}
			
			charCount = nextCharCount;
		}

		return insertedRun;
	}

	/**
	 * Example: runs with fonts A, A, B and texts "x", "y", "z" become "xy", "z". The i-- keeps the
	 * loop on the same slot, so the merged run is compared with the run that slid into slot i.
	 * Font equality is decided by the font's equals.
	 */
	public void defrag() {
		for (int i = 1; i < this.size(); i++) {
			RichTextRun currentRun = this.get(i);
			RichTextRun previousRun = this.get(i - 1);

			if (currentRun.getFont().equals(previousRun.getFont())) {
				previousRun.setText(previousRun.getText() + currentRun.getText());
				this.set(i - 1, previousRun);
				this.remove(i);
				i--;
			}
		}
	}

	/**
	 * Stamps this collection's paragraph as the run's parent, which is null if the collection was
	 * built with null.
	 */
	@Override
	public boolean add(RichTextRun run) {
		run.setParent(this.parent);
		return super.add(run);
	}

	public RichTextParagraph getParent() {
		return parent;
	}

	public void setParent(RichTextParagraph parent) {
		this.parent = parent;
	}

}
