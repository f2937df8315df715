package com.garderio.printengine.udf;

import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.PageOrientation;
import com.garderio.printengine.udf.enumerations.StartLabelPos;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Provides page information.
 */
public class PageProperties implements IUdfSerializable, Cloneable
{
//#region Properties
	private double subLabelWidth  = 4.0;
	private double subLabelHeight = 6.0;
	private double leftMargin     = 0;
	private double topMargin      = 0;
	private double horizontalGap  = 0;
	private double verticalGap    = 0;
	/**
	 * Quantities default to 1, giving one label per page. pageOrientation defaults to Portrait,
	 * the first value, until it is set or deserialized.
	 */
	private int horizontalQty     = 1;
	private int verticalQty       = 1;
	private LabelProcessingDirection processingDirection = LabelProcessingDirection.HORIZONTAL;
	private StartLabelPos startLabelPos = StartLabelPos.TopLeft;
	private PageOrientation pageOrientation = PageOrientation.Portrait;

	/**
	 * @return horizontalGap Gets the gap between horizontal sublabels.
	 */
	public double getHorizontalGap()
	{
		return horizontalGap;
	}

	/**
	 * @param horzGap Sets the gap between horizontal sublabels.
	 */
	public void setHorizontalGap(double horzGap)
	{
		horizontalGap = horzGap;
	}

	/**
	 * @return verticalGap Gets the gap between vertical sublabels.
	 */
	public double getVerticalGap()
	{
		return verticalGap;
	}

	/**
	 * @param vertGap Sets the gap between vertical sublabels.
	 */
	public void setVerticalGap(double vertGap)
	{
		verticalGap = vertGap;
	}

	/**
	 * @return horizontalQty Gets the number of sublabels that run horizontally.
	 */
	public int getHorizontalQty()
	{
		return horizontalQty;
	}

	/**
	 * @param horzQty Sets the number of sublabels that run horizontally.
	 */
	public void setHorizontalQty(int horzQty)
	{
		horizontalQty = horzQty;
	}

	/**
	 * @return verticalQty Gets the number of sublabels that run vertically.
	 */
	public int getVerticalQty()
	{
		return verticalQty;
	}

	/**
	 * @param vertQty Sets the number of sublabels that run vertically.
	 */
	public void setVerticalQty(int vertQty)
	{
		verticalQty = vertQty;
	}

	/**
	 * @return processingDirection Gets the label processing direction.
	 */
	public LabelProcessingDirection getProcessingDirection()
	{
		return processingDirection;
	}

	/**
	 * @param processingDirection Sets the label processing direction.
	 */
	public void setProcessingDirection(LabelProcessingDirection processingDirection)
	{
		this.processingDirection = processingDirection;
	}

	/**
	 * @return startLabelPos Gets the processing position for the label.
	 */
	public StartLabelPos getLabelStartFlags()
	{
		return startLabelPos;
	}

	/**
	 * @param startLabelPos Sets the processing position for the label.
	 */
	public void setLabelStartFlags(StartLabelPos startLabelPos)
	{
		this.startLabelPos = startLabelPos;
	}

	/**
	 * @return pageOrientation Gets the orientation of the page.
	 */
	public PageOrientation getPageOrientation()
	{
		return pageOrientation;
	}

	/**
	 * @param value Sets the orientation of the page.
	 */
	public void setPageOrientation(PageOrientation value)
	{
		pageOrientation = value;
	}


	/**
	 * @param value Sets the width of a sublabel.
	 */
	public void setSubLabelWidth(double value)
	{
		subLabelWidth = value;
	}

	/**
	 * @return subLabelWidth Gets the width of a sublabel.
	 */
	public double getSubLabelWidth()
	{
		return subLabelWidth;
	}

	/**
	 * @param value Sets the height of a sublabel.
	 */
	public void setSubLabelHeight(double value)
	{
		subLabelHeight = value;
	}

	/**
	 * @return subLabelHeight Gets the height of a sublabel.
	 */
	public double getSubLabelHeight()
	{
		return subLabelHeight;
	}

	/**
	 * @param value Sets the left margin on the label.
	 */
	public void setLeftMargin(double value)
	{
		leftMargin = value;
	}

	/**
	 * @return leftMargin Gets the left margin on the label.
	 */
	public double getLeftMargin()
	{
		return leftMargin;
	}

	/**
	 * @param value Sets the top margin on the label.
	 */
	public void setTopMargin(double value)
	{
		topMargin = value;
	}

	/**
	 * @return topMargin Gets the top margin on the label.
	 */
	public double getTopMargin()
	{
		return topMargin;
	}


	/**
	 * @return labelsPerPage Gets number of labels on the page
	 */
	public int getLabelsPerPage()
	{
		// Page size that LabelLocation uses to wrap label numbers. A quantity of 0 gives 0 here
		// and a division by zero there.
		return horizontalQty * verticalQty;
	}
//#endregion

//#region Public methods
	/**
	 * Reads the object data members from  BinaryStream
	 * @param reader The stream from which the object is deserialized.
	 * @param streamContext The context for serialization. 
	 * @throws IOException 
	 */
	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext streamContext) throws IOException
	{
		// Field order must match serialize exactly, because the stream carries no field names.
		subLabelWidth          = reader.readUdfDouble();
		subLabelHeight         = reader.readUdfDouble();
		leftMargin             = reader.readUdfDouble();
		topMargin              = reader.readUdfDouble();
		horizontalGap          = reader.readUdfDouble();
		verticalGap            = reader.readUdfDouble();
		horizontalQty          = reader.readUdfInt();
		verticalQty            = reader.readUdfInt();
		// Enums are stored as ordinals, so reordering or inserting constants changes the meaning
		// of stored data. An ordinal outside values() throws ArrayIndexOutOfBoundsException.
		processingDirection    = LabelProcessingDirection.values()[reader.readUdfInt()];
		startLabelPos          = StartLabelPos.values()[reader.readUdfInt()];
		pageOrientation        = PageOrientation.values()[reader.readUdfInt()];
	}


	/**
	 * Writes the object data members to a BinaryStream.
	 * @param writer The stream from which the object is to be serialized.
	 * @param streamContext The serialization context.
	 * @throws IOException 
	 */
	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext streamContext) throws IOException
	{
		// Order mirrors deserialize.
		writer.writeUdfDouble(subLabelWidth);
		writer.writeUdfDouble(subLabelHeight);
		writer.writeUdfDouble(leftMargin);
		writer.writeUdfDouble(topMargin);
		writer.writeUdfDouble(horizontalGap);
		writer.writeUdfDouble(verticalGap);
		writer.writeUdfInt(horizontalQty);
		writer.writeUdfInt(verticalQty);
		writer.writeUdfInt(processingDirection.ordinal());
		writer.writeUdfInt(startLabelPos.ordinal());
		writer.writeUdfInt(pageOrientation.ordinal());
	}
//#endregion
	
//#region IClonable
	/*
	 * Clone the object (deep copy)
	 */
	@Override
	public PageProperties clone()
	{
		PageProperties c = null;

		try
		{
			// super.clone already copies every field, all of them primitives or enum references,
			// so the setter calls below copy the same values again.
			c = (PageProperties)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Not reached in practice, since the class implements Cloneable.
			return null;
		}

		c.setSubLabelWidth(getSubLabelWidth());
		c.setSubLabelHeight(getSubLabelHeight());
		c.setLeftMargin(getLeftMargin());
		c.setTopMargin(getTopMargin());
		c.setHorizontalGap(getHorizontalGap());
		c.setVerticalGap(getVerticalGap());
		c.setHorizontalQty(getHorizontalQty());
		c.setVerticalQty(getVerticalQty());
		c.setProcessingDirection(getProcessingDirection());
		c.setLabelStartFlags(getLabelStartFlags());
		c.setPageOrientation(getPageOrientation());

		return c;
	}
//#endregion
}
