/*
 * Stores each ApplicationData of a design keyed by GUID, in a store that begins with its own end
 * position and then holds a GUID and a payload per entry.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.ApplicationData;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AppDataStore extends StoreBase
{
    @Override
    public void deserializeFromStore(UdfSerializationContext context, Design design)
        throws IOException
    {
		UdfBinaryReader binaryReader = new UdfBinaryReader(getStoreInStream());
        // The prefix counts its own INT_SIZE bytes, so it equals the buffer position where the
        // entries end, and the loop stops there.
        int endPosition = binaryReader.readUdfInt();

		while(getStoreInStream().position() < endPosition)
		{
			UUID id = binaryReader.readUdfGuid();
			ApplicationData region = new ApplicationData();
			region.deserialize(binaryReader, context);

			// Entries are keyed by the GUID read before them, which serialize takes from the
			// item's own id; a repeated id replaces the earlier entry.
			design.getAppData().put(id, region);
		}
	}

    @Override
    public void serializeToStream(Design design, UdfSerializationContext context) throws IOException {

        setStoreOutStream(new SeekableByteArrayOutputStream());

		// Entries are buffered first so that their total length is known before the prefix is
		// written.
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		UdfBinaryWriter memStreamWriter = new UdfBinaryWriter(memStream);

		for (ApplicationData curItem : design.getAppData().values()) {
			memStreamWriter.writeUdfGuid(curItem.getId());
			curItem.serialize(memStreamWriter, context);
		}

        UdfBinaryWriter storeOutStreamWriter = new UdfBinaryWriter(getStoreOutStream());
        storeOutStreamWriter.writeUdfInt(memStream.size() + INT_SIZE);
        storeOutStreamWriter.write(memStream.toByteArray());
    }
}
