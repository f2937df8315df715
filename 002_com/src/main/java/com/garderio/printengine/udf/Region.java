/*
 * Holds one region of a label design: a master list of entities, per-label content lists that
 * place those entities on numbered labels, and the page layout used to map label positions. The
 * add overloads turn a single number, a range, a stepped range or a direction-mapped range into a
 * list of label numbers, register the entity once in the master list, then put it on each label's
 * content or into a zone container on that label, raising the last printable label number as they
 * go. The remove overloads undo this per label and then prune empty contents. Several accessors
 * and the plain add paths lock on one private monitor, and serialization covers only the id, type
 * id, size and colors.
 */
package com.garderio.printengine.udf;

import android.graphics.Color;
import android.text.TextUtils;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.udf.dataproviders.ISubWizardInfo;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Region implements IUdfSerializable, Cloneable {

	/**
	 * Master list of the entities used anywhere in the region; label contents point at these same
	 * instances, which is why clone() has to remap them.
	 */
	private EntityCollection labelEntities = new EntityCollection();
	private PageProperties m_pageProperties = new PageProperties();
	private LabelPartInfo m_labelPartInfo = new LabelPartInfo();
	/**
	 * Per-label contents, plus the last printable label number that the add paths raise.
	 */
	private LabelContentCollection m_labelContents = new LabelContentCollection();
	/**
	 * Defaults of 6 high by 4 wide hold until a setter or deserialize replaces them.
	 */
	private double height = 6;
	private double width = 4;
	private Color backColor = Colors.WHITE;
	private Color foreColor = Colors.BLACK;
	private boolean HasMirrorLinkedEntities;
	private boolean HasRotatedEnds;
	/**
	 * A clone keeps this id, because super.clone copies it and clone() does not assign a new one.
	 */
	private UUID id = UUID.randomUUID();
	/**
	 * Fixed type identifier that serialize writes and deserialize reads back.
	 */
	private UUID typeId = UUID.fromString("EECE477F-33F4-4017-9BFF-B51FD0957518");
	/**
	 * Monitor for the synchronized sections; a clone shares this same object, because the shallow
	 * copy from super.clone copies the reference.
	 */
	private final Object m_lockObj = new Object();
	private Region side2RegionReference;
	private boolean generateEmptyLabelContents = true;
	private Design ownerDesign;
	private ISubWizardInfo subWizardInfo = null;

	public Design getOwnerDesign() {
		synchronized (m_lockObj) {
			return ownerDesign;
		}
	}

	/**
	 * Passes the design on to the master entity collection as well, so the region and its
	 * collection report the same owner.
	 */
	public void setOwnerDesign(Design value) {
		synchronized (m_lockObj) {
			ownerDesign = value;
			labelEntities.setOwnerDesign(value);
		}
	}

	public EntityCollection getLabelEntities() {
		return labelEntities;
	}

	public PageProperties getPageProperties() {
		return m_pageProperties;
	}

	public LabelPartInfo getLabelPartInfo() {
		return m_labelPartInfo;
	}

	public void setLabelPartInfo(LabelPartInfo value) {
		m_labelPartInfo = value;
	}

	public LabelContentCollection getLabelContents() {
		return m_labelContents;
	}

	public UUID getTypeId() {
		return typeId;
	}

	public void setHeight(double value) {
		synchronized (m_lockObj) {
			height = value;
		}
	}

	public double getHeight() {
		synchronized (m_lockObj) {
			return height;
		}
	}

	public void setWidth(double value) {
		synchronized (m_lockObj) {
			width = value;
		}
	}

	public double getWidth() {
		synchronized (m_lockObj) {
			return width;
		}
	}

	public void setBackColor(Color value) {
		synchronized (m_lockObj) {
			backColor = value;
		}
	}

	public Color getBackColor() {
		synchronized (m_lockObj) {
			return backColor;
		}
	}

	public void setForeColor(Color value) {
		synchronized (m_lockObj) {
			foreColor = value;
		}
	}

	public Color getForeColor() {
		synchronized (m_lockObj) {
			return foreColor;
		}
	}

	public void setSubWizardInfo(ISubWizardInfo value) {
		synchronized (m_lockObj) {
			subWizardInfo = value;
		}
	}

	public ISubWizardInfo getSubWizardInfo() {
		synchronized (m_lockObj) {
			return subWizardInfo;
		}
	}

	public void setSide2RegionReference(Region value) {
		side2RegionReference = value;
	}

	public Region getSide2RegionReference() {
		return side2RegionReference;
	}

	/**
	 * Sorts both the master list and every label's content by z-order while holding the lock, so
	 * neither is reordered halfway through.
	 */
	public void sortByZOrder() {
		synchronized (m_lockObj) {
			labelEntities.sortByZOrder();
			m_labelContents.sortByZOrder();
		}
	}

	public void refreshZOrder() {
		synchronized (m_lockObj) {
			labelEntities.refreshZOrder();
		}
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}

	/**
	 * Returns true at the first label whose entities report cut entities, and false when no label
	 * has any, including when there are no contents at all.
	 */
	public boolean containsCutEntities() {
		synchronized (m_lockObj) {
			for (LabelContent lc : m_labelContents) {
				if (lc.getLabelEntities().containsCutEntities()) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean getGenerateEmptyLabelContents() {
		return generateEmptyLabelContents;
	}

	public void setGenerateEmptyLabelContents(boolean value) {
		generateEmptyLabelContents = value;
	}

	public boolean getHasMirrorLinkedEntities() {
		return HasMirrorLinkedEntities;
	}

	public void setHasMirrorLinkedEntities(boolean value) {
		HasMirrorLinkedEntities = value;
	}

	public boolean getHasRotatedEnds() {
		return HasRotatedEnds;
	}

	public void setHasRotatedEnds(boolean value) {
		HasRotatedEnds = value;
	}

	/**
	 * Forwards postLoad to each entity in the master list only, without taking the lock.
	 */
	public void postLoad() {
		for (EntityBase obj : labelEntities) {
			obj.postLoad();
		}
	}

	public void addLabelEntity(EntityBase labelEntity, int labelNbr) {
		synchronized (m_lockObj) {
			List<Integer> labelNbrs = new ArrayList<Integer>();
			labelNbrs.add(labelNbr);
			addLabelEntity(labelEntity, labelNbrs);
		}
	}

	public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr) {
		synchronized (m_lockObj) {
			addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, 1);
		}
	}

	/**
	 * Validation runs before the lock is taken; for example start 3, end 10 and step 3 give labels
	 * [3, 6, 9], and start equal to end gives one label.
	 */
	public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels) {
		if (startLabelNbr > endLabelNbr) {
			throw new IllegalArgumentException("endLabelNumber must be greater than or equal to startLabelNumber");
		}
		if (everyNLabels <= 0) {
			throw new IllegalArgumentException("everyNLabels must be greater than 0");
		}
		synchronized (m_lockObj) {
			List<Integer> labelNbrs = new ArrayList<Integer>();
			for (int i = startLabelNbr; i <= endLabelNbr; i += everyNLabels) {
				labelNbrs.add(i);
			}
			addLabelEntity(labelEntity, labelNbrs);
		}
	}

	/**
	 * The id lookup adds the entity to the master list only once, so placing it on more labels
	 * later does not duplicate it; the parent region is set on every call.
	 */
	public void addLabelEntity(EntityBase labelEntity, List<Integer> labelNbrs) {
		synchronized (m_lockObj) {
			if (labelNbrs == null || labelEntity == null) {
				throw new IllegalArgumentException();
			}
			if (labelEntities.findLabelEntity(labelEntity.getId()) == null) {
				labelEntities.add(labelEntity);
			}
			labelEntity.setParentRegion(this);
			addLabelContent(labelEntity, labelNbrs);
		}
	}

	public void addLabelEntity(
			EntityBase labelEntity,
			int startLabelNbr,
			int endLabelNbr,
			int everyNLabels,
			LabelProcessingDirection direction) {
		addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, everyNLabels, direction, 1);
	}

	/**
	 * Starting from start, each label number is stepped through and mapped to where it falls on
	 * the page for the given direction and column count.
	 */
	public void addLabelEntity(
			EntityBase labelEntity,
			int startLabelNbr,
			int endLabelNbr,
			int everyNLabels,
			LabelProcessingDirection direction,
			int labelsAcross) {
		synchronized (m_lockObj) {
			if (everyNLabels <= 0) {
				throw new IllegalArgumentException();
			}

			// With step 1, horizontal order and no special column count, label numbers need no
			// mapping, so the plain range overload does the work.
			if (everyNLabels == 1
					&& (labelsAcross <= 1 || labelsAcross == m_pageProperties.getVerticalQty())
					&& direction == LabelProcessingDirection.HORIZONTAL) {
				addLabelEntity(labelEntity, startLabelNbr, endLabelNbr);
				return;
			}

			if (getLabelEntities().findLabelEntity(labelEntity.getId()) == null) {
				getLabelEntities().add(labelEntity);
			}
			labelEntity.setParentRegion(this);

			// Each mapped number is added on its own through the single-number addLabelContent;
			// this path does not check that start is at most end, so an inverted range adds
			// nothing to any label.
			for (int nbr = startLabelNbr; nbr <= endLabelNbr; nbr += everyNLabels) {
				addLabelContent(labelEntity, LabelLocation.getNormalizedLabelNumber(this, direction, nbr, labelsAcross, startLabelNbr));
			}
		}
	}

	/**
	 * Relies on prepareLabelContent to return the content for labelNbr so it can be filled; the
	 * entity is added to that label only if no entity with the same id is already there.
	 */
	private void addLabelContent(EntityBase labelEntity, List<Integer> labelNbrs) {
		if (labelEntity == null) {
			throw new IllegalArgumentException("labelEntity");
		}
		for (Integer labelNbr : labelNbrs) {
			LabelContent labelContent = m_labelContents.prepareLabelContent(labelNbr);
			if (labelContent.getLabelEntities().findLabelEntity(labelEntity.getId()) == null) {
				labelContent.getLabelEntities().add(labelEntity);
			}

			// Last Printable Label Number Change - Start
			if ((labelNbr > getLabelContents().getLastPrintableLabelNumber())) {
				boolean markAsPrintable = !labelEntity.isTemplate();
				if (!markAsPrintable && labelEntity instanceof RichTextEntity) {
					RichTextEntity richTextEntity = (RichTextEntity) labelEntity;
					markAsPrintable = !TextUtils.isEmpty(richTextEntity.getValue().getText());
				}

				if (markAsPrintable) {
					getLabelContents().setLastPrintableLabelNumber(labelNbr);
				}
			}
			// Last Printable Label Number Change - End
		}
	}

	/**
	 * A null zone falls back to the plain path; otherwise the entity gets this region as parent
	 * but is not put into the master list itself, since it goes into the zone container on each
	 * label.
	 */
	public void addLabelEntity(EntityBase labelEntity, List<Integer> labelNbrs, UUID zoneId) {
		if (labelNbrs == null || labelEntity == null) {
			throw new IllegalArgumentException();
		}

		if (zoneId == null) {
			addLabelEntity(labelEntity, labelNbrs);
		} else {
			labelEntity.setParentRegion(this);
			addLabelContent(labelEntity, labelNbrs, zoneId);
		}
	}

	public void addLabelEntity(EntityBase labelEntity, int labelNbr, UUID zoneId) {
		addLabelEntity(labelEntity, Arrays.asList(labelNbr), zoneId);
	}

	public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, UUID zoneId) {
		addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, 1, zoneId);
	}

	/**
	 * Expands the range exactly as the non-zone overload does, then passes the list on with the
	 * zone.
	 */
	public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels, UUID zoneId) {
		if (startLabelNbr > endLabelNbr) {
			throw new IllegalArgumentException("endlabelnumber must be greater than startlabelnbr");
		}
		if (everyNLabels <= 0) {
			throw new IllegalArgumentException("everyNLabels must be greater than 0");
		}

		List<Integer> labelNbrs = new ArrayList<>();
		for (int i = startLabelNbr; i <= endLabelNbr; i += everyNLabels) {
			labelNbrs.add(i);
		}

		addLabelEntity(labelEntity, labelNbrs, zoneId);
	}

	public void addLabelEntity(
			EntityBase labelEntity,
			int startLabelNbr,
			int endLabelNbr,
			int everyNLabels,
			LabelProcessingDirection direction,
			UUID zoneId) {
		addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, everyNLabels, direction, 1, zoneId);
	}

	/**
	 * The condition is the inverse of the fast-path test in the non-zone overload: only stepped,
	 * multi-column or non-horizontal placements need mapped label numbers.
	 */
	public void addLabelEntity(
			EntityBase labelEntity,
			int startLabelNbr,
			int endLabelNbr,
			int everyNLabels,
			LabelProcessingDirection direction,
			int labelsAcross,
			UUID zoneId) {
		if (everyNLabels <= 0) {
			throw new IllegalArgumentException();
		}

		if (everyNLabels > 1 || (labelsAcross > 1 && labelsAcross != m_pageProperties.getVerticalQty())
				|| direction != LabelProcessingDirection.HORIZONTAL) {
			List<Integer> labelNbrs = new ArrayList<>();
			for (int nbr = startLabelNbr; nbr <= endLabelNbr; nbr += everyNLabels) {
				labelNbrs.add(LabelLocation.getNormalizedLabelNumber(
						this, direction, nbr, labelsAcross, startLabelNbr));
			}
			addLabelContent(labelEntity, labelNbrs, zoneId);
		} else {
			addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, zoneId);
		}
	}

	/**
	 * Looks up or creates the zone container for each label, so the entity always has a container
	 * to go into even on a label with no content yet.
	 */
	private void addLabelContent(EntityBase labelEntity, List<Integer> labelNbrs, UUID zoneId) {
		if (labelEntity == null || labelNbrs == null) {
			throw new IllegalArgumentException();
		}
		for (int labelNbr : labelNbrs) {
			ZoneContainerEntity zoneContainer = getZoneContainer(zoneId, labelNbr, true);
			zoneContainer.addLabelEntity(labelEntity);

			// Last Printable Label Number Change - Start
			if (labelNbr > m_labelContents.getLastPrintableLabelNumber()) {
				boolean markAsPrintable = !labelEntity.isTemplate();
				if (!markAsPrintable && labelEntity instanceof RichTextEntity) {
					RichTextEntity richTextEntity = (RichTextEntity) labelEntity;
					markAsPrintable = !TextUtils.isEmpty(richTextEntity.getValue().getText())
							|| richTextEntity.isDataBound();
				}
				if (!markAsPrintable && labelEntity instanceof BarcodeEntity) {
					BarcodeEntity barcodeEntity = (BarcodeEntity) labelEntity;
					markAsPrintable = barcodeEntity.isDataBound();
				}
				if (markAsPrintable) {
					m_labelContents.setLastPrintableLabelNumber(labelNbr);
				}
			}
			// Last Printable Label Number Change - End
		}
	}

	/**
	 * Places the entity on a label without adding it to the master list or setting its parent
	 * region, so the caller must have registered it already.
	 */
	public void addLabelContent(EntityBase labelEntity, int labelNbr) {
		if (labelEntity == null) {
			throw new IllegalArgumentException("labelEntity");
		}
		List<Integer> labelNbrs = new ArrayList<Integer>();
		labelNbrs.add(labelNbr);
		addLabelContent(labelEntity, labelNbrs);
	}

	public void addLabelContent(EntityBase labelEntity, int startLabelNbr, int endLabelNbr) {
		addLabelContent(labelEntity, startLabelNbr, endLabelNbr, 1);
	}

	/**
	 * For example, start 2, end 8 and step 2 place the entity on labels [2, 4, 6, 8].
	 */
	public void addLabelContent(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels) {
		if (startLabelNbr > endLabelNbr) {
			throw new IllegalArgumentException("endLabelNumber must be greater than or equal to startLabelNumber");
		}
		if (everyNLabels <= 0) {
			throw new IllegalArgumentException("everyNLabels must be greater than 0");
		}
		List<Integer> labelNbrs = new ArrayList<Integer>();
		for (int i = startLabelNbr; i <= endLabelNbr; i += everyNLabels) {
			labelNbrs.add(i);
		}
		addLabelContent(labelEntity, labelNbrs);
	}

	/**
	 * Matches by reference (==) among each label's non-container entities, so an equal but
	 * distinct instance is not counted.
	 */
	public int getLabelEntityLabelCount(EntityBase labelEntity) {
		int labelCount = 0;
		for (LabelContent content : m_labelContents) {
			for (EntityBase entity : content.getLabelEntities().getNonContainerEntities()) {
				if (entity == labelEntity) {
					labelCount += 1;
				}
			}
		}
		return labelCount;
	}

	/**
	 * Stops as soon as the entity is found on a second label, so it does not scan the rest of the
	 * contents.
	 */
	public boolean isLabelEntityLinked(EntityBase labelEntity) {
		int labelEntityCount = 0;
		for (LabelContent content : m_labelContents) {
			if (content.getLabelEntities().getNonContainerEntities().contains(labelEntity)) {
				labelEntityCount += 1;
			}
			if (labelEntityCount > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The fast path is taken for step 1 in horizontal order, whatever labelsAcross is; any other
	 * call maps each label number through its position on the page before removing it.
	 */
	public void removeLabelEntity(
			EntityBase labelEntity,
			int startLabelNbr,
			int endLabelNbr,
			int everyNLabels,
			LabelProcessingDirection direction,
			int labelsAcross) {
		if (everyNLabels == 1 && direction == LabelProcessingDirection.HORIZONTAL) {
			removeLabelEntity(labelEntity, startLabelNbr, endLabelNbr, everyNLabels);
			return;
		}
		// Page size defaults to the layout's labels per page and vertical count; a labelsAcross
		// above 1 replaces the column count and makes a page horizontal quantity times
		// labelsAcross.
		int qtyOnAPage = m_pageProperties.getLabelsPerPage();
		int across = m_pageProperties.getVerticalQty();
		if (labelsAcross > 1) {
			across = labelsAcross;
			qtyOnAPage = m_pageProperties.getHorizontalQty() * labelsAcross;
		}

		// loop through all matching oldLabelNumbers
		for (int oldNbr = startLabelNbr; oldNbr <= endLabelNbr; oldNbr += everyNLabels) {

			int labelNbr = oldNbr;
			if (direction != LabelProcessingDirection.HORIZONTAL) {
				// For example, with 10 labels a page and oldNbr 23, the offset is 20: position 3
				// on that page is mapped to a label number for the direction, and 20 is added
				// back.
				int pageMultipleOffset = (oldNbr / qtyOnAPage) * qtyOnAPage;
				LabelPosition position = new LabelPosition();
				LabelLocation.getLabelLocation(position, oldNbr % qtyOnAPage,
						m_pageProperties.getHorizontalQty(), across, direction);
				labelNbr = LabelLocation.getLabelNbr(position,
						m_pageProperties.getHorizontalQty(), across,
						direction) + pageMultipleOffset;
			}
			removeLabelEntity(labelEntity, labelNbr);
		}
	}

	/**
	 * Removes from each listed label, then prunes the contents left empty; the entity stays in the
	 * master list even if no label uses it any more.
	 */
	public void removeLabelEntity(EntityBase labelEntity, List<Integer> labelNbrs) {
		if (labelNbrs == null || labelEntity == null) {
			throw new IllegalArgumentException();
		}
		for (Integer labelNbr : labelNbrs) {
			m_labelContents.removeLabelEntity(labelEntity, labelNbr);
		}
		m_labelContents.removeEmptyContent(false);
	}

	public void removeLabelEntity(EntityBase labelEntity, int labelNbr) {
		List<Integer> labelNbrs = new ArrayList<Integer>();
		labelNbrs.add(labelNbr);
		removeLabelEntity(labelEntity, labelNbrs);
	}

	public void removeLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels) {
		if (startLabelNbr > endLabelNbr) {
			throw new IllegalArgumentException("endLabelNumber must be greater than or equal to startLabelNumber");
		}
		if (everyNLabels <= 0) {
			throw new IllegalArgumentException("everyNLabels must be greater than 0");
		}
		List<Integer> labelNbrs = new ArrayList<Integer>();
		for (int i = startLabelNbr; i <= endLabelNbr; i += everyNLabels) {
			labelNbrs.add(i);
		}
		removeLabelEntity(labelEntity, labelNbrs);
	}

	/**
	 * Takes the entity off every label and always drops it from the master list; the return value
	 * is only what the content collection reports.
	 */
	public boolean removeLabelEntity(EntityBase labelEntity) {
		boolean wasLabelEntityRemoved = m_labelContents.removeLabelEntity(labelEntity);
		labelEntities.remove(labelEntity);
		m_labelContents.removeEmptyContent(false);
		return wasLabelEntityRemoved;
	}

	/**
	 * Uses removeEmptyContents rather than removeEmptyContent(false), the same pruning call that
	 * the other zone remove paths make.
	 */
	public boolean removeLabelEntity(EntityBase labelEntity, UUID zoneId) {
		boolean wasLabelEntityRemoved = m_labelContents.removeLabelEntity(labelEntity, zoneId);
		m_labelContents.removeEmptyContents();
		return wasLabelEntityRemoved;
	}

	/**
	 * A null zone sends the call to the plain single-label removal instead of the zone path.
	 */
	public void removeLabelEntity(EntityBase labelEntity, int labelNbr, UUID zoneId) {
		if (zoneId != null) {
			removeLabelEntity(labelEntity, Arrays.asList(labelNbr), zoneId);
		} else {
			removeLabelEntity(labelEntity, labelNbr);
		}
	}

	/**
	 * The |= keeps the result true once any label reports a removal; zoneId must be non-null here.
	 */
	public boolean removeLabelEntity(EntityBase labelEntity, List<Integer> labelNbrs, UUID zoneId) {
		boolean wasLabelEntityRemoved = false;
		if (labelNbrs == null || labelEntity == null || zoneId == null) {
			throw new IllegalArgumentException();
		}
		for (int labelNbr : labelNbrs) {
			wasLabelEntityRemoved |= m_labelContents.removeLabelEntity(labelEntity, labelNbr, zoneId);
		}
		m_labelContents.removeEmptyContents();
		return wasLabelEntityRemoved;
	}

	public void removeLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels, UUID zoneId) {
		if (startLabelNbr > endLabelNbr) {
			throw new IllegalArgumentException("endLabelNumber must be >= startLabelNumber");
		}

		if (everyNLabels <= 0) {
			throw new IllegalArgumentException("everyNLabels must be greater than 0");
		}

		List<Integer> labelNbrs = new ArrayList<>();
		for (int oldNbr = startLabelNbr; oldNbr <= endLabelNbr; oldNbr += everyNLabels) {
			labelNbrs.add(oldNbr);
		}

		removeLabelEntity(labelEntity, labelNbrs, zoneId);
	}

	public void insertLabel(int labelNbr) {
		m_labelContents.insertLabel(labelNbr);
	}

	/**
	 * After the label is deleted, a removed entity is dropped from the master list only if no
	 * remaining label still uses it, then empty contents are pruned.
	 */
	public RemovedContent deleteLabel(int labelNbr) {
		RemovedContent removedContent = m_labelContents.deleteLabel(labelNbr);
		for (RemovedEntity removedEntity : removedContent.getLabelEntities()) {
			if (!m_labelContents.isLabelEntityUsed(removedEntity)) {
				labelEntities.remove(removedEntity);
			}
		}
		m_labelContents.removeEmptyContent(false);
		return removedContent;
	}

	/**
	 * find must return a content for labelNbr, or the loop below throws NullPointerException; the
	 * now empty content itself is not pruned here.
	 */
	public void deleteLabelEntitiesOnLabel(int labelNbr) {
		List<EntityBase> removedLabelEntities = new ArrayList<EntityBase>();
		List<EntityBase> retainedLabelEntities = new ArrayList<EntityBase>();
		LabelContent content = m_labelContents.find(labelNbr);
		// The entities are copied first because the loop below removes from this same collection,
		// which would break iteration over it.
		for (EntityBase entity : content.getLabelEntities()) {
			retainedLabelEntities.add(entity);
		}
		for (EntityBase retainedEntity : retainedLabelEntities) {
			content.getLabelEntities().remove(retainedEntity);
			boolean usedElsewhere = false;
			// The check covers every label, including this one, which no longer holds the entity,
			// so only entities that are left nowhere are dropped from the master list.
			for (LabelContent other : m_labelContents) {
				usedElsewhere |= other.getLabelEntities().contains(retainedEntity);
			}
			if (!usedElsewhere) {
				removedLabelEntities.add(retainedEntity);
			}
		}
		for (EntityBase removedEntity : removedLabelEntities) {
			labelEntities.remove(removedEntity);
		}
	}

	/**
	 * Both bounds are inclusive, and only rich text entities in the master list are considered.
	 */
	public List<EntityBase> getLabelObjectTextWithLineNumbers(int minLineNumber, int maxLineNumber) {
		List<EntityBase> objs = new ArrayList<EntityBase>();
		for (EntityBase temp : labelEntities) {
			if (temp instanceof RichTextEntity) {
				RichTextEntity obj = (RichTextEntity) temp;
				if (obj.getLineNumber() >= minLineNumber && obj.getLineNumber() <= maxLineNumber) {
					objs.add(obj);
				}
			}
		}
		return objs;
	}

	/**
	 * Only positions are scaled, not sizes; for example, a factor of 2 moves (1.5, 2) to (3, 4).
	 */
	public void scaleEntities(double scaleFactor) {
		for (EntityBase e : labelEntities) {
			e.setPosition(
					new Point(
							e.getPosition().getX() * scaleFactor,
							e.getPosition().getY() * scaleFactor));
		}
	}

	public void setIsTemplateFlagOnAllObjects() {
		for (EntityBase obj : labelEntities) {
			obj.setIsTemplate(true);
		}
	}

	/**
	 * Returns null when no container for the zone exists on the label and createIfNotExists is
	 * false; otherwise a new container is made and goes through addLabelEntity, so it also joins
	 * the master list and gets this region as parent.
	 */
	public ZoneContainerEntity getZoneContainer(UUID zoneId, int labelNbr, boolean createIfNotExists) {
		LabelContent labelContent = getLabelContents().find(labelNbr);
		ZoneContainerEntity zoneContainerEntity =
				(labelContent != null) ? labelContent.getLabelEntities().findZoneContainer(zoneId) : null;
		if (zoneContainerEntity == null && createIfNotExists) {
			if (labelContent == null) {
				getLabelContents().prepareLabelContent(labelNbr);
			}
			zoneContainerEntity = new ZoneContainerEntity();
			zoneContainerEntity.setZoneId(zoneId);
			addLabelEntity(zoneContainerEntity, labelNbr);
		}
		return zoneContainerEntity;
	}

	/**
	 * Searches only the master list; getZoneId().equals is called on each container, so a
	 * container with a null zone id throws.
	 */
	public List<ZoneContainerEntity> getZoneContainers(UUID zoneId) {
		List<ZoneContainerEntity> zoneContainerEntities = new ArrayList<>();
		List<ZoneContainerEntity> zoneContainers = labelEntities.getEntitiesOfClass(ZoneContainerEntity.class);
		for (ZoneContainerEntity zoneContainerEntity : zoneContainers) {
			if (zoneContainerEntity.getZoneId().equals(zoneId)) {
				zoneContainerEntities.add(zoneContainerEntity);
			}
		}
		return zoneContainerEntities;
	}

	/**
	 * Filters all entities returned by getAllEntities by equal scheme id; the overload below also
	 * requires an equal data column index.
	 */
	public List<EntityBase> getDataAllBoundEntities(UUID schemeId) {
		List<EntityBase> allEntities = getLabelEntities().getAllEntities();
		List<EntityBase> boundEntities = new ArrayList<>();
		for (EntityBase entity : allEntities) {
			if (entity instanceof IDataBoundEntity) {
				IDataBoundEntity boundEntity = (IDataBoundEntity)entity;
				if (boundEntity.getDataSchemeId().equals(schemeId)) {
					boundEntities.add(entity);
				}
			}
		}
		return boundEntities;
	}

	public List<EntityBase> getDataAllBoundEntities(UUID schemeId, int columnIndex) {
		List<EntityBase> allEntities = getLabelEntities().getAllEntities();
		List<EntityBase> boundEntities = new ArrayList<>();
		for (EntityBase entity : allEntities) {
			if (entity instanceof IDataBoundEntity) {
				IDataBoundEntity boundEntity = (IDataBoundEntity) entity;
				if (boundEntity.getDataSchemeId().equals(schemeId) &&
						boundEntity.getDataColumn() == columnIndex) {
					boundEntities.add(entity);
				}
			}
		}
		return boundEntities;
	}

	/**
	 * Each entity's label range and zone are recorded before any removal, so the returned records
	 * hold placements from before the unbind; the owner design must be set, or the final call
	 * throws NullPointerException.
	 */
	public List<DeletedEntity> removeBoundLabelEntities(UUID schemeId) {
		List<DeletedEntity> deletedEntities = new ArrayList<>();
		Design design = getOwnerDesign();

		List<EntityBase> boundEntities = getDataAllBoundEntities(schemeId);
		for (EntityBase entity : boundEntities) {
			LabelRange range = getLabelContents().findLabelEntity(entity);
			UUID zoneId = getLabelContents().findZoneIdByLabelEntity(entity);
			deletedEntities.add(
				new DeletedEntity(entity, this, range, zoneId, null));
		}

		for (DeletedEntity deletedEntity : deletedEntities) {
			if (deletedEntity.getLabelEntity() instanceof IDataBoundEntity) {
				IDataBoundEntity boundEntity = (IDataBoundEntity)deletedEntity.getLabelEntity();
				boundEntity.unbind();
				deletedEntity.removeEntityFromRegion();
			}
		}

		// Pruning runs only if something was removed, but the design is asked to drop the scheme
		// either way.
		if (deletedEntities.size() > 0) {
			getLabelContents().removeEmptyContents();
		}

		design.removeSchemeIfNotUsed(schemeId);

		return deletedEntities;
	}

	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
		id = reader.readUdfGuid();
		typeId = reader.readUdfGuid();
		height = reader.readUdfDouble();
		width = reader.readUdfDouble();
		backColor = reader.readPeTypesColor();
		foreColor = reader.readPeTypesColor();
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
		writer.writeUdfGuid(id);
		writer.writeUdfGuid(typeId);
		writer.writeUdfDouble(height);
		writer.writeUdfDouble(width);
		writer.writePeTypesColor(backColor);
		writer.writePeTypesColor(foreColor);
	}

	@Override
	public Region clone() {
		return clone(false);
	}

	/**
	 * super.clone makes a shallow copy, so each collection is then replaced by its own clone, and
	 * fields not replaced, such as the side-2 reference, label part info and lock, stay shared
	 * with the original.
	 */
	public Region clone(boolean forLocalization) {
		Region region;
		try {
			region = (Region) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		// This first call still sees the original's entity collection; the second call further
		// down runs after the collection is replaced, so the cloned collection also gets the
		// design.
		region.setOwnerDesign(getOwnerDesign());
		region.setBackColor(getBackColor());
		region.setForeColor(getForeColor());
		region.setHeight(getHeight());
		region.setWidth(getWidth());
		if (getLabelEntities() != null) {
			region.labelEntities = getLabelEntities().clone();
			for (EntityBase item : region.getLabelEntities()) {
				item.setParentRegion(region);
			}
		}
		if (getLabelContents() != null) {
			region.m_labelContents = getLabelContents().clone();
			// The cloned contents still point at the original entities until replaceLabelEntities
			// maps each of them to its clone in the new master list.
			region.getLabelContents().replaceLabelEntities(getLabelEntities(), region.getLabelEntities());
		}
		if (getPageProperties() != null) {
			region.m_pageProperties = getPageProperties().clone();
		}
		region.setOwnerDesign(getOwnerDesign());

		if (getSubWizardInfo() != null) {
			region.setSubWizardInfo(getSubWizardInfo());
		}

		return region;
	}
}
