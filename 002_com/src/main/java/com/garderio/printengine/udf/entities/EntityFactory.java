/*
 * Creates a new, empty entity for a type id by comparing the id with the EntityType constants one
 * after another. GroupEntity.deserialize uses it to build each child before reading that child's
 * body. A type id with no match throws InvalidOperationException rather than returning null.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.UUID;

public class EntityFactory {

    /**
     * typeId must not be null, because the first comparison calls equals on it. Each call returns
     * a fresh instance, so callers can initialize and fill it on their own.
     */
    public static EntityBase getLabelObject(UUID typeId) throws InvalidOperationException {
        EntityBase rslt = null;

        if (typeId.equals(EntityType.BarcodeEntity)) {
            rslt = new BarcodeEntity();
        } else if (typeId.equals(EntityType.EntityWithDynamicProperties)) {
            rslt = new EntityWithDynamicProperties();
        } else if (typeId.equals(EntityType.GroupEntity)) {
            rslt = new GroupEntity();
        } else if (typeId.equals(EntityType.ImageEntity)) {
            rslt = new ImageEntity();
        } else if (typeId.equals(EntityType.LineEntity)) {
            rslt = new LineEntity();
        } else if (typeId.equals(EntityType.PolyPolyLine)) {
            rslt = new PolyPolyLineEntity();
        } else if (typeId.equals(EntityType.RectangleEntity)) {
            rslt = new RectangleEntity();
        } else if (typeId.equals(EntityType.RichTextEntity)) {
            rslt = new RichTextEntity();
        } else if (typeId.equals(EntityType.ZoneContainer)) {
            rslt = new ZoneContainerEntity();
        } else {
            throw new InvalidOperationException();
        }

        return rslt;
    }
}
