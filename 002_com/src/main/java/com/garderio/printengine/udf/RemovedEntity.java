/*
 * Pairs a removed EntityBase, fixed at construction, with the UUID of its zone, which can be
 * changed afterwards.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;

import java.util.UUID;

class RemovedEntity
{
	private final EntityBase entity;
	private UUID zoneId;

	public RemovedEntity(EntityBase entity, UUID zoneId)
	{
		this.entity = entity;
		setZoneId(zoneId);
	}

	public EntityBase getEntity()
	{
		return entity;
	}

	public UUID getZoneId()
	{
		return zoneId;
	}

	public void setZoneId(UUID value)
	{
		this.zoneId = value;
	}
}
