/*
 * Mutable zero-based column and row pair that LabelLocation fills and reads; the no-argument
 * constructor leaves both at 0, and no setter checks ranges.
 */
package com.garderio.printengine.udf;

class LabelPosition
{
	private int horzLabelPosition;
	private int vertLabelPosition;

	public LabelPosition()
	{
	}

	public LabelPosition(int horzLabelPosition, int vertLabelPosition)
	{
		setHorzLabelPosition(horzLabelPosition);
		setVertLabelPosition(vertLabelPosition);
	}

	public void setHorzLabelPosition(int horzLabelPosition)
	{
		this.horzLabelPosition = horzLabelPosition;
	}

	public int getHorzLabelPosition()
	{
		return horzLabelPosition;
	}

	public void setVertLabelPosition(int vertLabelPosition)
	{
		this.vertLabelPosition = vertLabelPosition;
	}

	public int getVertLabelPosition()
	{
		return vertLabelPosition;
	}
}
