package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.IEntityContainer;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/** An ordered collection of object entities. */
public class EntityCollection extends Vector<EntityBase> implements Cloneable {
    /** Lock object for object collection updates. */
    private final Object m_lockObj = new Object();

    /**
     * Maintains the highest number used for the drop to front/back algorithm, to remove the need to
     * keep looping through the collection to locate. This is only maintained when z-ordering is
     * messed with. This is the z-order number to place a newly added entity on top of.
     */
    private double largestZOrderValue = 1F;

    /** Used to control auto updating of zOrder property values when entities are added. */
    private boolean updateZOrder = true;

    /** The owner label layout. */
    private Design ownerDesign;

    /**
     * Holds top-level entities only. Nested entities are reached through the containers list in
     * findLabelEntity.
     */
    private Map<UUID, EntityBase> entityByIdCache = new HashMap<UUID, EntityBase>();
    /**
     * Holds the subset of cached entities that implement IEntityContainer, searched in insertion
     * order.
     */
    private ArrayList<IEntityContainer> containers = new ArrayList<IEntityContainer>();

    /** Add the given entity to the list of known entities in this label. */
    private void addToCache(EntityBase entity) {
        entityByIdCache.put(entity.getId(), entity);
        if (entity instanceof IEntityContainer) {
            containers.add((IEntityContainer) entity);
        }
    }

    /** Remove the given entity from the list of known entities in this label. */
    private void removeFromCache(EntityBase entity) {
        entityByIdCache.remove(entity.getId());
        // A non-container entity is simply not found in this list, so removal is harmless.
        containers.remove(entity);
    }

    /** Clear the entity cache. */
    private void clearCache() {
        entityByIdCache.clear();
        containers.clear();
    }

    /**
     * Gets the owner label entity.
     *
     * @return the Design
     */
    public Design getOwnerDesign() {
        synchronized (m_lockObj) {
            return ownerDesign;
        }
    }

    /**
     * Sets the owner label entity.
     *
     * @param design the owner label entity to set
     */
    public void setOwnerDesign(Design design) {
        synchronized (m_lockObj) {
            this.ownerDesign = design;
        }
    }

    /** Find an entity with the given UUID */
    public EntityBase findLabelEntity(UUID entityId) {
        // Stays null when no entity at any depth has this id.
        EntityBase entity = null;
        synchronized (m_lockObj) {
            // is the entity in the top level of this collection?
            if (entityByIdCache.containsKey(entityId)) {
                entity = entityByIdCache.get(entityId);
            } else {
                // find the entity in one of the containers
                for (IEntityContainer container : containers) {
                    entity = container.getLabelEntities().findLabelEntity(entityId);
                    if (entity != null) {
                        break;
                    }
                }
            }
        }
        return entity;
    }

    /** Sort by Zorder */
    public void sortByZOrder() {
        ArrayList<EntityBase> sortedList = new ArrayList<EntityBase>();

        // Collections.sort is stable, so entities with equal zOrder keep their current relative
        // order.
        Collections.sort(this, new Comparator <EntityBase>(){

            @Override
            public int compare(EntityBase e1, EntityBase e2){
                if(e1.getzOrder() < e2.getzOrder())
                    return -1;
                else if(e1.getzOrder() > e2.getzOrder())
                    return 1;
                else
                    return 0;
            }
        });
        for (EntityBase e : this) {
            sortedList.add(e);
        }
        // clear out old data
        clear();

        try {
            // Holds auto z-ordering off while re-adding so existing zOrder values are kept. The
            // finally block restores it even if an add throws.
            updateZOrder = false;
            // add sorted entities to shape collection
            for (EntityBase e : sortedList) {
                add(e);
                // clear() emptied the id cache, so each entity is re-registered here.
                addToCache(e);
            }
        } finally {
            updateZOrder = true;
        }
    }

    /**
     * Refresh zOrder as 1,2,3,... - needed after drop front / back are done to prevent the value of
     * zOrder to keep growing.
     */
    public synchronized void refreshZOrder() {

        //Sort by ZOrder
        sortByZOrder();

        // acquire lock on collection
        synchronized (m_lockObj) {
            // initialize the largest number used
            largestZOrderValue = 0F;

            // reset zOrder numbers
            for (EntityBase entity : this) {
                // Renumbers as 1, 2, 3..., for example 0.5, 2, 7.25 become 1, 2, 3.
                // largestZOrderValue ends equal to the entity count, or 0 when empty.
                largestZOrderValue++;
                entity.setzOrder(largestZOrderValue);
            }
        }
    }

    /** Returns true if this collection contains cutable entities. */
    public synchronized boolean containsCutEntities() {
        synchronized (m_lockObj) {
            for (EntityBase e : this) {
                if (e instanceof GroupEntity) {
                    // Only one level of group children is checked. Deeper nesting is not
                    // inspected.
                    for (EntityBase ce : ((GroupEntity) e).getEntityList()) {
                        if (ce.canCut()) {
                            return true;
                        }
                    }
                }
                if (e.canCut()) {
                    return true;
                }
            }
            // no match found
            return false;
        }
    }

    /** Returns true if this collection contains printable entities. */
    public synchronized boolean containsPrintEntities() {
        synchronized (m_lockObj) {
            for (EntityBase e : this) {
                if (e.canPrint()) {
                    return true;
                }
            }
            // no match found
            return false;
        }
    }

    /** Returns true if all entities in this collection are read-only template objects. */
    public boolean containsOnlyReadOnlyTemplateObjects() {
        // An empty collection returns true. Runs without taking m_lockObj.
        for (EntityBase e : this) {
            if (!e.isTemplate() || e.canMove() || e.canSelect()) {
                return false;
            }
        }
        return true;
    }

    /** Inserts the entity at index sequence. */
    @Override
    public synchronized void insertElementAt(EntityBase entity, int index) {
        // Update the z-order value for the new entity to place it
        // between its neighbours. If the entity is inserted at the end,
        // just increment the largest value, as that is the fastest
        // solution.
        synchronized (m_lockObj) {
            if (updateZOrder) {
                if (size() == 0) {
                    // The first entity always gets zOrder 1 and resets the running maximum.
                    largestZOrderValue = 1F;
                    entity.setzOrder(largestZOrderValue);
                } else if (index < size()) {
                    // set the zOrder number so that it is roughly
                    // between the first
                    // zOrder number smaller
                    // then it and one larger
                    Double highZOrder = 0D;
                    // Inserting at index 0 leaves the lower bound at 0, so the new value is half
                    // the first entity's value. For example, 1 becomes 0.5.
                    if (index > 0) {
                        highZOrder = get(index - 1).getzOrder();
                    }
                    double lowZOrder = get(index).getzOrder();
                    // Midpoint of the neighbours: 2 and 3 give 2.5. Repeated inserts at one spot
                    // halve the gap each time, which refreshZOrder later renumbers.
                    double newZOrder = (highZOrder + lowZOrder) / 2F;
                    entity.setzOrder(newZOrder);
                } else {
                    // Appending goes one above the running maximum, so it needs no neighbour
                    // lookup.
                    largestZOrderValue++;
                    entity.setzOrder(largestZOrderValue);
                }

                // add the entity to the label cache
                if (!entityByIdCache.containsKey(entity.getId())) {
                    addToCache(entity);
                }
            }
        }

        // Insertion happens outside m_lockObj but inside the Vector's own monitor.
        super.insertElementAt(entity, index);
    }

    /** Remove the entity at the specified index. */
    @Override
    public synchronized void removeElementAt(int index) {
        EntityBase entity = super.elementAt(index);
        // Read before removal so the cache entry for the same entity can be dropped.
        removeFromCache(entity);
        super.removeElementAt(index);
    }

    /** Removes all entities from the collection. This method acquires the entity collection lock. */
    @Override
    public synchronized void clear() {
        synchronized (m_lockObj) {
            super.clear();
        }
        // Cache clearing runs after the lock is released.
        clearCache();
    }

    /**
     * Gets the entities of class.
     *
     * @param clazz the clazz
     * @return the entities of class
     */
    public <T> List<T> getEntitiesOfClass(Class<T> clazz) {
        List<T> entityList = new ArrayList<T>();

        // loop through all top level entities.
        for (EntityBase entity : this) {
            // note: test is an instance-of test against clazz.
            if (clazz.isInstance(entity)) {
                // Matches entities whose runtime class equals clazz or is a subclass of it.
                entityList.add((T) entity);
            }
        }

        return entityList;
    }

    /** Returns all non-container entities in this entity collection. */
    public synchronized List<EntityBase> getNonContainerEntities() {
        ArrayList<EntityBase> targetList = new ArrayList<EntityBase>();
        synchronized (m_lockObj) {
            for (EntityBase entity : this) {
                if (entity instanceof IEntityContainer) {
                    // Recurses, so containers at every depth are replaced by their leaf entities.
                    // Containers themselves are never in the result.
                    targetList.addAll(
                            ((IEntityContainer) entity).getLabelEntities().getNonContainerEntities());
                } else {
                    targetList.add(entity);
                }
            }
        }
        return targetList;
    }

    /**
     * Return a list of all entities in this collection including the children of containers. This
     * list is returned from a copy of the collection so locking and/or locking this list is not
     * required.
     */
    public synchronized List<EntityBase> getAllEntities() {
        ArrayList<EntityBase> targetList = new ArrayList<EntityBase>();
        synchronized (m_lockObj) {
            for (EntityBase entity : this) {
                targetList.add(entity);
                // return any nested label entities.
                if (entity instanceof IEntityContainer) {
                    // Top-level containers are included themselves, but below them only leaf
                    // entities are added. Nested containers are omitted.
                    targetList.addAll(
                            ((IEntityContainer) entity).getLabelEntities().getNonContainerEntities());
                }
            }
        }
        return targetList;
    }

    /**
     * Find zone container.
     *
     * @param zoneID the zone id
     * @return the zone container entity
     */
    public synchronized ZoneContainerEntity findZoneContainer(UUID zoneID) {
        ZoneContainerEntity zoneEntity = null;
        synchronized (m_lockObj) {
            List<ZoneContainerEntity> containerList =
                    getEntitiesOfClass(ZoneContainerEntity.class);
            for (ZoneContainerEntity container : containerList) {
                if (container.getZoneId().equals(zoneID)) {
                    zoneEntity = container;
                    break;
                }
            }
        }
        return zoneEntity;
    }

    @Override
    public EntityCollection clone() {
        EntityCollection newCollection = null;
        EntityBase cloneEntity;
        // super.clone copies field references, so the clone gets its own caches and then clears
        // itself before refilling with cloned entities.
        newCollection = (EntityCollection) super.clone();
        newCollection.entityByIdCache = new HashMap<UUID, EntityBase>();
        newCollection.containers = new ArrayList<IEntityContainer>();
        newCollection.clear();

        // make sure the new collection know the owning design of the given
        // collection
        newCollection.setOwnerDesign(getOwnerDesign());

        // disable updating of zOrder values, since this value is being copied
        newCollection.updateZOrder = false;

        ArrayList<EntityBase> zoneContainersLabelEntities = new ArrayList<EntityBase>();
        for (ZoneContainerEntity zoneEntity : getEntitiesOfClass(ZoneContainerEntity.class)) {
            zoneContainersLabelEntities.addAll(zoneEntity.getLabelEntities());
        }
        ArrayList<EntityBase> clones = new ArrayList<EntityBase>();
        // The set ensures an entity listed in more than one zone container is cloned only once.
        HashSet<EntityBase> distinctZoneContainersLabelEntities =
                new HashSet<EntityBase>(zoneContainersLabelEntities);
        for (EntityBase childEntity :
                new ArrayList<EntityBase>(distinctZoneContainersLabelEntities)) {
            try {
                cloneEntity = childEntity.clone();
            } catch (UnsupportedOperationException cloneException) {
                throw new RuntimeException("Should not have error cloning entity", cloneException);
            }
            // Clones keep their source id so zone containers can match their children by id after
            // replaceChildEntities.
            cloneEntity.setId(childEntity.getId());
            clones.add(cloneEntity);
        }
        for (EntityBase entity : this) {
            try {
                // CLONE THE ENTITY
                cloneEntity = entity.clone();
            } catch (UnsupportedOperationException cloneException) {
                throw new RuntimeException("Should not have error cloning entity", cloneException);
            }
            if (cloneEntity instanceof ZoneContainerEntity) {
                ((ZoneContainerEntity) cloneEntity).replaceChildEntities(clones);
            }

            newCollection.add(cloneEntity);
            newCollection.addToCache(cloneEntity);
            // The maximum is tracked from the source values, so later appends to the copy land
            // above every copied entity.
            if (entity.getzOrder() > newCollection.largestZOrderValue) {
                newCollection.largestZOrderValue = entity.getzOrder();
            }
        }
        // Re-enabled only after all copies are added, so every cloned entity keeps its source
        // zOrder.
        newCollection.updateZOrder = true;
        return newCollection;
    }
}
