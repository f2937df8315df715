/*
 * Records one label number together with the RemovedEntity items removed from it; the list starts
 * empty and is returned directly for callers to fill.
 */
package com.garderio.printengine.udf;

import java.util.ArrayList;
import java.util.List;

class RemovedContent
{
	private final int labelNumber;
	private final List<RemovedEntity> labelEntities;

	public RemovedContent(int labelNumber)
	{
		this.labelNumber = labelNumber;

		labelEntities = new ArrayList<RemovedEntity>();
	}

	public int getLabelNumber()
	{
		return labelNumber;
	}

	public List<RemovedEntity> getLabelEntities()
	{
		return labelEntities;
	}

	/**
	 * Orders by descending label number, so sorting with it puts the largest first; a null other
	 * returns 1.
	 */
	public int compareTo(RemovedContent other)
	{
		if (other == null)
		{
			return 1;
		}

		// Largest values first
		if (this.labelNumber > other.labelNumber)
		{
			return -1;
		}
		else if (this.labelNumber == other.labelNumber)
		{
			return 0;
		}

		return 1;
	}
}
