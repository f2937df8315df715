/*
 * Zone entity that holds child entities and the layout data of a zone: its id, bounds, vertical
 * alignment, line height hints and line counters. Width and height are read from the zone bounds
 * rectangle, and writing them updates both that rectangle and the base entity. Children live in
 * one collection, are matched by id when added, removed or replaced, and get this zone as their
 * parent. serialize writes the children by id through the serialization context, and deserialize
 * links them back either at once or through a callback once the context resolves them.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.RunnableWithTarget;
import com.garderio.printengine.udf.EntityCollection;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ZoneContainerEntity extends EntityWithDynamicProperties implements IEntityContainer {
    private UUID zoneId = new UUID(0,0);
    /**
     * Backs getWidth and getHeight, so replacing it, including in deserialize, changes the size
     * this entity reports.
     */
    private Rect zoneBounds = new Rect(0, 0, 0, 0);
    private boolean isWiremark = false;
    private double lineHeightHint = 0;
    private VerticalAlignment verticalAlignment = VerticalAlignment.Center;
    private int lastOriginalLineNumber = -1;
    private final EntityCollection childEntities = new EntityCollection();
    private double defaultLineHeightHint = 0.0;
    private int lastLineOriginalText;

    private final Object lockObj = new Object();

    public ZoneContainerEntity() {
        setTypeId(EntityType.ZoneContainer);
        setShapeTypeId(EntityType.ZoneContainer);
    }

    @Override
    public void initialize() {
    }

    @Override
    public double getWidth() {
        return getZoneBounds().getWidth();
    }

    @Override
    public void setWidth(double value) {
        // Builds a new Rect with the same origin and the other dimension unchanged instead of
        // editing the current one, then sets the base width as well.
        setZoneBounds(new Rect(getZoneBounds().getX(), getZoneBounds().getY(), value, getZoneBounds().getHeight()));
        super.setWidth(value);
    }

    @Override
    public double getHeight() {
        return getZoneBounds().getHeight();
    }

    @Override
    public void setHeight(double value) {
        setZoneBounds(new Rect(getZoneBounds().getX(), getZoneBounds().getY(), getZoneBounds().getWidth(), value));
        super.setHeight(value);
    }

    public UUID getZoneId() {
        return zoneId;
    }

    public void setZoneId(UUID value) {
        zoneId = value;
    }

    public Rect getZoneBounds() {
        return zoneBounds;
    }

    public void setZoneBounds(Rect value) {
        zoneBounds = value;
    }

    public double getLineHeightHint() {
        return lineHeightHint;
    }

    public void setLineHeightHint(double value) {
        lineHeightHint = value;
    }

    public void setWiremark(boolean value) {
        isWiremark = value;
    }

    public boolean isWiremark() {
        return isWiremark;
    }

    public void setVerticalAlignment(VerticalAlignment value) {
        verticalAlignment = value;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setLastOriginalLineNumber(int value) {
        lastOriginalLineNumber = value;
    }
    public int getLastOriginalLineNumber() {
        return lastOriginalLineNumber;
    }

    public int getLineNumberOfLastOriginalText() {
        return lastLineOriginalText;
    }

    public void setLineNumberOfLastOriginalText(int value) {
        // The write happens under lockObj; the getter reads the field without taking the lock.
        synchronized (lockObj) {
            if (lastLineOriginalText != value)
            {
                lastLineOriginalText = value;
            }
        }
    }

    /**
     * Whether this zone carries a FixedLineCount property.
     *
     * @return true if the FixedLineCount int property is present
     */
    public boolean IsFixedLineCountImplemented()
    {
        return containsIntPropertyKey("FixedLineCount");
    }
    public double getDefaultLineHeightHint() {
        return defaultLineHeightHint;
    }

    public void setDefaultLineHeightHint(double value) {
        defaultLineHeightHint = value;
    }

    public boolean getIsFixedSize() {
        // Returns false when no boolean property with this key is set, so an unset zone counts as
        // not fixed size.
        if (containsBooleanPropertyKey("IsZoneContainerFixedSizeKey")) {
            return getBoolProperty("IsZoneContainerFixedSizeKey");
        }
        return false;
    }
    public void setIsFixedSize(boolean value) {
        setProperty("IsZoneContainerFixedSizeKey", value);
    }

    @Override
    public EntityCollection getLabelEntities() {
        return childEntities;
    }

    @Override
    public void addLabelEntity(EntityBase entity) {

        // A null entity is rejected with IllegalArgumentException. An entity whose id is already
        // present is ignored, so the existing child stays and the new one's parent is not set.
        if (entity != null) {
            EntityBase entityChild = getLabelEntities().findLabelEntity(entity.getId());
            if (entityChild != null) {
                return;
            }

            getLabelEntities().add(entity);
            entity.setParent(this);
        } else {
            throw new IllegalArgumentException("The label entity cannot be null");
        }
    }

    @Override
    public boolean removeLabelEntity(EntityBase entity) {
        boolean bret = false;
        // Removal is by id, so the stored child with that id is removed even if it is a different
        // object from the argument; the argument must be non-null because its id is read.
        EntityBase entityChild = getLabelEntities().findLabelEntity(entity.getId());
        if (entityChild != null) {
            bret = getLabelEntities().remove(entityChild);
        }
        return bret;
    }

    public void replaceChildEntities(List<EntityBase> newList) {
            // Changes are gathered first and applied after the loop, so the collection is not
            // changed while it is being iterated.
            ArrayList<EntityBase> toRemove = new ArrayList<EntityBase>();
            ArrayList<EntityBase> toAdd = new ArrayList<EntityBase>();
            for (EntityBase oldEntity : getLabelEntities()) {
                EntityBase newEntity = null;
                // Only current children with a matching id in newList are swapped. Children
                // missing from newList stay, and entries in newList with no matching child are not
                // added.
                for (EntityBase checkNew : newList) {
                    if (checkNew.getId().equals(oldEntity.getId())) {
                        newEntity = checkNew;
                        break;
                    }
                }
                if (newEntity != null) {
                    toAdd.add(newEntity);
                    toRemove.add(oldEntity);
                }
            }

            for (EntityBase entity : toRemove) {
                getLabelEntities().remove(entity);
            }

            // Replacements are appended at the end, so the order can change. Example: children A,
            // B, C with newList holding B2 (same id as B) end up as A, C, B2.
            for (EntityBase entity : toAdd) {
                getLabelEntities().add(entity);
                entity.setParent(this);
            }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);
        // Same order as deserialize; the alignment is stored by name.
        writer.writeUdfGuid(zoneId);
        writer.writeUdfRect(zoneBounds);
        writer.writeUdfString(verticalAlignment.name());
        writer.writeUdfDouble(lineHeightHint);
        writer.writeUdfBoolean(isWiremark);
        writer.writeUdfInt(lastOriginalLineNumber);
        // Each child is written as its id, followed by whatever context.writeChildEntity records.
        // deserialize reads only the ids here and gets the entities from the context.
        writer.writeUdfInt(childEntities.size());
        for (EntityBase entity : childEntities) {
            writer.writeUdfGuid(entity.getId());
            context.writeChildEntity(entity);
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        zoneId = reader.readUdfGuid();
        zoneBounds = reader.readUdfRect();

        String alignment = reader.readUdfString();
        // An alignment name that doesn't match a VerticalAlignment constant leaves Top, whereas a
        // newly constructed zone starts at Center.
        verticalAlignment = VerticalAlignment.Top;
        try {
            verticalAlignment = Enum.valueOf(VerticalAlignment.class, alignment);
        } catch (Exception ex) {
            // Leave the default value
        }

        lineHeightHint = reader.readUdfDouble();
        isWiremark = reader.readUdfBoolean();
        lastOriginalLineNumber = reader.readUdfInt();

        int count = reader.readUdfInt();
        for (int i = 0; i < count; i++) {
            UUID childId = reader.readUdfGuid();
            // Children the context already holds are added at once and the rest are added when
            // their callback runs, so children can end up in a different order than they were
            // written.
            EntityBase entity = context.getEntity(childId);
            if (entity != null) {
                addLabelEntity(entity);
            } else {
                // The child is not read yet; add it once the context resolves it
                context.registerCallback(childId, new RunnableWithTarget<EntityBase>(entity) {
                    @Override
                    public void run() {
                        // addLabelEntity throws if the context still returns null for this id when
                        // the callback runs.
                        ZoneContainerEntity.this.addLabelEntity(context.getEntity(childId));
                    }
                });
            }
        }
    }
}
