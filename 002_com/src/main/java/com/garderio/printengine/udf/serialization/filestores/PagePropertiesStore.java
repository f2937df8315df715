/*
 * Writes the page properties of every region and template region as records of region GUID, byte
 * count and payload, behind a length prefix that counts itself. On load it hands each record to
 * the matching region's page properties.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class PagePropertiesStore extends StoreBase
{
	@Override
    public void deserializeFromStore(UdfSerializationContext context, Design design)
        throws InvalidOperationException, IOException
    {
		UdfBinaryReader binaryReader = new UdfBinaryReader(getStoreInStream());
		getStoreInStream().reset();
        // The prefix equals the end position of the records in the store buffer, so records are
        // read until the position reaches it.
        int totalSize = binaryReader.readUdfInt();

        while(getStoreInStream().position() < totalSize)
		{
			UUID regionId = binaryReader.readUdfGuid();

			Region curRegion = design.findRegion(regionId);
			// A GUID with no matching region in the design raises InvalidOperationException, so
			// regions must be rebuilt before this store.
			if (curRegion == null)
			{
				throw new InvalidOperationException();
			}

			// skip the byte count of this region properties section
			binaryReader.readUdfInt();

			// Because the byte count was skipped, the page properties must read exactly their own
			// bytes for the next GUID to line up.
			curRegion.getPageProperties().deserialize(binaryReader, context);
		}
	}

	@Override
    public void serializeToStream(Design design, UdfSerializationContext context)
        throws IOException
    {
		setStoreOutStream(new SeekableByteArrayOutputStream());

		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		UdfBinaryWriter memStreamWriter = new UdfBinaryWriter(memStream);

		ArrayList<Region> allRegions = new ArrayList<Region>();
		allRegions.addAll(design.getRegions());
		allRegions.addAll(design.getTemplateRegions());

		for(Region curRegion : allRegions)
		{
			// Each region's properties go to their own buffer first so that their byte count can
			// be written before them.
			ByteArrayOutputStream pagePropertyMemStream = new ByteArrayOutputStream();
			UdfBinaryWriter pagePropertyMemStreamWriter = new UdfBinaryWriter(pagePropertyMemStream);
			curRegion.getPageProperties().serialize(pagePropertyMemStreamWriter, context);

			memStreamWriter.writeUdfGuid(curRegion.getId());
			memStreamWriter.writeUdfInt(pagePropertyMemStream.size());
			memStreamWriter.write(pagePropertyMemStream.toByteArray());
		}

        UdfBinaryWriter storeOutStreamWriter = new UdfBinaryWriter(getStoreOutStream());
        // The prefix adds INT_SIZE for itself; with no regions only the prefix is written, and the
        // reader's loop ends at once.
        storeOutStreamWriter.writeUdfInt(memStream.size() + INT_SIZE);
        storeOutStreamWriter.write(memStream.toByteArray());
    }
}
