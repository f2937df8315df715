package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Handles reading, deserializing and serializing of labels.
 */
public class LabelStore extends StoreBase
{
    /**
     * Layout: end position, region count, then per region its id, last printable label number and
     * trailing-content flag. Label records follow until the end position.
     */
    @Override
    public void deserializeFromStore(UdfSerializationContext context, Design design)
        throws InvalidOperationException, IOException
    {
		UdfBinaryReader binaryReader = new UdfBinaryReader(getStoreInStream());

		int endOfData = binaryReader.readUdfInt();

		//
		//Dictionary for keeping track of Region ids by index
		HashMap<Byte, UUID> dictRegionIds = new HashMap<Byte, UUID>();

		Region curRegion;
		// Region indices are bytes, so only 256 regions can be told apart. The 257th index wraps
		// back to 0.
		byte regionIdx = 0;

		//
		//the first section is the # of regions, followed by the last printed labels info.
		for (int i = 0, cnt = binaryReader.readUdfInt(); i < cnt; i++)
		{
			UUID regionId = binaryReader.readUdfGuid();
			dictRegionIds.put(regionIdx++, regionId);

			//read in the last printed label #
			curRegion = design.findRegion(regionId);
			curRegion.getLabelContents().setLastPrintableLabelNumber(binaryReader.readUdfInt());
			//read in the boolean value for the Region that specifies if the trailing content will be serialized to the UDF.
			curRegion.getLabelContents().setPreserveTrailingContent(binaryReader.readUdfBoolean());
		}

		//
		//now loop through the entire lablecontent section (until we reach the endOfData position)
		while(getStoreInStream().position() < endOfData)
		{
			// An index or region that cannot be resolved aborts the load.
			if((curRegion = design.findRegion(dictRegionIds.get(binaryReader.readUdfByte()))) == null)
			{
				throw new InvalidOperationException();
			}

			//skip the size of this section
			binaryReader.readUdfInt();

			//Create the LabelContent and tell it to deserialize itself
			LabelContent labelContent = new LabelContent();
			labelContent.deserialize(binaryReader, context);

			//add it to its region's label collection
			curRegion.getLabelContents().add(labelContent);
		}
	}

    @Override
    public void serializeToStream(Design design, UdfSerializationContext context) throws IOException
    {
		setStoreOutStream(new SeekableByteArrayOutputStream());

		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		UdfBinaryWriter memStreamWriter = new UdfBinaryWriter(memStream);

		HashMap<UUID, Byte> dictRegions = new HashMap<UUID, Byte>();

		//Dictionary to save which labels are related to which regions.
		byte regionIdx = 0;

		// Regions come first, then template regions. The indices are local to this store.
		ArrayList<Region> allRegions = new ArrayList<Region>();
		allRegions.addAll(design.getRegions());
		allRegions.addAll(design.getTemplateRegions());

		memStreamWriter.writeUdfInt(allRegions.size());

		// Note the last printed label number of each region.
		for (Region curRegion : allRegions)
		{
			memStreamWriter.writeUdfGuid(curRegion.getId());
			dictRegions.put(curRegion.getId(), regionIdx);
			regionIdx++;

			memStreamWriter.writeUdfInt(curRegion.getLabelContents().getLastPrintableLabelNumber());
			memStreamWriter.writeUdfBoolean(curRegion.getLabelContents().isPreserveTrailingContent());
		}

		for(Region curRegion : allRegions)
		{
			//
			//now write out all LabelContents for each region
			regionIdx = dictRegions.get(curRegion.getId());
			for(LabelContent curLabel : curRegion.getLabelContents())
			{
				//store content in a temporary byte array buffer while we loop through its contents.
				ByteArrayOutputStream curLabelByteArray = new ByteArrayOutputStream();
				UdfBinaryWriter labelWriter = new UdfBinaryWriter(curLabelByteArray);
				// The label is buffered first so its byte count can be written ahead of its
				// content.
				curLabel.serialize(labelWriter, context);

				//
				//write out the region , then the size of the temporary buffer, and then the buffer itself
				memStreamWriter.writeUdfByte(regionIdx);
				memStreamWriter.writeUdfInt(curLabelByteArray.size());
				memStreamWriter.write(curLabelByteArray.toByteArray());
			}
		}

        UdfBinaryWriter storeOutStreamWriter = new UdfBinaryWriter(getStoreOutStream());
        // The end position counts the leading int, because the reader compares it with stream
        // positions measured from the store start.
        storeOutStreamWriter.writeUdfInt(memStream.size() + INT_SIZE);
        storeOutStreamWriter.write(memStream.toByteArray());
    }
}
