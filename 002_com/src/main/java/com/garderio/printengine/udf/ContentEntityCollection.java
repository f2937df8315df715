/*
 * An entity collection bound to one LabelContent that keeps each entity's content link in step
 * with membership. Inserting or setting an entity calls addContent on it. Removing, replacing or
 * clearing calls removeContent on the entity that leaves. Null entries are stored but never
 * linked.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;

class ContentEntityCollection extends EntityCollection
{
	private final LabelContent content;

	public ContentEntityCollection(LabelContent content)
	{
		if (content != null)
		{
			this.content = content;
		}
		else
		{
			throw new IllegalArgumentException("Argument cannot be null");
		}
	}

	@Override
	public synchronized void insertElementAt(EntityBase entity, int index)
	{
		super.insertElementAt(entity, index);
		if (entity != null)
		{
			entity.addContent(content);
		}
	}

	@Override
	public synchronized void setElementAt(EntityBase entity, int index)
	{
		// Read before the overwrite, since afterwards the slot holds the new entity.
		EntityBase oldEntity = super.elementAt(index);
		super.setElementAt(entity, index);
		if (entity != null)
		{
			entity.addContent(content);
		}

		if (oldEntity != null)
		{
			oldEntity.removeContent(content);
		}
	}

	@Override
	public synchronized void removeElementAt(int index)
	{
		EntityBase oldEntity = super.elementAt(index);
		super.removeElementAt(index);
		if (oldEntity != null)
		{
			oldEntity.removeContent(content);
		}
	}

	@Override
	public void clear()
	{
		// Every entity is unlinked before the base clear empties the list, because afterwards
		// nothing is left to iterate.
		for (EntityBase entity : this)
		{
			if (entity != null)
			{
				entity.removeContent(content);
			}
		}
		super.clear();
	}

	public EntityCollection CreateRawNewInstance()
	{
		// A new empty collection bound to the same content.
		return new ContentEntityCollection(content);
	}
}
