/*
 * Records an entity taken out of a region, with where it lived: a single label number or a label
 * range, and optionally a zone. With that record it can be put back with addEntityToRegion or
 * taken out again with removeEntityFromRegion. A null label range selects the single-label path;
 * otherwise every label in the range is used. When both a zone id and an original last line are
 * stored, restoring also sets the zone container's wiremark and its last original line number.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.ArrayList;
import java.util.UUID;

public class DeletedEntity
{
	private EntityBase labelEntity;
	private final Region region;
	private final UUID zoneId;
	private final Integer lastLineOfOriginalText;
	private int labelNumber;
	private LabelRange labelRange;

	public DeletedEntity(EntityBase labelEntity, Region region, int labelNumber, UUID zoneId, Integer lastLineOfOrginalText)
	{
		this.labelEntity = labelEntity;
		this.region = region;
		this.labelNumber = labelNumber;
		this.zoneId = zoneId;
		this.lastLineOfOriginalText = lastLineOfOrginalText;
	}

	/**
	 * labelNumber keeps its default of 0 here, because the range drives every operation.
	 */
	public DeletedEntity(EntityBase labelEntity, Region region, LabelRange labelRange, UUID zoneId, Integer lastLineOfOrginalText)
	{
		this.labelEntity = labelEntity;
		this.region = region;
		this.labelRange = labelRange;
		this.zoneId = zoneId;
		this.lastLineOfOriginalText = lastLineOfOrginalText;
	}

	/**
	 * For a template entity, removes every entity with the same template object id from the given
	 * label's content, so the restored copy does not sit beside an existing one. Does nothing when
	 * the label has no content.
	 */
	private void removeExistingTemplateEntity(int labelNumber)
	{
		//only remove entity if its a template
		if (!getLabelEntity().isTemplate())
		{
			return;
		}

		LabelContent content = getRegion().getLabelContents().find(labelNumber);
		if (content != null)
		{
			// Matches are collected first and removed in a second pass, so the entity list is not
			// changed while it is being iterated.
			ArrayList<EntityBase> entitiesToRemove = new ArrayList<EntityBase>();

			//Find the matching label entities
			for (EntityBase entity : content.getLabelEntities())
			{
				if (entity.getTemplateObjectId().equals(getLabelEntity().getTemplateObjectId()))
				{
					entitiesToRemove.add(entity);
				}
			}

			//Remove entities
			for (EntityBase entity : entitiesToRemove)
			{
				getRegion().removeLabelEntity(entity, labelNumber);
			}
		}
	}

	public EntityBase getLabelEntity()
	{
		return labelEntity;
	}

	public void setLabelEntity(EntityBase value)
	{
		labelEntity = value;
	}

	public Region getRegion()
	{
		return region;
	}

	public UUID getZoneId()
	{
		return zoneId;
	}

	public Integer getLastLineOfOriginalText()
	{
		return lastLineOfOriginalText;
	}

	public int getLabelNumber()
	{
		return labelNumber;
	}

	public void setLabelNumber(int value)
	{
		labelNumber = value;
	}

	public LabelRange getLabelRange()
	{
		return labelRange;
	}

	public void setLabelRange(LabelRange value)
	{
		labelRange = value;
	}

	public void addEntityToRegion()
	{
		//Remove pre-existing template entities
		if (getLabelEntity().isTemplate())
		{
			if (getLabelRange() == null)
			{
				removeExistingTemplateEntity(getLabelNumber());
			}
			else
			{
				for (int label : getLabelRange().getLabels())
				{
					removeExistingTemplateEntity(label);
				}
			}
		}

		//Add the entity
		if (getLabelRange() == null)
		{
			if (getZoneId() != null)
			{
				getRegion().addLabelEntity(getLabelEntity(), getLabelNumber(), getZoneId());
			}
			else
			{
				getRegion().addLabelEntity(getLabelEntity(), getLabelNumber());
			}

			if (getZoneId() != null && getLastLineOfOriginalText() != null)
			{
				// The zone is looked up after the add, by the stored zone id, in the content of
				// the restored label.
				ZoneContainerEntity zone = getRegion().getLabelContents().find(getLabelNumber()).getLabelEntities().findZoneContainer(getZoneId());
				zone.setWiremark(true);
				zone.setLastOriginalLineNumber(getLastLineOfOriginalText());
			}
		}
		else
		{
			if (getZoneId() != null)
			{
				getRegion().addLabelEntity(getLabelEntity(), new ArrayList<Integer>(getLabelRange().getLabels()), getZoneId());

			}
			else
			{
				getRegion().addLabelEntity(getLabelEntity(), new ArrayList<Integer>(getLabelRange().getLabels()));
			}
			if (getZoneId() != null && getLastLineOfOriginalText() != null)
			{
				// Each label in the range gets the same wiremark and last original line number.
				for (int i : getLabelRange().getLabels())
				{
					ZoneContainerEntity zone = getRegion().getLabelContents().find(i).getLabelEntities().findZoneContainer(getZoneId());
					zone.setWiremark(true);
					zone.setLastOriginalLineNumber(getLastLineOfOriginalText());
				}
			}
		}
	}

	public void removeEntityFromRegion()
	{
		if (getLabelRange() == null)
		{
			if (getZoneId() != null)
			{
				getRegion().removeLabelEntity(getLabelEntity(), getLabelNumber(), getZoneId());
			}
			else
			{
				getRegion().removeLabelEntity(getLabelEntity(), getLabelNumber());
			}
		}
		else
		{
			if (getZoneId() != null)
			{
				getRegion().removeLabelEntity(getLabelEntity(), new ArrayList<Integer>(getLabelRange().getLabels()), getZoneId());
			}
			else
			{
				getRegion().removeLabelEntity(getLabelEntity(), new ArrayList<Integer>(getLabelRange().getLabels()));
			}
		}
	}

	/**
	 * Matches by equality with the single label number or by membership in the range. For example,
	 * a range holding labels 2, 3 and 4 contains 3 but not 5.
	 */
	public boolean containsLabelNumber(int labelNumber)
	{
		if (getLabelRange() == null)
		{
			return getLabelNumber() == labelNumber;
		}
		else
		{
			return getLabelRange().getLabels().contains(labelNumber);
		}
	}
}
