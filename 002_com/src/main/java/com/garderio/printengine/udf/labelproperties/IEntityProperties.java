package com.garderio.printengine.udf.labelproperties;

import com.garderio.printengine.udf.entities.EntityBase;

/**
 * A set of default properties that can be applied to an entity.
 */
public interface IEntityProperties {
    void applyTo(EntityBase entity);
}
