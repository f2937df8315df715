/*
 * Abstract base for sub-wizard data provider settings: block geometry (wire pairs, label part
 * width, block width and height), a start value, a stripe count and an optional serialization
 * scheme. It supplies accessors, a block count derived from the widths, and a clone that copies
 * the scheme. Its own serialize and deserialize carry only wire pairs, block width and block
 * height. The subclasses shown override both to write their full field sets in their own order.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.linkeddata.schemeobjects.SerializationSchemeObject;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public abstract class DataProviderInfoBase implements ISubWizardInfo 
{
    private static final long serialVersionUID = 1L;

    /**
     * Writes wire pairs, block width and block height in that order, and deserialize reads them
     * back in the same order.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException
    {
        writer.writeUdfInt(wirePairs);
        writer.writeUdfDouble(blockWidth);
        writer.writeUdfDouble(blockHeight);
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException
    {
        wirePairs = reader.readUdfInt();
        blockWidth = reader.readUdfDouble();
        blockHeight = reader.readUdfDouble();
    }
    
    public int getWirePairs()
    {
        return wirePairs;
    }
    
    public void setWirePairs(int wirePairs)
    {
        this.wirePairs = wirePairs;
    }
    
    public double getLabelPartWidth()
    {
        return labelPartWidth;
    }
    
    public void setLabelPartWidth(double labelPartWidth)
    {
        this.labelPartWidth = labelPartWidth;
    }
    
    public double getBlockWidth()
    {
        return blockWidth;
    }
    
    public void setBlockWidth(double blockWidth)
    {
        this.blockWidth = blockWidth;
    }
    
    public double getBlockHeight()
    {
        return blockHeight;
    }
    
    public void setBlockHeight(double blockHeight)
    {
        this.blockHeight = blockHeight;
    }
    
    public int getStartValue()
    {
        return startValue;
    }
    
    public void setStartValue(int startValue)
    {
        this.startValue = startValue;
    }
    
    public int getStripesQuantity()
    {
        return stripesQuantity;
    }
    
    public void setStripesQuantity(int stripesQuantity)
    {
        this.stripesQuantity = stripesQuantity;
    }
    
    public SerializationSchemeObject getSerializationScheme()
    {
        return serializationScheme;
    }
    
    public void setSerializationScheme(SerializationSchemeObject serializationScheme)
    {
        this.serializationScheme = serializationScheme;
    }
    
    /**
     * Counts the whole blocks that fit across the label part by truncating the width ratio, with a
     * floor of 1: widths 10.5 and 3 give 3.5, cut to 3, while widths 2 and 3 give 0, raised to 1.
     */
    public int getBlockQuantity()
    {
        // The division is done in double, so a zero block width yields infinity or NaN instead of
        // throwing; the cast turns positive infinity into Integer.MAX_VALUE and NaN into 0.
        int totalBlocks = (int)(getLabelPartWidth() / getBlockWidth());
        
        if(totalBlocks < 1)
        {
            totalBlocks = 1;
        }
        
        return totalBlocks;
    }
    
    @Override
    public DataProviderInfoBase clone() throws CloneNotSupportedException
    {
        DataProviderInfoBase clone;
        clone = (DataProviderInfoBase)super.clone();
        
        clone.setWirePairs(this.wirePairs);
        clone.setLabelPartWidth(this.labelPartWidth);
        clone.setBlockWidth(this.blockWidth);
        clone.setBlockHeight(this.blockHeight);
        clone.setStartValue(this.startValue);
        clone.setStripesQuantity(this.stripesQuantity);
        
        // The shallow copy from super.clone would share the scheme object with the original, so a
        // non-null scheme is replaced with its own clone; a null scheme stays null.
        if (this.serializationScheme != null)
        {
            clone.setSerializationScheme(this.serializationScheme.clone());
        }
        
        return clone;
    }
    
    protected int wirePairs;
    protected double labelPartWidth;
    protected double blockWidth;
    protected double blockHeight;
    protected int startValue;
    protected int stripesQuantity;
    protected SerializationSchemeObject serializationScheme;
}
