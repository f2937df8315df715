package com.garderio.printengine.udf.serialization;

import java.io.IOException;

/**
 * An object that writes itself to and reads itself from a UDF stream; deserialize must read in the
 * order serialize writes.
 */
public interface IUdfSerializable {
    void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException;

    void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException;
}
