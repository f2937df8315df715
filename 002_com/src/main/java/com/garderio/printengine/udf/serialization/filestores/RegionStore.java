/*
 * Reads and writes a design's regular and template regions as one store: a total-size int, the two
 * list counts, then each region as a size int followed by its bytes. Deserializing appends new
 * regions to the design's lists and sets each one's owner. Serializing builds the body in memory
 * first, because every size prefix must come before the bytes it measures. Both methods handle
 * regular regions before template regions, and that order must stay matched.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RegionStore extends StoreBase {
  @Override
  public void deserializeFromStore(UdfSerializationContext context,
                                   Design design) throws IOException {
    UdfBinaryReader reader = new UdfBinaryReader(getStoreInStream());

    // Skip the store size.
    reader.readUdfInt();

    int nRegionCount = reader.readUdfInt();
    int nTemplateRegionCount = reader.readUdfInt();

    for (int i = 0; i < nRegionCount; ++i) {
      /* Skip region size */
      reader.readUdfInt();

      Region region = new Region();
      // The size prefix is discarded, so deserialize must consume exactly the bytes that serialize
      // wrote, or every later region is misread.
      region.deserialize(reader, context);

      design.getRegions().add(region);
      region.setOwnerDesign(design);
    }

    for (int i = 0; i < nTemplateRegionCount; ++i) {
      /* Skip region size */
      reader.readUdfInt();

      Region region = new Region();
      region.deserialize(reader, context);

      design.getTemplateRegions().add(region);
      region.setOwnerDesign(design);
    }
  }

  @Override
  public void serializeToStream(Design design, UdfSerializationContext context)
      throws IOException {
    setStoreOutStream(new SeekableByteArrayOutputStream());

    ByteArrayOutputStream storeBuffer = new ByteArrayOutputStream();
    UdfBinaryWriter buffer = new UdfBinaryWriter(storeBuffer);

    buffer.writeUdfInt(design.getRegions().size());
    buffer.writeUdfInt(design.getTemplateRegions().size());

    for (Region region : design.getRegions()) {
      // Each region goes to its own buffer so its length is known before its bytes are appended to
      // the store body.
      ByteArrayOutputStream regionBuffer = new SeekableByteArrayOutputStream();
      UdfBinaryWriter writer = new UdfBinaryWriter(regionBuffer);

      region.serialize(writer, context);

      buffer.writeUdfInt(regionBuffer.size());
      buffer.write(regionBuffer.toByteArray());
    }

    for (Region region : design.getTemplateRegions()) {
      ByteArrayOutputStream regionBuffer = new SeekableByteArrayOutputStream();
      UdfBinaryWriter writer = new UdfBinaryWriter(regionBuffer);

      region.serialize(writer, context);

      buffer.writeUdfInt(regionBuffer.size());
      buffer.write(regionBuffer.toByteArray());
    }

    UdfBinaryWriter writer = new UdfBinaryWriter(getStoreOutStream());

    // The written size counts the size int itself, so an 8-byte body holding just the two zero
    // counts is recorded as 12.
    writer.writeUdfInt(storeBuffer.size() + INT_SIZE);
    writer.write(storeBuffer.toByteArray());
  }
}
