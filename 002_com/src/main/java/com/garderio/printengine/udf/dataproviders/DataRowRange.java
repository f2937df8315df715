/*
 * A plain pair of start and end row numbers with a copying clone; neither the constructor nor the
 * setters check that start is at most end.
 */
package com.garderio.printengine.udf.dataproviders;

public class DataRowRange implements Cloneable
{
    private static final long serialVersionUID = 1L;
    
	public DataRowRange()
	{
		
	}
	
	public DataRowRange(int startRow, int endRow) 
	{
		this.startRow = startRow;
		this.endRow = endRow;
	}
	
	@Override
	public DataRowRange clone()
	{
		DataRowRange clone;
		
		try
		{
			clone = (DataRowRange) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
		
		// super.clone already copied both ints, so these calls only reassign them.
		clone.setStartRow(this.startRow);
		clone.setEndRow(this.endRow);
		
		return clone;
	}
	
	public int getStartRow()
	{
		return startRow;
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public int getEndRow()
	{
		return endRow;
	}

	public void setEndRow(int endRow)
	{
		this.endRow = endRow;
	}	
	
	private int startRow;
	private int endRow;
}
