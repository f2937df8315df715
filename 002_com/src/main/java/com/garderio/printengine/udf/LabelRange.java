/*
 * Holds a sorted set of non-negative label numbers, stored as a TreeMap whose keys equal their
 * values. Every add goes through internalAddLabelRange, which validates its input and skips
 * numbers already present. The start, end and first lookups return -1 when the range is empty.
 */
package com.garderio.printengine.udf;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class LabelRange implements Cloneable
{

//#region Fields
	private SortedMap<Integer, Integer> labelNumbers;
//#endregion


//#region CTOR
	public LabelRange()
	{
		labelNumbers = new TreeMap<Integer, Integer>();
	}
//#endregion


//#region Properties
	public Set<Integer> getLabels()
	{
		// Live ascending view of the current map's keys; offsetStartLabelTo swaps in a new map,
		// after which an earlier view no longer tracks the range.
		return labelNumbers.keySet();
	}

	public int getStartLabelNbr()
	{
		if (labelNumbers.isEmpty())
		{
			return -1;
		}

		return labelNumbers.firstKey();
	}

	public int getEndLabelNbr()
	{
		if (labelNumbers.isEmpty())
		{
			return -1;
		}

		return labelNumbers.lastKey();
	}
//#endregion


//#region Public Methods

	public void clear()
	{
		labelNumbers.clear();
	}

	public void addLabel(int labelNbr)
	{
		internalAddLabelRange(labelNbr, labelNbr, 1);
	}

	public void addLabels(List<Integer> list)
	{
		for (int labelNbr : list)
		{
			internalAddLabelRange(labelNbr, labelNbr, 1);
		}
	}

	/**
	 * Adds from, from + naturalCount and so on up to to: (2, 9, 3) adds 2, 5 and 8, so to itself
	 * is added only when a step lands on it.
	 */
	public void addLabelRange(int from, int to, int naturalCount)
	{
		internalAddLabelRange(from, to, naturalCount);
	}

	public boolean containsLabel(int labelNbr)
	{
		return labelNumbers.containsKey(labelNbr);
	}

	public int findFirstLabelNbr()
	{
		if (labelNumbers.isEmpty())
		{
			return -1;
		}

		return labelNumbers.firstKey();
	}

	public void offsetStartLabelTo(int startFrom)
	{
		// Moving {3, 5} to 10 gives offset 7 and {10, 12}; on an empty range the offset is
		// computed from -1 but no keys move.
		int offset = startFrom - findFirstLabelNbr();

		SortedMap<Integer, Integer> adjusted = new TreeMap<Integer, Integer>();

		for (int labelNbr : labelNumbers.keySet())
		{
			adjusted.put(labelNbr + offset, labelNbr + offset);
		}

		labelNumbers = adjusted;
	}

	/**
	 * Returns true at the first list entry found in the range; an empty list gives false.
	 */
	public boolean isIntersectWith(List<Integer> labelNumberList)
	{
		for (int labelNumber : labelNumberList)
		{
			if (containsLabel(labelNumber))
			{
				return true;
			}
		}

		return false;
	}

//#endregion


//#region Private Methods

	// Allow to add labels
	// 0 to 9 will add 10 labels
	private void internalAddLabelRange(int from, int to, int naturalCount)
	{
		// Negative bounds or a reversed range throw before anything is added.
		if (from < 0 || to < 0 || to < from)
		{
			throw new IllegalArgumentException();
		}

		// A zero step would never advance past 'to'
		if (naturalCount <= 0)
		{
			throw new IllegalArgumentException();
		}

		int idx = from;

		while (idx <= to)
		{
			if (!labelNumbers.containsKey(idx))
			{
				labelNumbers.put(idx, idx);
			}

			idx += naturalCount;
		}
	}
//#endregion

//#region Clonable
	@Override
	public LabelRange clone()
	{
		LabelRange c;

		try
		{
			c = (LabelRange)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			System.out.println(e.getMessage());
			return null;
		}

		// super.clone copies the map reference, so a new map is built to keep the copy and the
		// original independent.
		c.labelNumbers = new TreeMap<Integer, Integer>();

		for (int labelNbr : labelNumbers.keySet())
		{
			c.labelNumbers.put(labelNbr, labelNbr);
		}

		return c;
	}
//#endregion
}
