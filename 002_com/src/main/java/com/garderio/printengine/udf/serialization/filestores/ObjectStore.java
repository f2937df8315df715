/*
 * Writes every label entity of a design as flat records and rebuilds them into labels and regions
 * on load. A record holds a region index byte, a label number, a top-level flag, the type and
 * entity GUIDs, a payload size and the payload. The region index points into a table of region
 * GUIDs written at the start. serializeToStream keeps the writer, context, region index and label
 * number in fields, so writeEntity and writeChildEntity can append records without passing them
 * along. writeChildEntity therefore works only during a serializeToStream call.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityFactory;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Handles reading, deserializing and serializing of data objects.
 */
public class ObjectStore extends StoreBase
{
    /**
     * Set by serializeToStream and read by writeEntity; together they describe the label whose
     * entities are currently being written.
     */
    private UdfBinaryWriter writer;
    private byte regionIdx;
    private int labelNumber;
    private UdfSerializationContext serializationContext;

    private void writeEntity(boolean writeFlag, EntityBase entity) throws IOException
    {
        // Buffering the payload gives its size for the record; any record written to the shared
        // writer while entity.serialize runs lands ahead of this entity's record.
        ByteArrayOutputStream entityStream = new SeekableByteArrayOutputStream();
        UdfBinaryWriter entityWriter = new UdfBinaryWriter(entityStream);

        // An entity the context already knows by id gets an empty payload, so its record carries
        // size 0 and the reader resolves it through the context instead of building it again.
        boolean alreadySerialized = serializationContext.getEntity(entity.getId()) != null;

        if(!alreadySerialized)
        {
            entity.serialize(entityWriter, serializationContext);
        }

        writer.writeUdfByte(regionIdx);
        writer.writeUdfInt(labelNumber);
        writer.writeUdfBoolean(writeFlag);

        writer.writeUdfGuid(entity.getTypeId());
        writer.writeUdfGuid(entity.getId());
        writer.writeUdfInt(entityStream.size());
        writer.write(entityStream.toByteArray());
    }

    @Override
    public void deserializeFromStore(UdfSerializationContext context, Design design) throws
            InvalidOperationException, IOException
    {
        UdfBinaryReader binaryReader = new UdfBinaryReader(getStoreInStream());
        int endOfData = binaryReader.readUdfInt();

        // Note the region id by index.
        // This index is used only within this binary serialization, not written to a variable, or used in save other than for internal reference.
        HashMap<Byte, UUID> dictRegions = new HashMap<Byte, UUID>();
        // Indices follow the order of the region GUID table; the byte wraps from 127 to -128, so
        // up to 256 regions keep distinct keys.
        byte regionIdx = 0;

        for (int i = 0, cnt = binaryReader.readUdfInt(); i < cnt; i++)
        {
            dictRegions.put(regionIdx++, binaryReader.readUdfGuid());
        }

        LabelContent curLabel;
        Region curRegion;

        while(getStoreInStream().position() < endOfData)
        {
            // The region and the label are resolved before the entity is read, and either one
            // missing raises InvalidOperationException, which is why labels must already be
            // deserialized.
            if((curRegion = design.findRegion(dictRegions.get(binaryReader.readUdfByte()))) == null)
            {
                throw new InvalidOperationException();
            }

            int labelNumber = binaryReader.readUdfInt();

            if ((curLabel = curRegion.getLabelContents().find(labelNumber)) == null)
            {
                throw new InvalidOperationException();
            }

            boolean addToLabel = binaryReader.readUdfBoolean();
            UUID typeId = binaryReader.readUdfGuid();
            UUID id = binaryReader.readUdfGuid();
            int size = binaryReader.readUdfInt();
            EntityBase obj = null;
            boolean isExternal = false;

            // Size 0 marks an entity written earlier; the reader takes the existing instance from
            // the context and leaves its parent region untouched.
            if(size == 0)
            {
                obj = context.getEntity(id); // Obj was deserialized before

                isExternal = true;
            }
            else
            {
                // Otherwise the type GUID selects the class through EntityFactory, and the new
                // entity reads its own payload after initialize.
                obj = EntityFactory.getLabelObject(typeId);
                obj.initialize();
                obj.deserialize(binaryReader, context);
            }

            // Only top-level label entities are added to the label and its region.
            if (addToLabel)
            {
                // Only records flagged true, as serializeToStream writes them, are attached;
                // records from writeChildEntity carry false and are not attached here. The region
                // list skips duplicates, while the label list does not.
                curLabel.getLabelEntities().add(obj);
                if (!curRegion.getLabelEntities().contains(obj))
                {
                    curRegion.getLabelEntities().add(obj);
                }
            }

            if(!isExternal)
            {
                obj.setParentRegion(curRegion);
            }
        }
    }

    @Override
    public void serializeToStream(Design design, UdfSerializationContext context) throws IOException {
        setStoreOutStream(new SeekableByteArrayOutputStream());

        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        UdfBinaryWriter memStreamWriter = new UdfBinaryWriter(memStream);

        // Note the region id by index.
        // This index is used only within this binary serialization, not written to a variable, or used in save other than for internal reference.
        HashMap<UUID, Byte> dictRegions = new HashMap<UUID, Byte>();
        byte regionIdx = 0;

        // Regions come before template regions; the reader relies on this same order to map each
        // index byte back to a region GUID.
        ArrayList<Region> allRegions = new ArrayList<Region>();
        allRegions.addAll(design.getRegions());
        allRegions.addAll(design.getTemplateRegions());

        memStreamWriter.writeUdfInt(allRegions.size());

        for (Region curRegion : allRegions)
        {
            memStreamWriter.writeUdfGuid(curRegion.getId());
            dictRegions.put(curRegion.getId(), regionIdx);
            regionIdx++;
        }

        // These fields must be set before the loop, because writeEntity and any writeChildEntity
        // call made during serialization read them.
        this.serializationContext = context;
        this.writer = memStreamWriter;

        for(Region region : allRegions)
        {
            this.regionIdx = dictRegions.get(region.getId());

            for(LabelContent label : region.getLabelContents())
            {
                // Objects are located on load by region and label number, so each record carries
                // the number of the label currently being written.
                labelNumber = label.getLabelNumber();

                for(EntityBase entity : label.getLabelEntities())
                {
                    writeEntity(true, entity);
                }
            }
        }

        UdfBinaryWriter storeOutStreamWriter = new UdfBinaryWriter(getStoreOutStream());
        storeOutStreamWriter.writeUdfInt(memStream.size() + INT_SIZE);
        storeOutStreamWriter.write(memStream.toByteArray());
    }

    /**
     * Writes a record flagged as not top-level, using the region index, label number and writer
     * that serializeToStream has set.
     */
    public void writeChildEntity(EntityBase entity) throws IOException
    {
        writeEntity(false, entity);
    }
}
