package com.garderio.printengine.udf.interfaces;

import com.garderio.printengine.udf.entities.EntityBase;

/**
 * A stored set of entity properties that can be applied to an entity.
 */
public interface IPropertiesStorage {
    void ApplyTo(EntityBase entity);
}
