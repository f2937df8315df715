/*
 * A store with no content: both deserializeFromStore and serializeToStream do nothing, so it
 * neither reads into a Design nor writes anything.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

/**
 * Handles reading, deserializing and serializing of data.
 */
public class DataStore extends StoreBase
{
    @Override
    public void deserializeFromStore(UdfSerializationContext context, Design design)
    {
	}

    @Override
    public void serializeToStream(Design design, UdfSerializationContext context)
    {
    }
}
