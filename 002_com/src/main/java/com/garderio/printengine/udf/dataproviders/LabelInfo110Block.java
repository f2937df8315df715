/*
 * Holds the LM110BLOCK sub-wizard's settings: the base block geometry and numbering plus a
 * Type110Block block type. Serialize writes, in order, wire pairs, a block count derived by
 * getBlockQuantity, the block sizes, start value, stripe count and the block type ordinal, then
 * the label part width and an optional scheme. Deserialize reads these back according to schema
 * version; for files older than V_19 it rebuilds the label part width from the stored count. Clone
 * adds only the block type to the base copy.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.enumerations.Type110Block;
import com.garderio.printengine.udf.linkeddata.schemeobjects.SerializationSchemeObject;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class LabelInfo110Block extends DataProviderInfoBase
{
    private static final long serialVersionUID = 1L;
    
    public Type110Block getBlockType()
    {
        return blockType;
    }

    public void setBlockType(Type110Block blockType)
    {
        this.blockType = blockType;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException
    {
        writer.writeUdfInt(wirePairs);
        // The count is computed rather than stored, so it is always at least 1; deserialize uses
        // it only to rebuild the label part width for files before V_19.
        writer.writeUdfInt(getBlockQuantity());
        writer.writeUdfDouble(blockWidth);
        writer.writeUdfDouble(blockHeight);
        
        writer.writeUdfInt(startValue);
        writer.writeUdfInt(stripesQuantity);
        // The type is written as its Type110Block ordinal, so blockType must be set first (it has
        // no default here), and the enum order must stay stable for saved files.
        writer.writeUdfByte((byte)blockType.ordinal());
        
        writer.writeUdfDouble(labelPartWidth);
        
        if (serializationScheme != null)
        {
            writer.writeUdfBoolean(true);
            serializationScheme.serialize(writer, serializationContext);
        }
        else
        {
            writer.writeUdfBoolean(false);
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException
    {
        if (serializationContext.getUdfSchemaVersion() >= UdfSchemaVersion.V_14)
        {
            wirePairs = reader.readUdfInt();
            // Kept in a local because no field holds it; it matters only on the pre-V_19 path
            // below.
            int blockQuantity = reader.readUdfInt();
            blockWidth = reader.readUdfDouble();
            blockHeight = reader.readUdfDouble();
            if (serializationContext.getUdfSchemaVersion() > UdfSchemaVersion.V_13)
            {
                startValue = reader.readUdfInt();
                stripesQuantity = reader.readUdfInt();
                blockType = Type110Block.values()[reader.readUdfByte()];
            }
            
            if (serializationContext.getUdfSchemaVersion() >= UdfSchemaVersion.V_19)
            {
                // labelPartWidth is stored in the file from schema version 19 on;
                // older files derive it from the block quantity and block width
                labelPartWidth = reader.readUdfDouble();
                
                if(reader.readUdfBoolean())
                {
                    serializationScheme = new SerializationSchemeObject();
                    serializationScheme.deserialize(reader, serializationContext);
                }
            }
            else
            {
                // Rebuilds the width from the count, so 4 blocks of width 2.5 give 10.0; because
                // getBlockQuantity truncates, a saved width of 10.5 with block width 3 comes back
                // as 3 blocks, or 9.0.
                labelPartWidth = (blockQuantity * blockWidth);
            }
        }
        else
        {
            throw new InvalidFileFormatException("DatacommInfo cannot exist in this file format version.");
        }
    }

    @Override
    public LabelInfo110Block clone()
    {
        LabelInfo110Block clone;
        
        try
        {
            clone = (LabelInfo110Block) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
        
        // super.clone already carried over blockType along with the base fields and the scheme
        // copy, so this reassigns the same enum constant.
        clone.setBlockType(this.blockType);
        
        return clone;
    }

    @Override
    public SubWizardType getSubWizardType()
    {
        return SubWizardType.LM110BLOCK;
    }

    private Type110Block blockType;
}
