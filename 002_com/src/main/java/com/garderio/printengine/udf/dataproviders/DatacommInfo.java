/*
 * Holds the DATACOMM sub-wizard's provider settings: the base block geometry and numbering, plus a
 * generate-blocks flag, product name, manufacturer and hardware type strings, and the string table
 * partByPrinter. Instances are built either from explicit block data or from a serialization
 * scheme, and hasValidState accepts either path. Serialize writes every field in one layout, while
 * deserialize reads the same layout but checks the schema version in the context to skip fields
 * that older files lack. Clone relies on the base clone for geometry and the scheme, then gives
 * the copy its own table.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.linkeddata.schemeobjects.SerializationSchemeObject;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Hashtable;

public class DatacommInfo extends DataProviderInfoBase 
{
    private static final long serialVersionUID = 1L;
    
    public DatacommInfo()
    {
        
    }
    
    /**
     * Fills in block data directly and leaves the serialization scheme null, so hasValidState
     * needs wire pairs, start value and stripe count all positive.
     */
    public DatacommInfo(int wirePairs, double labelPartWidth, double blockWidth, double blockHeight, int startValue, int stripesQuantity, boolean generateBlocks)
    {
        this.wirePairs = wirePairs;
        this.labelPartWidth = labelPartWidth;
        this.blockWidth = blockWidth;
        this.blockHeight = blockHeight;
        this.startValue = startValue;
        this.stripesQuantity = stripesQuantity;
        this.generateBlocks = generateBlocks;
    }
    
    /**
     * Leaves wire pairs, start value and stripe count at 0, so hasValidState passes only while the
     * given scheme is non-null.
     */
    public DatacommInfo(double labelPartWidth, double blockWidth, double blockHeight, SerializationSchemeObject serializationScheme, boolean generateBlocks)
    {
        this.labelPartWidth = labelPartWidth;
        this.blockWidth = blockWidth;
        this.blockHeight = blockHeight;
        this.serializationScheme = serializationScheme;
        this.generateBlocks = generateBlocks;
    }
    
    /**
     * Requires label part width, block width and block height to be positive, then either a
     * serialization scheme or all three block numbers positive. For example, widths 10, 2 and 1
     * with no scheme and wire pairs 0 return false, while the same widths with a scheme return
     * true.
     */
    public boolean hasValidState()
    {
       boolean validCoreData = (getLabelPartWidth() > 0) && (getBlockWidth() > 0) && (getBlockHeight() > 0);
       boolean validBlockData = (getWirePairs() > 0) && (getStartValue() > 0) && (getStripesQuantity() > 0);
       
       return validCoreData && (getSerializationScheme() != null || validBlockData);
    }
    
    public boolean isGenerateBlocks()
    {
    	return this.generateBlocks;
    }
    
    public void setGenerateBlocks(boolean generateBlocks)
    {
    	this.generateBlocks = generateBlocks;
    }
    
    public String getProductName()
    {
      return this.productName;  
    }
    
    public void setProductName(String productName)
    {
    	this.productName = productName;
    }
    
    public String getProductManufacturer()
    {
      return this.productManufacturer;  
    }
    
    public void setProductManufacturer(String productManufacturer)
    {
    	this.productManufacturer = productManufacturer;
    }
    
    public String getProductHardwareType()
    {
      return this.productHardwareType;  
    }
    
    public void setProductHardwareType(String productHardwareType)
    {
    	this.productHardwareType = productHardwareType;
    }
    
    /**
     * Returns the live table rather than a copy, so changes a caller makes affect what serialize
     * writes.
     */
    public Hashtable<String, String> getPartByPrinter()
    {
      return this.partByPrinter;  
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException
    {
        writer.writeUdfInt(wirePairs);
        writer.writeUdfDouble(labelPartWidth);
        writer.writeUdfDouble(blockWidth);
        writer.writeUdfDouble(blockHeight);
        
        writer.writeUdfInt(startValue);
        writer.writeUdfInt(stripesQuantity);
        
        // A boolean flag comes before the scheme so that deserialize knows whether scheme data
        // follows.
        if (serializationScheme != null)
        {
            writer.writeUdfBoolean(true);
            serializationScheme.serialize(writer, serializationContext);
        }
        else
        {
            writer.writeUdfBoolean(false);
        }
        
        writer.writeUdfString(productName);
        writer.writeUdfString(productManufacturer);
        writer.writeUdfString(productHardwareType);
        
        // The count goes first so that deserialize knows how many key/value string pairs to read;
        // the pairs follow the Hashtable's iteration order, which deserialize does not depend on.
        writer.writeUdfInt(partByPrinter.size());
        for (String key : partByPrinter.keySet())
        {
            writer.writeUdfString(key);
            writer.writeUdfString(partByPrinter.get(key));
        }
        
        writer.writeUdfBoolean(generateBlocks);
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException
    {
        // Files below schema V_14 have no DatacommInfo layout and are rejected with
        // InvalidFileFormatException.
        if (serializationContext.getUdfSchemaVersion() >= UdfSchemaVersion.V_14)
        {
            wirePairs = reader.readUdfInt();
            labelPartWidth = reader.readUdfDouble();
            blockWidth = reader.readUdfDouble();
            blockHeight = reader.readUdfDouble();
            startValue = reader.readUdfInt();
            stripesQuantity = reader.readUdfInt();
            
            // Only V_18 and later files carry the scheme flag; for older files the scheme field
            // keeps whatever value it already had.
            if (serializationContext.getUdfSchemaVersion() >= UdfSchemaVersion.V_18)
            {
                if (reader.readUdfBoolean())
                {
                    serializationScheme = new SerializationSchemeObject();
                    serializationScheme.deserialize(reader, serializationContext);
                }
            }
            
            productName = reader.readUdfString();
            productManufacturer = reader.readUdfString();
            productHardwareType = reader.readUdfString();
            
            int numItems = reader.readUdfInt();
            // Entries are added to the existing table without clearing it, and a repeated key
            // overwrites the earlier value.
            for(int i = 0; i < numItems; i++)
            {
                String key = reader.readUdfString();
                String value = reader.readUdfString();
                partByPrinter.put(key, value);
            }
            
            // Files older than V_21 have no stored flag and default to true; the ||
            // short-circuits, so no boolean is read from them.
            generateBlocks = serializationContext.getUdfSchemaVersion() < UdfSchemaVersion.V_21 || reader.readUdfBoolean();
        }
        else
        {
            throw new InvalidFileFormatException("DatacommInfo cannot exist in this file format version.");
        }
    }
    
    @Override
    public DatacommInfo clone()
    {
    	DatacommInfo clone;

        try
        {
            clone = (DatacommInfo)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }

        clone.setGenerateBlocks(this.generateBlocks);
        clone.setProductName(this.productName);
        clone.setProductManufacturer(this.productManufacturer);
        clone.setProductHardwareType(this.productHardwareType);
        
        // super.clone leaves the copy sharing the original's table, so the copy gets a new
        // Hashtable filled with the same entries; without this, edits to one instance's map would
        // show up in the other.
        clone.partByPrinter = new Hashtable<String, String>();
        Hashtable<String, String> cloneParts = clone.getPartByPrinter();

        for (String key : this.partByPrinter.keySet())
        {
        	cloneParts.put(key, this.partByPrinter.get(key));
        }
        
        return clone;
    }

    @Override
    public SubWizardType getSubWizardType()
    {
        return SubWizardType.DATACOMM;
    }
    
    protected boolean generateBlocks;
    private String productName;
    private String productManufacturer;
    private String productHardwareType;
    private Hashtable<String, String> partByPrinter = new Hashtable<String, String>();
}
