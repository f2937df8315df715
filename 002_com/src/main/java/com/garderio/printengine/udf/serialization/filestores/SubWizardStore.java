/*
 * Stores the sub-wizard data provider attached to regions, keyed by region GUID. Serializing walks
 * regular then template regions and writes an entry only for regions that have sub-wizard info:
 * GUID, payload size, type ordinal, then payload. Deserializing reads entries until the stream
 * position reaches the store's size header. It looks each region up in the design and attaches a
 * newly built provider, so those regions must already be in the design.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.dataproviders.DataProviderInfoBase;
import com.garderio.printengine.udf.dataproviders.DatacommInfo;
import com.garderio.printengine.udf.dataproviders.LabelInfo110Block;
import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SubWizardStore extends StoreBase {

  @Override
  public void deserializeFromStore(UdfSerializationContext context, Design design)
      throws InvalidOperationException, IOException {
    UdfBinaryReader buffer = new UdfBinaryReader(getStoreInStream());

    // reset() comes first so reading starts at the size header, which counts itself and so bounds
    // positions over the whole copied store.
    getStoreInStream().reset();
    int nSubWizardStoreSize = buffer.readUdfInt();

    while (getStoreInStream().position() < nSubWizardStoreSize) {
      Region region = design.findRegion(buffer.readUdfGuid());

      if (region != null) {
        /* Skip subItemSize */
        buffer.readUdfInt();

        SubWizardType subWizardType = SubWizardType.LM110BLOCK;
        // Before schema V_14 no type ordinal is stored and LM110BLOCK is assumed; an ordinal
        // outside SubWizardType's range throws ArrayIndexOutOfBoundsException.
        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_14) {
          subWizardType = SubWizardType.values()[buffer.readUdfInt()];
        }

        DataProviderInfoBase dataProviderInfo = null;

        switch (subWizardType) {
          case LM110BLOCK:
            dataProviderInfo = new LabelInfo110Block();
            break;
          case DATACOMM:
            dataProviderInfo = new DatacommInfo();
            break;
        }

        if (dataProviderInfo != null) {
          dataProviderInfo.deserialize(buffer, context);
          region.setSubWizardInfo(dataProviderInfo);
        }

      } else {
        // A GUID with no matching region aborts the whole store.
        throw new InvalidOperationException();
      }
    }
  }

  @Override
  public void serializeToStream(Design design, UdfSerializationContext context)
      throws IOException {
    setStoreOutStream(new SeekableByteArrayOutputStream());

    ByteArrayOutputStream storeBuffer = new ByteArrayOutputStream();
    UdfBinaryWriter buffer = new UdfBinaryWriter(storeBuffer);

    ArrayList<Region> regions = new ArrayList<Region>();
    regions.addAll(design.getRegions());
    regions.addAll(design.getTemplateRegions());

    for (Region region : regions) {
      if (region.getSubWizardInfo() != null) {
        ByteArrayOutputStream subItemOutBuffer =
            new SeekableByteArrayOutputStream();
        UdfBinaryWriter subItemOutBufferBinary =
            new UdfBinaryWriter(subItemOutBuffer);
        // The payload is serialized first so its length can be written ahead of it, and that
        // length excludes the type int.
        region.getSubWizardInfo().serialize(subItemOutBufferBinary, context);

        buffer.writeUdfGuid(region.getId());
        buffer.writeUdfInt(subItemOutBuffer.size());
        // The ordinal depends on SubWizardType's declaration order, so reordering the enum changes
        // what stored files decode to.
        buffer.writeUdfInt(region.getSubWizardInfo().getSubWizardType().ordinal());
        buffer.write(subItemOutBuffer.toByteArray());
      }
    }

    UdfBinaryWriter writer = new UdfBinaryWriter(getStoreOutStream());

    writer.writeUdfInt(storeBuffer.size() + INT_SIZE);
    writer.write(storeBuffer.toByteArray());
  }
}
