/*
 * Holds an opaque byte payload tagged with a UUID and a type string, and reads or writes it in the
 * UDF binary format. A static registry maps data UUIDs to factories. createInstance asks the
 * registered factory for an instance, or builds a plain one with the requested id when no factory
 * is registered. All threads share the registry, and every access locks the map itself.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApplicationData implements IUdfSerializable
{
	/**
	 * Shared by every instance. Only touched while holding the lock on this map.
	 */
	private static final Map<UUID, ApplicationDataFactory> factories = new HashMap<>();

	private UUID id;
	private String typeInformation;
	private byte[] dataStream;

	public static void registerApplicationDataFactory(ApplicationDataFactory factory)
	{
		synchronized (factories)
		{
			// A second factory with the same data id replaces the first.
			factories.put(factory.getDataId(), factory);
		}
	}

	public static ApplicationData createInstance(UUID dataId)
	{
		synchronized (factories)
		{
			if (factories.containsKey(dataId))
			{
				ApplicationDataFactory factory = factories.get(dataId);
				// create runs while the lock is held, so registrations and lookups on other
				// threads wait until it returns.
				return factory.create();
			}
		}

		// The fallback keeps the requested id, so the caller still gets an object for that UUID.
		return new ApplicationData(dataId);
	}

	public UUID getId()
	{
		return id;
	}

	public void setId(UUID id)
	{
		this.id = id;
	}

	public String getTypeInformation()
	{
		return typeInformation;
	}

	public void setTypeInformation(String typeInformation)
	{
		this.typeInformation = typeInformation;
	}

	public byte[] getDataStream()
	{
		return dataStream;
	}

	public void setDataStream(byte[] dataStream)
	{
		this.dataStream = dataStream;
	}

	public ApplicationData()
	{
		// A fresh random id, unlike the UUID constructor.
		id = UUID.randomUUID();
	}

	public ApplicationData(UUID dataId)
	{
		id = dataId;
	}

	public void initializeFromStream(InputStream stream, UdfSerializationContext ctx)
	{

	}

	public void saveToStream(OutputStream stream, UdfSerializationContext ctx)
	{

	}

	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext ctx) throws IOException
	{
		id = reader.readUdfGuid();
		typeInformation = reader.readUdfString();

		// The wire order is guid, string, long length, then the payload only when the length is
		// positive.
		long dataLength = reader.readUdfLong();

		if (dataStream != null)
		{
			dataStream = null;
		}

		// A zero or negative length leaves dataStream null, not an empty array.
		if (dataLength > 0)
		{
			ByteArrayOutputStream ms = reader.readUdfMemoryStream();
			dataStream = ms.toByteArray();
		}
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext ctx) throws IOException
	{
		writer.writeUdfGuid(id);
		writer.writeUdfString(typeInformation);
		// A null payload is written as length 0 with no stream block, which reads back as null.
		long dataLength = 0;
		if (dataStream != null)
		{
			dataLength = dataStream.length;
		}
		writer.writeUdfLong(dataLength);

		if (dataLength > 0)
		{
			ByteArrayOutputStream ms = new ByteArrayOutputStream();
			ms.write(dataStream);
			writer.writeUdfMemoryStream(ms);
		}
	}
}
