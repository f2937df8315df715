/*
 * Holds one 110 block data entry: a start value string, a block type and a strip quantity. It
 * writes them to the UDF binary stream and reads them back in a fixed order: the string, then the
 * type as a one-byte ordinal, then the int. Callers can copy an instance through clone.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.enumerations.Type110Block;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class DataInfo110Block implements IUdfSerializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_STRIP_QUANTITY = 8;
    
	private Type110Block type110Block;
	private String startValue;
	private int stripQuantity;
	
	/**
	 * Starts as a BACKBONE block with 8 strips; startValue stays null until it is set or
	 * deserialized.
	 */
	public DataInfo110Block()
	{
	    type110Block = Type110Block.BACKBONE;
	    stripQuantity = DEFAULT_STRIP_QUANTITY;
	}
	
	public DataInfo110Block(Type110Block type110Block, String startValue, int stripQuantity)
	{
		this.type110Block = Type110Block.BACKBONE;
		this.type110Block = type110Block;
		this.startValue = startValue;
		this.stripQuantity = stripQuantity;
	}
	
	public void setType110Block(Type110Block type110Block)
	{
		this.type110Block = type110Block;
	}
	
	public Type110Block getType110Block()
	{
		return type110Block;
	}

	public String getStartValue()
	{
		return startValue;
	}

	public void setStartValue(String startValue)
	{
		this.startValue = startValue;
	}

	public int getStripQuantity()
	{
		return stripQuantity;
	}

	public void setStripQuantity(int stripQuantity)
	{
		this.stripQuantity = stripQuantity;
	}
	
	@Override
	public DataInfo110Block clone()
	{
		DataInfo110Block clone;
		
		try
		{
			clone = (DataInfo110Block) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
		
		// super.clone already copied all three fields (an enum, an immutable String and an int),
		// so these setters only reassign the same values.
		clone.setType110Block(this.type110Block);
		clone.setStartValue(this.startValue);
		clone.setStripQuantity(this.stripQuantity);
		
		return clone;
	}

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException
    {
        writer.writeUdfString(startValue);
        // The type is stored by its position in Type110Block, so reordering that enum changes how
        // saved files read back, and a null type throws NullPointerException here.
        writer.writeUdfByte((byte)type110Block.ordinal());
        writer.writeUdfInt(stripQuantity);
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException
    {
        startValue = reader.readUdfString();
        // Looks the byte up as an index into values(); a byte outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        type110Block = Type110Block.values()[reader.readUdfByte()];
        stripQuantity = reader.readUdfInt();
    }
}
