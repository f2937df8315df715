/*
 * Holds an ordered list of child entities and reports its bounds either from them or from its own
 * base fields. While childDepended is true, which is the default, position, width and height are
 * computed from the children, setPosition moves the children, and setWidth and setHeight throw.
 * setChildDepended(false) first copies the computed bounds into the base. The add, insert, remove
 * and clear methods each reset a cached read-only view returned by getEntityList. Data-binding
 * fields sit behind a private lock, and serialize and deserialize handle a child header table,
 * then child bodies built through EntityFactory, then the binding fields.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupEntity extends EntityWithDynamicProperties implements Cloneable {

    private static final UUID id = EntityType.GroupEntity;

    /**
     * Starts true, so a new group sizes itself from its children until setChildDepended(false) is
     * called.
     */
    private boolean childDepended = true;
    private final List<EntityBase> internalEntityList = new ArrayList<>();
    /**
     * Cached unmodifiable copy of internalEntityList; null means it must be rebuilt, and every
     * method that changes the children sets it to null.
     */
    private List<EntityBase> entityList;

    private UUID dataSchemeId;
    private Integer dataColumn;
    private Integer dataRow;
    private Integer columnFormatIndex;
    private boolean isUnique;

    /**
     * Guards only the binding and unique fields; the child list and childDepended are accessed
     * without it.
     */
    private final Object m_lockObj = new Object();

    public GroupEntity() {
        super();
        setTypeId(id);
        setShapeTypeId(id);
        // These defaults make isDatabound return false for a new group.
        setDataSchemeId(new UUID(0L, 0L));
        setDataColumn(-1);
        setDataRow(-1);
        setColumnFormatIndex(-1);
    }

    public UUID getDataSchemeId() {
        synchronized (m_lockObj) {
            return dataSchemeId;
        }
    }

    public void setDataSchemeId(UUID value) {
        synchronized (m_lockObj) {
            dataSchemeId = value;
        }
    }

    public Integer getDataColumn() {
        synchronized (m_lockObj) {
            return dataColumn;
        }
    }

    public void setDataColumn(Integer value) {
        synchronized (m_lockObj) {
            dataColumn = value;
        }
    }

    public Integer getDataRow() {
        synchronized (m_lockObj) {
            return dataRow;
        }
    }

    public void setDataRow(Integer value) {
        synchronized (m_lockObj) {
            dataRow = value;
        }
    }

    public Integer getColumnFormatIndex() {
        synchronized (m_lockObj) {
            return columnFormatIndex;
        }
    }

    public void setColumnFormatIndex(Integer value) {
        synchronized (m_lockObj) {
            columnFormatIndex = value;
        }
    }

    public boolean isUnique() {
        synchronized (m_lockObj) {
            return isUnique;
        }
    }

    public void setUnique(boolean value) {
        synchronized (m_lockObj) {
            isUnique = value;
        }
    }

    /**
     * assignFields copies the binding fields only when this returns true.
     */
    public boolean isDatabound() {
        // check Guid Empty
        return getDataSchemeId() != null && !getDataSchemeId().equals(new UUID(0, 0));
    }

    /**
     * Returns a GroupEntity whose children are clones of this group's children, made through
     * assignFields.
     */
    @Override
    public GroupEntity clone() {
        GroupEntity rslt = new GroupEntity();

        assignFields(rslt);

        return rslt;
    }

    @Override
    public Point getPosition() {
        if (isChildDepended()) {
            // With no children both values stay at positive infinity, so an empty child-dependent
            // group reports position (Infinity, Infinity).
            double top = Double.POSITIVE_INFINITY;
            double left = Double.POSITIVE_INFINITY;

            if (this.internalEntityList.size() > 0) {
                top = this.internalEntityList.get(0).getPosition().getY();
                left = this.internalEntityList.get(0).getPosition().getX();

                // smallest top and left over all children
                for (EntityBase child : this.internalEntityList) {
                    if (child.getPosition().getY() < top) {
                        top = child.getPosition().getY();
                    }
                    if (child.getPosition().getX() < left) {
                        left = child.getPosition().getX();
                    }
                }
            }

            // Top and left can come from different children, so children at (5, 30) and (12, 8)
            // give the group position (5, 8).
            return new Point(left, top);
        } else {
            return super.getPosition();
        }
    }

    @Override
    public void setPosition(Point value) {
        // The offset is measured from the current position, which is child-derived in child-dependent mode.
        // Example: position (0, 0) and new value (2, 3) move every child by (2, 3). The base itself
        // changes only when the group is not child-dependent.
        double difX = value.getX() - getPosition().getX();
        double difY = value.getY() - getPosition().getY();

        // Each child moves through its own setPosition, so a nested group in turn moves its own
        // children.
        for (EntityBase child : this.internalEntityList) {
            Point newPos = new Point(child.getPosition().getX() + difX, child.getPosition().getY() + difY);
            child.setPosition(newPos);
        }

        // In child-dependent mode the base position is left alone, because getPosition recomputes
        // it from the moved children.
        if (!isChildDepended()) {
            super.setPosition(value);
        }
    }

    @Override
    public double getHeight() {
        if (isChildDepended()) {
            // Height runs from the group's top to the lowest child bottom: children at y 10 with
            // height 5 and at y 20 with height 10 give top 10 and height max(5, 20) = 20. No
            // children gives 0.
            double height = 0;

            if (this.internalEntityList.size() > 0) {
                EntityBase firstChild = this.internalEntityList.get(0);
                double top = firstChild.getPosition().getY();
                height = top + firstChild.getHeight() - this.getPosition().getY();

                for (EntityBase child : this.internalEntityList) {
                    double childTop = child.getPosition().getY();
                    double tempHeight = childTop + child.getHeight() - this.getPosition().getY();
                    if (tempHeight > height) {
                        height = tempHeight;
                    }
                }
            }

            return height;
        } else {
            return super.getHeight();
        }
    }

    @Override
    public void setHeight(double value) {
        if (!isChildDepended()) {
            super.setHeight(value);
        } else {
            // In child-dependent mode the height comes from the children and cannot be set
            // directly.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public double getWidth() {
        if (isChildDepended()) {
            // Width is computed the same way along x, as the rightmost child edge minus the
            // group's left.
            double width = 0;

            if (this.internalEntityList.size() > 0) {
                EntityBase firstChild = this.internalEntityList.get(0);
                double left = firstChild.getPosition().getX();
                width = left + firstChild.getWidth() - this.getPosition().getX();

                for (EntityBase child : this.internalEntityList) {
                    double childLeft = child.getPosition().getX();
                    double tempWidth = childLeft + child.getWidth() - this.getPosition().getX();
                    if (tempWidth > width) {
                        width = tempWidth;
                    }
                }
            }

            return width;
        } else {
            return super.getWidth();
        }
    }

    @Override
    public void setWidth(double value) {
        if (!isChildDepended()) {
            super.setWidth(value);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void resize(double width, double height) {
        // Passes the same width and height to each child's resize, going through the cached
        // snapshot rather than the live list.
        super.resize(width, height);

        for (EntityBase entity : this.getEntityList()) {
            entity.resize(width, height);
        }
    }

    @Override
    public void assignFields(EntityBase dest) {
        // dest must be a GroupEntity. Each child is deep-copied with clone, and
        // UnsupportedOperationException is turned into an AssertionError.
        super.assignFields(dest);
        // Binding fields are copied only when this group is bound; otherwise dest keeps its own
        // values, which for a new group are the constructor defaults.
        GroupEntity castedTarget = (GroupEntity) dest;

        // The flag is assigned directly rather than through setChildDepended, so dest's base
        // bounds are not recomputed.
        castedTarget.childDepended = childDepended;
        castedTarget.setUnique(isUnique());

        for (EntityBase entity : this.getEntityList()) {
            try {
                // Clones are appended after any children dest already has; clone passes a fresh
                // empty group, so there this is the full list.
                castedTarget.addEntity(entity.clone());
            } catch (UnsupportedOperationException e) {
                throw new AssertionError(e);
            }
        }

        if (isDatabound()) {
            castedTarget.setDataSchemeId(getDataSchemeId());
            castedTarget.setDataColumn(getDataColumn());
            castedTarget.setDataRow(getDataRow());
            castedTarget.setColumnFormatIndex(getColumnFormatIndex());
        }
    }

    /// <summary>
    /// Adds the entity.
    /// </summary>
    /// <param name="value">The value.</param>
    public void addEntity(EntityBase value) {
        // Resetting the cache makes the next getEntityList include the new child, while views
        // already handed out keep their old contents.
        internalEntityList.add(value);
        entityList = null;
    }

    /// <summary>
    /// Inserts the entity at the given index.
    /// </summary>
    /// <param name="value">The value.</param>
    public void insertEntity(int Index, EntityBase value) {
        // The index must be from 0 to the current child count, or ArrayList throws
        // IndexOutOfBoundsException.
        internalEntityList.add(Index, value);
        entityList = null;
    }

    /// <summary>
    /// Adds the entity as local.
    /// </summary>
    /// <param name="value">The value.</param>
    public void addEntityAsLocal(EntityBase value) {
        // The value's current position is taken as relative to the group: a group at (10, 20) and
        // a value at (1, 2) place the value at (11, 22) before it is added.
        double left = this.getPosition().getX();
        double value_left = value.getPosition().getX() + left;

        double top = this.getPosition().getY();
        double value_top = value.getPosition().getY() + top;

        value.setPosition(new Point(value_left, value_top));
        addEntity(value);
    }

    /// <summary>
    /// Removes the entity.
    /// </summary>
    /// <param name="value">The value.</param>
    /// <returns></returns>
    public boolean removeEntity(EntityBase value) {
        // Removes the first child equal to value and returns whether one was found; the cache is
        // reset even when nothing is removed.
        entityList = null;
        return internalEntityList.remove(value);
    }

    /// <summary>
    /// Clears this instance.
    /// </summary>
    public void clearEntitties() {
        internalEntityList.clear();
        entityList = null;
    }

    /// <summary>
    /// Gets the entity list.
    /// </summary>
    public List<EntityBase> getEntityList() {
        // The read-only copy is built on the first call from the children present at that time.
        // Later calls return that same copy until the children change.
        if (entityList == null) {
            List<EntityBase> newEntityList = new ArrayList<EntityBase>(internalEntityList);
            entityList = Collections.unmodifiableList(newEntityList);
        }

        return entityList;
    }

    public boolean isChildDepended() {
        return childDepended;
    }

    public void setChildDepended(boolean value) {
        // This must run before the flag changes, while the getters still compute from the
        // children; copying their results into the base keeps position, width and height the same
        // after the switch. Setting true needs no copy.
        if (!value) {
            super.setPosition(getPosition());
            super.setHeight(getHeight());
            super.setWidth(getWidth());
        }

        childDepended = value;
    }

    @Override
    public void deserialize(UdfBinaryReader sr, UdfSerializationContext ctx) throws IOException {
        super.deserialize(sr, ctx);
        // Fields are read in the order serialize writes them, and any mismatch shifts every later
        // read.
        childDepended = sr.readUdfBoolean();

        EntityBase entity;
        UUID id;

        Integer cnt = sr.readUdfInt();
        // LinkedHashMap keeps the read order, so child bodies are read in the same order as their
        // header entries.
        Map<UUID, UUID> lzEntities = new LinkedHashMap<>();

        for (int i = 0; i < cnt; i++) {
            id = sr.readUdfGuid();
            // Before schema version 48 only child ids are read; no type ids follow and no child is
            // created.
            if (ctx.getUdfSchemaVersion() >= 48) {
                UUID entTypeId = sr.readUdfGuid();
                lzEntities.put(id, entTypeId);
            }
        }
        if (ctx.getUdfSchemaVersion() >= 48) {
            for (Map.Entry uuid : lzEntities.entrySet()) {
                try {
                    // An unknown type id throws here. Its body cannot be skipped, so the load
                    // fails rather than reading on from the wrong place.
                    entity = EntityFactory.getLabelObject((UUID) uuid.getValue());
                    // initialize runs before deserialize on each new child, and the child is added
                    // only after its body has been read.
                    entity.initialize();
                    entity.deserialize(sr, ctx);
                    addEntity(entity);
                } catch (InvalidOperationException e) {
                    throw new IOException("Unknown child entity type " + uuid.getValue(), e);
                }
            }
        }

        // Binding fields are present from schema version 51 and the unique flag from 53; older
        // data keeps the constructor defaults.
        if (ctx.getUdfSchemaVersion() >= 51) {
            this.setDataSchemeId(sr.readUdfGuid());
            this.setDataColumn(sr.readUdfInt());
            this.setDataRow(sr.readUdfInt());
            this.setColumnFormatIndex(sr.readUdfInt());
        }

        if (ctx.getUdfSchemaVersion() >= 53) {
            this.setUnique(sr.readUdfBoolean());
        }
    }

    @Override
    public void serialize(UdfBinaryWriter sw, UdfSerializationContext ctx) throws IOException {
        super.serialize(sw, ctx);

        // Same layout as deserialize: childDepended, the child count, each child's id and type
        // id, then the child bodies in the same order, then the binding fields.
        sw.writeUdfBoolean(childDepended);

        Integer cnt = internalEntityList.size();
        sw.writeUdfInt(cnt);
        for (EntityBase entity : internalEntityList) {
            // The id and type id of each child form the header that deserialize uses to pick each
            // child's class through EntityFactory.
            sw.writeUdfGuid(entity.getId());
            sw.writeUdfGuid(entity.getTypeId());
        }
        for (EntityBase entity : internalEntityList) {
            entity.serialize(sw, ctx);
        }

        // These fields are written regardless of ctx, giving the layout that deserialize expects
        // at schema version 53 or later.
        sw.writeUdfGuid(getDataSchemeId());
        sw.writeUdfInt(getDataColumn());
        sw.writeUdfInt(getDataRow());
        sw.writeUdfInt(getColumnFormatIndex());
        sw.writeUdfBoolean(isUnique());
    }
}
