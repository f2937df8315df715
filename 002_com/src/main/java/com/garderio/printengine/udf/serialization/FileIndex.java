/*
 * Table of byte offsets to the file's stores, written and read as a fixed sequence of ints.
 * writeToStream lays the stores out one after another behind the index, using each store's
 * buffered size from the serialization context, and encodes the table into its own buffer.
 * buildFromStore decodes a table from the in-stream and shifts the relocatable offsets when the
 * design store sits somewhere other than recorded. The inherited serializeToStream and
 * deserializeFromStore are empty; the index is handled by writeToStream and buildFromStore.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.filestores.StoreBase;

import java.io.IOException;

public class FileIndex extends StoreBase {
	private int designStore;
	private int regionStore;
	private int labelStore;
	private int wiremarkStore;
	private int groupStore;
	private int pagePropertiesStore;
	private int labelInfoFor110BlockStore;
	private int objectStore;
	private int dataStore;
	private int appDataStore;

	public int getDesignStore() {
		return designStore;
	}

	public int getRegionStore() {
		return regionStore;
	}

	public int getLabelStore() {
		return labelStore;
	}

	public int getWiremarkStore() {
		return wiremarkStore;
	}

	public int getGroupStore() {
		return groupStore;
	}

	public int getPagePropertiesStore() {
		return pagePropertiesStore;
	}

	public int getLabelInfoFor110BlockStore() {
		return labelInfoFor110BlockStore;
	}

	public int getObjectStore() {
		return objectStore;
	}

	public int getDataStore() {
		return dataStore;
	}

	public int getAppDataStore() {
		return appDataStore;
	}

	@Override
	public void serializeToStream(Design d, UdfSerializationContext context) {
	}

	@Override
	public void deserializeFromStore(UdfSerializationContext context, Design d) {
	}

	/**
	 * position is where the index itself starts and must fit in an int, since it is cast. Example:
	 * with index size S at position 100, a 40-byte design store and a 10-byte region store,
	 * designStore is 100+S, regionStore 140+S and labelStore 150+S. The group, wiremark,
	 * labelInfoFor110Block and data offsets are not computed and are written with their current
	 * values.
	 */
	public void writeToStream(long position, UdfSerializationContext context)
			throws IOException {
		// Eleven ints: the size field itself plus ten offsets.
		final int fileIndexSize = INT_SIZE * 11;
		this.designStore = (int) position + fileIndexSize;
		this.regionStore = this.designStore + context.getDesignStore().getStoreOutStream().size();
		this.labelStore = this.regionStore + context.getRegionStore().getStoreOutStream().size();
		this.pagePropertiesStore = this.labelStore + context.getLabelStore().getStoreOutStream().size();
		this.objectStore = this.pagePropertiesStore + context.getPagePropertiesStore().getStoreOutStream().size();
		this.appDataStore = this.objectStore + context.getObjectStore().getStoreOutStream().size();

		final SeekableByteArrayOutputStream mem = new SeekableByteArrayOutputStream();
		setStoreOutStream(mem);
		final UdfBinaryWriter writer = new UdfBinaryWriter(mem);

		// The write order must match the read order in buildFromStore: size, design, region,
		// label, group, wiremark, page properties, label info, object, data, app data.
		writer.writeUdfInt(fileIndexSize);
		writer.writeUdfInt(this.designStore);
		writer.writeUdfInt(this.regionStore);
		writer.writeUdfInt(this.labelStore);
		writer.writeUdfInt(this.groupStore);
		writer.writeUdfInt(this.wiremarkStore);
		writer.writeUdfInt(this.pagePropertiesStore);
		writer.writeUdfInt(this.labelInfoFor110BlockStore);
		writer.writeUdfInt(this.objectStore);
		writer.writeUdfInt(this.dataStore);
		writer.writeUdfInt(this.appDataStore);
	}

	/**
	 * Loads the file index from its in-stream.
	 * 
	 * @param expectedPosition
	 *            The expected position of the design store. All the file
	 *            locations will be offset by the delta between the expected
	 *            position and the position stored in the structure.
	 */
	public void buildFromStore(int expectedPosition) throws IOException {
		final UdfBinaryReader reader = new UdfBinaryReader(getStoreInStream());
		// Rewinds the in-stream so that the first int read is the size field.
		getStoreInStream().reset();
		// Turns the stored byte size into a count of ints; an index shorter than eleven ints
		// carries no app data offset.
		int thisIndexSize = reader.readUdfInt() / StoreBase.INT_SIZE;

		int positionDelta = 0;
		int actualPosition = reader.readUdfInt();
		this.designStore = actualPosition;
		// Example: a recorded design offset of 150 and an expected one of 170 give a delta of 20,
		// so a recorded region offset of 190 becomes 210.
		if (actualPosition != expectedPosition) {
			positionDelta = expectedPosition - actualPosition;
			this.designStore += positionDelta;
		}
		this.regionStore = reader.readUdfInt() + positionDelta;
		this.labelStore = reader.readUdfInt() + positionDelta;
		// The group, wiremark, label info and data offsets are taken as stored, without the delta.
		this.groupStore = reader.readUdfInt();
		this.wiremarkStore = reader.readUdfInt();
		this.pagePropertiesStore = reader.readUdfInt() + positionDelta;
		this.labelInfoFor110BlockStore = reader.readUdfInt();
		this.objectStore = reader.readUdfInt() + positionDelta;
		this.dataStore = reader.readUdfInt();
		// When the field is absent, appDataStore keeps its previous value, which is zero on a new
		// instance.
		if (thisIndexSize >= 11)
			this.appDataStore = reader.readUdfInt() + positionDelta;
	}
}
