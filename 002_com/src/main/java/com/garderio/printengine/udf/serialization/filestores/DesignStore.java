/*
 * Writes the design-level data of a Design as a length prefix followed by the bytes from
 * Design.serialize, and reads it back by handing the rest of the store to Design.deserialize.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Handles reading, deserializing and serializing of design data.
 */
public class DesignStore extends StoreBase
{
    @Override
    public void deserializeFromStore(UdfSerializationContext context, Design design) throws IOException
    {
		UdfBinaryReader binaryReader = new UdfBinaryReader(getStoreInStream());
		// skip the end-of-data position
		binaryReader.readUdfInt();

		// Design.deserialize reads its own fields, so the skipped prefix is not needed to bound
		// it.
		design.deserialize(binaryReader, context);
	}

    @Override
    public void serializeToStream(Design design, UdfSerializationContext context) throws IOException
    {
		// Serializing into a scratch buffer first gives the payload size; the prefix then adds
		// INT_SIZE for itself, matching the end-position convention of the other stores.
		SeekableByteArrayOutputStream outputStream = new SeekableByteArrayOutputStream();
        design.serialize(new UdfBinaryWriter(outputStream), context);
        setStoreOutStream(new SeekableByteArrayOutputStream());

        UdfBinaryWriter binaryWriter = new UdfBinaryWriter(getStoreOutStream());
        binaryWriter.writeUdfInt(outputStream.size() + INT_SIZE);
        binaryWriter.write(outputStream.toByteArray());
    }
}
