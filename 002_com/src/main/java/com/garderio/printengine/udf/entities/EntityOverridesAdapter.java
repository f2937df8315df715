/*
 * Stores and reads a per-label vertical position as a double property on a wrapped
 * EntityWithDynamicProperties, using one property key per label index.
 */
package com.garderio.printengine.udf.entities;

public class EntityOverridesAdapter {
    private static final String YPOSITION_KEY_PATTERN = "YPositionForLabel%d";
    private final EntityWithDynamicProperties entity;

    public EntityOverridesAdapter(EntityWithDynamicProperties entity) {
        this.entity = entity;
    }

    /**
     * Builds the key from the index, so index 3 gives YPositionForLabel3.
     */
    private String getYPositionKey(int labelIndex) {
        return String.format(YPOSITION_KEY_PATTERN, labelIndex);
    }

    /**
     * Call containsYPosition first, because for a missing key the stored Double is null and
     * unboxing it throws NullPointerException.
     */
    public double getYPosition(int labelIndex) {
        String key = getYPositionKey(labelIndex);
        return entity.getDoubleProperty(key);
    }

    public void setYPosition(int labelIndex, double yPosition) {
        String key = getYPositionKey(labelIndex);
        entity.setProperty(key, yPosition);
    }

    public boolean containsYPosition(int labelIndex) {
        String key = getYPositionKey(labelIndex);
        return entity.containsDoublePropertyKey(key);
    }
}
