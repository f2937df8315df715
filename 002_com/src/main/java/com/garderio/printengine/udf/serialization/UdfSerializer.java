/*
 * Reads and writes the UDF binary file: a marker string and a string dictionary header, then a
 * series of stores owned by one UdfSerializationContext. On save, each store first serializes the
 * Design into its own buffer. The file index is then built from those buffers and the header
 * length, and every buffer is appended after the header in one fixed order. On load, the header is
 * consumed first, then the file index, then each store's raw bytes in that same order. Only
 * afterwards are regions, labels, objects, app data and page properties rebuilt into the Design,
 * because later stores look up what earlier ones created.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.UdfSchemaVersion;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for handling the proper reading and writing of all data files.
 */
public class UdfSerializer implements IUdfSerializer
{
	/**
	 * Written at the start of every file and compared on read; any other leading string makes
	 * getHeaderData throw InvalidFileFormatException.
	 */
	private static final String MARKER_STRING = "brcudf2bin";

	/**
	 * Header layout is the marker, an entry count, then a key string and a value string per entry;
	 * a null map is written as count 0, so reading it back adds no entries.
	 */
	private void saveHeader(UdfBinaryWriter binaryWriter, Map<String, String> dictHeaderData)
		throws IOException
	{
		binaryWriter.writeUdfString(MARKER_STRING);

		//
		//now write some custom strings defined by client applications, used mainly for determining info
		//about a UDF without having to open it.
		if(dictHeaderData == null)
		{
			binaryWriter.writeUdfInt(0);
		}
		else
		{
			binaryWriter.writeUdfInt(dictHeaderData.size());
			for (Map.Entry<String, String> curItem : dictHeaderData.entrySet())
			{
				binaryWriter.writeUdfString(curItem.getKey());
				// A null or empty value is stored as an empty string, so after a round trip a null
				// value comes back as empty text.
				if(curItem.getValue() == null || curItem.getValue().length() == 0)
				{
					binaryWriter.writeUdfString("");
				}
				else
				{
					binaryWriter.writeUdfString(curItem.getValue());
				}
			}
		}
	}

	@Override
	public Design deserialize(BufferedInputStream inputStream, Map<String, String> headerResults)
	{
		// The header must be consumed before the design, because the stores begin right after it
		// in the stream.
		getHeaderData(inputStream, headerResults);

		Design design = deserializeDesignOnly(inputStream);

		// The PartInfo header string becomes a LabelPartInfo attached only to the first region; a
		// design with no regions skips this.
		if (design != null && !design.getRegions().isEmpty())
		{
			String strPartInfo = headerResults.get("PartInfo");
            LabelPartInfo partInfo = new LabelPartInfo();
            partInfo = partInfo.createFromBasicData(strPartInfo);
			design.getRegions().firstElement().setLabelPartInfo(partInfo);
		}

		return design;
	}

	// Reads the design independently from the header.
	@Override
	@SneakyThrows
	public Design deserializeDesignOnly(BufferedInputStream inputStream)
	{
		// A fresh context per call holds the stores, the file index and the lookups that the
		// stores share while rebuilding this one design.
		UdfSerializationContext context = new UdfSerializationContext();
		context.getFileIndex().readFromStream(inputStream);
        // The remaining byte count of the stream is handed to the index; the stores' raw bytes are
        // then read in the same order that serialize appends them.
        context.getFileIndex().buildFromStore(inputStream.available());

		Design design = new Design();

        context.getDesignStore().readFromStream(inputStream);
		context.getDesignStore().deserializeFromStore(context, design);

        context.getRegionStore().readFromStream(inputStream);

        context.getLabelStore().readFromStream(inputStream);

		// The wiremark and label-info stores are read only when the file index reports a nonzero
		// value for them; serialize appends neither store.
		if(context.getFileIndex().getWiremarkStore() != 0)
		{
            context.getWiremarkStore().readFromStream(inputStream);
		}

        context.getPagePropertiesStore().readFromStream(inputStream);

		if(context.getFileIndex().getLabelInfoFor110BlockStore() != 0)
		{
            context.getLabelInfoFor110BlockStore().readFromStream(inputStream);
		}

        context.getObjectStore().readFromStream(inputStream);

		context.getFileIndex().getDataStore();

		// App data is read only when the schema version in the context is V_38 or later, and it is
		// rebuilt under the same condition below.
		if(context.getUdfSchemaVersion() >= UdfSchemaVersion.V_38)
		{
            context.getAppDataStore().readFromStream(inputStream);
		}

        // Order matters here: labels find their region by id, and objects find their region and
        // then their label by number, so regions, labels and objects must be rebuilt in this
        // sequence.
        context.getRegionStore().deserializeFromStore(context, design);
        context.getLabelStore().deserializeFromStore(context, design);
        context.getObjectStore().deserializeFromStore(context, design);

		if(context.getUdfSchemaVersion() >= UdfSchemaVersion.V_38)
		{
			context.getAppDataStore().deserializeFromStore(context, design);
		}

        context.getPagePropertiesStore().deserializeFromStore(context, design);

		// If the context still reports unhandled callbacks once every store is rebuilt, the file
		// is treated as malformed.
		if(!context.areAllCallbacksHandled())
		{
			throw new InvalidFileFormatException();
		}

		//
		//do some post-load processing
		design.postLoad();

		return design;
	}
	
	public void serialize(DataOutputStream outputStream, Design design, Map<String, String> dictHeaderData)
		throws IOException
	{
		// The header goes straight to the output, so outputStream.size() below reports the header
		// length when the index is built.
		saveHeader(new UdfBinaryWriter(outputStream), dictHeaderData);

		UdfSerializationContext context = new UdfSerializationContext();
		context.getDesignStore().serializeToStream(design, context);
		context.getRegionStore().serializeToStream(design, context);
		context.getLabelStore().serializeToStream(design, context);
		context.getObjectStore().serializeToStream(design, context);
		context.getPagePropertiesStore().serializeToStream(design, context);
		context.getAppDataStore().serializeToStream(design, context);

		// The index is written only after every store has filled its buffer, since it receives the
		// header length and the context holding those buffers.
		context.getFileIndex().writeToStream(outputStream.size(), context);

		SeekableByteArrayOutputStream fileIndexStream = context.getFileIndex().getStoreOutStream();
		SeekableByteArrayOutputStream designStream = context.getDesignStore().getStoreOutStream();
		SeekableByteArrayOutputStream regionStream = context.getRegionStore().getStoreOutStream();
		SeekableByteArrayOutputStream labelStream = context.getLabelStore().getStoreOutStream();
		SeekableByteArrayOutputStream pagePropertiesStream = context.getPagePropertiesStore().getStoreOutStream();
		SeekableByteArrayOutputStream objectStream = context.getObjectStore().getStoreOutStream();
		SeekableByteArrayOutputStream appDataStream = context.getAppDataStore().getStoreOutStream();

		// This order must match the read order in deserializeDesignOnly: index, design, region,
		// label, page properties, object, then app data.
		SeekableByteArrayOutputStream [] streams = {
				fileIndexStream, designStream, regionStream,
				labelStream, pagePropertiesStream, objectStream,
				appDataStream
		};

		for (SeekableByteArrayOutputStream stream : streams) {
			outputStream.write(stream.toByteArray());
		}
	}

    /**
     * Reads the header into a throwaway map, then only the file index and the design store, so the
     * result holds design-level data without regions, labels or objects.
     */
    public Design getDesignThumbnail(final BufferedInputStream inputStream) throws IOException {
        Design design;

        getHeaderData(inputStream, new HashMap<String,String>());
		UdfSerializationContext context = new UdfSerializationContext();
		context.getFileIndex().readFromStream(inputStream);
        context.getFileIndex().buildFromStore(inputStream.available());
		context.getDesignStore().readFromStream(inputStream);
        design = new Design();
        context.getDesignStore().deserializeFromStore(context, design);
        return design;
    }

    @Override
    @SneakyThrows
    public void getHeaderData(BufferedInputStream inputStream, Map<String, String> dictHeaderValues) {
		UdfBinaryReader binaryReader = new UdfBinaryReader(inputStream);
		String strMarker = binaryReader.readUdfString();

		if(strMarker.compareTo(MARKER_STRING) != 0)
		{
			throw new InvalidFileFormatException();
		}

		int totalEntryCount;

		//read custom header info
		if((totalEntryCount = binaryReader.readUdfInt()) > 0)
		{
			// A count of zero or less adds no entries.
			for (int i = 0; i < totalEntryCount;  i++)
			{
				// Java evaluates arguments left to right, so the key string is read before the
				// value; a repeated key keeps the later value.
				dictHeaderValues.put(binaryReader.readUdfString(), binaryReader.readUdfString());
			}
		}
	}
}
