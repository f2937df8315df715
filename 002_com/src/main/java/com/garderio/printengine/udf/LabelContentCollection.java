/*
 * Stores one LabelContent per label number in a sorted map and exposes it through list methods
 * whose int index is a label number rather than a position. insertLabel and deleteLabel shift the
 * keys and stored numbers of every later label up or down by one. Both also adjust
 * lastPrintableLabelNumber, which removeEmptyContent and removeEmptyContents recompute from
 * scratch. The entity lookups, removals and z-order moves search every label's entity collection
 * for an entity's id or instance. deleteLabel also gathers data scheme ids and asks the owning
 * Design to drop any that are no longer used.
 */
package com.garderio.printengine.udf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

public class LabelContentCollection extends ArrayList<LabelContent> implements Cloneable {

    /**
     * The real storage, kept in ascending label-number order so that value iteration and lastKey
     * follow label order; the overridden list methods read and write this map.
     */
    private SortedMap<Integer, LabelContent> labelContentList;
    /**
     * Highest label number treated as printable; getPrintableLabelQty adds one to it, and the
     * recompute methods reset it to 0 when no label qualifies.
     */
    private int lastPrintableLabelNumber = 0;
    /**
     * When true, removeEmptyContent removes nothing, and in removeEmptyContents any label holding
     * a zone container counts as printable.
     */
    private boolean preserveTrailingContent = false;
    private boolean isReadOnly;
    /**
     * Taken only by CreateLabelContent; the other methods touch the map without it.
     */
    private Object m_lockObject = new Object();

    public LabelContentCollection() {
        labelContentList = new TreeMap<>();
    }

    /**
     * True as soon as one non-container entity is selectable and is not a template entity that
     * still holds its template's value.
     */
    private static boolean containsPrintableEntities(LabelContent labelContent) {
        for (EntityBase entity : labelContent.getLabelEntities().getNonContainerEntities()) {
            if (entity.canSelect() && !isTemplateEntityWithDefaultValue(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a non-template entity, for a design without template regions and when no
     * template entity has the entity's template object id. Otherwise barcodes and rich text
     * compare their values and other types use isVisuallyEquivalent.
     */
    private static boolean isTemplateEntityWithDefaultValue(EntityBase entity) {
        if (!entity.isTemplate()) {
            return false;
        }

        Design design = entity.getParentRegion().getOwnerDesign();
        if (design.getTemplateRegions().size() == 0) {
            return false;
        }

        // The template region is chosen by the position of the entity's region in
        // design.getRegions(); for example, an entity in the region at index 1 is compared against
        // template region 1.
        Region templateRegion = design.getTemplateRegions().get(design.getRegions().indexOf(entity.getParentRegion()));

        EntityBase templateObject = null;
        for (EntityBase templateEntity : templateRegion.getLabelEntities().getNonContainerEntities()) {
            if (templateEntity.getId().equals(entity.getTemplateObjectId())) {
                templateObject = templateEntity;
                break;
            }
        }

        if (templateObject == null) {
            return false;
        }

        // The entity is cast to the template object's type, so both are expected to be of the same
        // class.
        if (templateObject instanceof BarcodeEntity) {
            return ((BarcodeEntity) templateObject).getValue().equals(((BarcodeEntity) entity).getValue());
        }

        if (templateObject instanceof RichTextEntity) {
            return ((RichTextEntity) templateObject).getValue().equals(((RichTextEntity) entity).getValue());
        }

        return templateObject.isVisuallyEquivalent(entity);
    }

    /**
     * True when the container is a wiremark, is rotated, is not top-aligned or
     * preserveTrailingContent is set; removeEmptyContents then counts the label as printable
     * without checking its other entities.
     */
    private boolean isNotChangedZoneContainer(ZoneContainerEntity containerWithWrappingEntity) {
        return containerWithWrappingEntity.isWiremark()
                || preserveTrailingContent
                || containerWithWrappingEntity.getRotation() != 0.0
                || containerWithWrappingEntity.getVerticalAlignment() != VerticalAlignment.Top;
    }

    public void setLastPrintableLabelNumber(int p_value) {
        lastPrintableLabelNumber = p_value;
    }

    public int getLastPrintableLabelNumber() {
        return lastPrintableLabelNumber;
    }

    /**
     * Find-or-create under m_lockObject; an existing content is returned unchanged, otherwise an
     * empty one is stored under p_label.
     */
    public LabelContent CreateLabelContent(int p_label) {
        synchronized (m_lockObject) {
            LabelContent result = find(p_label);
            if (result == null) {
                result = new LabelContent(p_label);
                labelContentList.put(p_label, result);
            }
            return result;
        }
    }

    public void setPreserveTrailingContent(boolean p_value) {
        preserveTrailingContent = p_value;
    }

    public boolean isPreserveTrailingContent() {
        return preserveTrailingContent;
    }

    public void setReadOnly(boolean p_value) {
        isReadOnly = p_value;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * Returns null when no content is stored under p_label.
     */
    public LabelContent find(int p_label) {
        LabelContent result = null;

        if (labelContentList.containsKey(p_label)) {
            result = labelContentList.get(p_label);
        }

        return result;
    }

    /**
     * Collects the number of each label whose collection finds an entity with the same id;
     * getLabelRange builds the same range.
     */
    public LabelRange findLabelEntity(EntityBase entity) {
        LabelRange labelRange = new LabelRange();
        for (LabelContent content : labelContentList.values()) {
            if (content.getLabelEntities().findLabelEntity(entity.getId()) != null) {
                labelRange.addLabel(content.getLabelNumber());
            }
        }

        return labelRange;
    }

    /**
     * Returns the matching contents in ascending label order, or an empty list.
     */
    public List<LabelContent> findLabelEntityContents(EntityBase p_entity) {
        List<LabelContent> foundLabelList = new ArrayList<>();
        for (LabelContent label : labelContentList.values()) {
            EntityBase entity = label.getLabelEntities().findLabelEntity(p_entity.getId());

            if (entity != null) {
                foundLabelList.add(label);
            }
        }
        return foundLabelList;

    }

    /**
     * Stops at the first label that still holds an entity with the removed entity's id.
     */
    public boolean isLabelEntityUsed(RemovedEntity removedEntity) {
        boolean result = false;
        for (LabelContent content : labelContentList.values()) {
            EntityBase foundEntity = content.getLabelEntities().findLabelEntity(removedEntity.getEntity().getId());
            if (foundEntity != null) {
                result = true;
                break;
            }
        }

        return result;
    }

    public LabelRange getLabelRange(EntityBase entity) {

        LabelRange labelRange = new LabelRange();
        for (LabelContent content : labelContentList.values()) {
            EntityBase foundEntity = content.getLabelEntities().findLabelEntity(entity.getId());

            if (foundEntity != null) {
                labelRange.addLabel(content.getLabelNumber());
            }
        }
        return labelRange;
    }

    /**
     * Derived from the highest label number rather than the map size, so gaps count: labels 0 and
     * 4 give 5, and an empty map gives 0.
     */
    public int getLabelQty() {
        int result = 0;

        if (!labelContentList.isEmpty()) {
            LabelContent lastLabel = labelContentList.get(labelContentList.lastKey());
            result = lastLabel.getLabelNumber() + 1;
        }

        return result;
    }

    public int getPrintableLabelQty() {
        return lastPrintableLabelNumber + 1;
    }

    /**
     * Same find-or-create as CreateLabelContent, but without the lock.
     */
    public LabelContent prepareLabelContent(int p_label) {
        LabelContent result;

        result = find(p_label);
        if (result == null) {
            result = new LabelContent(p_label);
            labelContentList.put(p_label, result);
        }

        return result;
    }

    /**
     * Opens a gap at p_label by moving each label at or above it up by one, then stores a new
     * empty content there.
     */
    public void insertLabel(int p_label) {
        ArrayList<Integer> affectedLabels = new ArrayList<>();

        for (Integer labelNumber : labelContentList.keySet()) {
            if (labelNumber >= p_label) {
                // Adding at index 0 while the keys ascend leaves the list in descending order, so
                // each label moves into a key already vacated. With labels 2 and 3 and p_label 2,
                // label 3 moves to 4 before label 2 moves to 3.
                affectedLabels.add(0, labelNumber);
            }
        }

        for (Integer labelNumber : affectedLabels) {
            LabelContent labelContent = labelContentList.get(labelNumber);
            labelContent.setLabelNumber(labelNumber + 1);
            labelContentList.remove(labelNumber);
            labelContentList.put(labelNumber + 1, labelContent);
        }

        // Inserting at the front shifts the last printable label only when some label has print entities;
        // any other insertion always shifts it.
        boolean isFirstLabel = (p_label == 0);
        // The size check runs before the new content is stored, so only existing (already shifted)
        // labels are inspected, and the break limits the increment to one.
        if ((isFirstLabel && labelContentList.size() > 0)) {
            for (LabelContent labelContent : labelContentList.values()) {
                if (labelContent.getLabelEntities().containsPrintEntities()) {
                    lastPrintableLabelNumber++;
                    break;
                }
            }
        }
        if (!isFirstLabel) {
            lastPrintableLabelNumber++;
        }

        // Stored last, so the empty new content is not part of the print-entity check above.
        labelContentList.put(p_label, new LabelContent(p_label));
    }

    /**
     * Removes p_label, records its entities as RemovedEntity items, drops data schemes that are no
     * longer used and moves later labels down by one.
     */
    public RemovedContent deleteLabel(int p_label) {
        LabelContent destroingLabel = null;
        RemovedContent result = new RemovedContent(p_label);
        ArrayList<LabelContent> affectedLabels = new ArrayList<>();
        ArrayList<UUID> removedSchemes = new ArrayList<>();

        Region region = null;
        boolean hasRegion = false;
        // The region, and through it the Design, comes from the first entity of the first label
        // that has any entities.
        for (LabelContent label : labelContentList.values()) {
            // Find region
            Iterator<EntityBase> labelEntities = label.getLabelEntities().iterator();
            if (labelEntities.hasNext()) {
                region = labelEntities.next().getParentRegion();
                hasRegion = true;
            }

            if (hasRegion) {
                break;
            }
        }

        if (labelContentList.containsKey(p_label)) {
            destroingLabel = labelContentList.get(p_label);
            labelContentList.remove(p_label);
            // Zone containers are recorded child by child together with the container id, while
            // other entities are recorded without one. Scheme ids are collected once each.
            for (Iterator<EntityBase> iterator = destroingLabel.getLabelEntities().iterator(); iterator.hasNext(); ) {
                EntityBase entity = iterator.next();
                if (entity.getTypeId().equals(EntityType.ZoneContainer)) {
                    ZoneContainerEntity container = (ZoneContainerEntity) entity;
                    EntityCollection containerEntities = container.getLabelEntities();
                    for (Iterator<EntityBase> iterator1 = containerEntities.iterator(); iterator1.hasNext(); ) {
                        EntityBase containerEntity = iterator1.next();

                        if (containerEntity.supportsDataBinding()) {
                            UUID schemeId = ((IDataBoundEntity) containerEntity).getDataSchemeId();
                            if (!removedSchemes.contains(schemeId))
                                removedSchemes.add(schemeId);
                        }

                        if (containerEntity instanceof RichTextEntity) {
                            RichTextEntity richTextEntity = (RichTextEntity) containerEntity;
                            // Rich text lines numbered above the container's last original line
                            // number are not recorded.
                            if (richTextEntity.getLineNumber() <= container.getLastOriginalLineNumber()) {
                                result.getLabelEntities().add(new RemovedEntity(richTextEntity, container.getId()));
                            }
                        } else {
                            result.getLabelEntities().add(new RemovedEntity(containerEntity, container.getId()));
                        }
                    }
                } else {
                    if (entity.supportsDataBinding()) {
                        UUID schemeId = ((IDataBoundEntity) entity).getDataSchemeId();
                        if (!removedSchemes.contains(schemeId))
                            removedSchemes.add(schemeId);
                    }
                    result.getLabelEntities().add(new RemovedEntity(entity, null));
                }
            }
        }

        // Find schemes from the following labels
        for (Integer labelNumber : labelContentList.keySet()) {
            if (labelNumber > p_label) {
                affectedLabels.add(labelContentList.get(labelNumber));
            }
        }

        for (LabelContent label : affectedLabels) {
            Iterator<EntityBase> labelEntities = label.getLabelEntities().iterator();
            while (labelEntities.hasNext()) {
                EntityBase entity = labelEntities.next();
                if (!entity.supportsDataBinding()) {
                    continue;
                }

                // Entities that the deleted label also holds are skipped, since the first pass
                // already handled their schemes.
                if (destroingLabel != null && destroingLabel.getLabelEntities().contains(entity)) {
                    continue;
                }

                UUID schemeId = ((IDataBoundEntity) entity).getDataSchemeId();

                if (removedSchemes.contains(schemeId)) {
                    continue;
                }

                removedSchemes.add(schemeId);
            }
        }

        // Remove unused schemes
        if (region != null) {
            Design currentDesign = region.getOwnerDesign();

            for (UUID schemeId : removedSchemes) {
                currentDesign.removeSchemeIfNotUsed(schemeId);
            }
        }

        ArrayList<Integer> shiftedLabels = new ArrayList<>();
        // Keys are copied first because the map is changed in the loop. Ascending order moves each
        // label into a key already vacated: deleting 2 from labels 2, 3 and 4 moves 3 to 2, then 4
        // to 3.
        for (Integer labelNumber : labelContentList.keySet()) {
            if (labelNumber > p_label) {
                shiftedLabels.add(labelNumber);
            }
        }

        for (Integer labelNumber : shiftedLabels) {
            LabelContent labelContent = labelContentList.get(labelNumber);
            labelContent.setLabelNumber(labelNumber - 1);
            labelContentList.remove(labelNumber);
            labelContentList.put(labelNumber - 1, labelContent);
        }

        // Deleting a label at or below the last printable one lowers it by one: with a last
        // printable of 5, deleting 5 gives 4, while deleting 6 leaves 5. Deleting 0 when it is 0
        // gives -1, so getPrintableLabelQty returns 0.
        if (p_label < (lastPrintableLabelNumber + 1)) {
            lastPrintableLabelNumber--;
        }

        return result;
    }

    /**
     * In each label holding an entity with the same id, the collection is first sorted by z-order
     * and then the found instance is moved to the last position.
     */
    public void pullToFront(EntityBase p_entity) {
        EntityBase foundEntity;
        for (LabelContent label : labelContentList.values()) {
            foundEntity = label.getLabelEntities().findLabelEntity(p_entity.getId());

            if (foundEntity != null) {
                label.getLabelEntities().sortByZOrder();
                label.getLabelEntities().remove(foundEntity);
                label.getLabelEntities().add(foundEntity);
            }
        }
    }

    /**
     * This per-label variant matches with contains on the given instance rather than by id, and
     * sorts the label even when the entity is absent.
     */
    public void pullToFront(EntityBase p_entity, int p_label) {
        LabelContent labelContent;

        if (!labelContentList.containsKey(p_label)) {
            return;
        }

        labelContent = labelContentList.get(p_label);
        labelContent.getLabelEntities().sortByZOrder();
        if (labelContent.getLabelEntities().contains(p_entity)) {
            labelContent.getLabelEntities().remove(p_entity);
            labelContent.getLabelEntities().add(p_entity);
        }
    }

    /**
     * Mirror of pullToFront: after sorting, the found instance is moved to index 0 in every label
     * that holds it.
     */
    public void dropToBack(EntityBase p_entity) {
        for (LabelContent label : labelContentList.values()) {
            EntityBase foundEntity = label.getLabelEntities().findLabelEntity(p_entity.getId());

            if (foundEntity != null) {
                label.getLabelEntities().sortByZOrder();
                label.getLabelEntities().remove(foundEntity);
                label.getLabelEntities().add(0, foundEntity);
            }
        }
    }

    public void dropToBack(EntityBase p_entity, int p_label) {
        LabelContent labelContent;

        if (!labelContentList.containsKey(p_label)) {
            return;
        }

        labelContent = labelContentList.get(p_label);
        labelContent.getLabelEntities().sortByZOrder();
        if (labelContent.getLabelEntities().contains(p_entity)) {
            labelContent.getLabelEntities().remove(p_entity);
            labelContent.getLabelEntities().add(0, p_entity);
        }
    }

    /**
     * Every label is visited, and the OR keeps true if the entity was removed from any of them.
     */
    public boolean removeLabelEntity(EntityBase p_entity) {
        boolean result = false;

        for (LabelContent content : labelContentList.values()) {
            result |= content.getLabelEntities().remove(p_entity);
        }

        return result;
    }

    public boolean removeLabelEntity(EntityBase p_entity, int p_label) {
        boolean result = false;

        if (labelContentList.containsKey(p_label)) {
            result = labelContentList.get(p_label).getLabelEntities().remove(p_entity);
        }

        return result;
    }

    /**
     * Only the zone container with p_zoneId inside label p_label is searched; false when the label
     * or the zone is missing.
     */
    public boolean removeLabelEntity(EntityBase p_entity, int p_label, UUID p_zoneId) {
        boolean result = false;

        if (labelContentList.containsKey(p_label)) {
            ZoneContainerEntity zoneEntity;
            zoneEntity = labelContentList.get(p_label).getLabelEntities().findZoneContainer(p_zoneId);
            if (zoneEntity != null) {
                result = zoneEntity.removeLabelEntity(p_entity);
            }
        }

        return result;
    }

    /**
     * Removes from the matching zone in every label, but only where that zone finds the entity's
     * id.
     */
    public boolean removeLabelEntity(EntityBase p_entity, UUID p_zoneId) {
        boolean result = false;

        ZoneContainerEntity zoneEntity;
        for (LabelContent content : labelContentList.values()) {
            zoneEntity = content.getLabelEntities().findZoneContainer(p_zoneId);
            if (zoneEntity != null) {
                if (zoneEntity.getLabelEntities().findLabelEntity(p_entity.getId()) != null) {
                    result |= zoneEntity.removeLabelEntity(p_entity);
                }
            }
        }

        return result;
    }

    /**
     * The first pass marks labels that are empty or hold only read-only template objects. Because
     * iteration ascends, the last non-empty label at or below lastPrintableLabelNumber becomes
     * lastPrintableContent.
     */
    public boolean removeEmptyContent(boolean p_emptyContentHasNoSettings) {
        ArrayList<LabelContent> removedLabelList = new ArrayList<>();

        LabelContent lastPrintableContent = null;
        for (LabelContent labelContent : this) {
            if ((labelContent.getLabelEntities().size() == 0) || labelContent.getLabelEntities().containsOnlyReadOnlyTemplateObjects()) {
                removedLabelList.add(labelContent);
            } else {
                if (labelContent.getLabelNumber() <= lastPrintableLabelNumber) {
                    lastPrintableContent = labelContent;
                }
            }
        }

        boolean contentRemoved = false;
        // The loop runs over the separate list, so removing from the map here does not disturb it.
        // Removed labels are not renumbered, so gaps remain.
        for (LabelContent label : removedLabelList) {
            if (!label.hasWiremark()) {
                if (!preserveTrailingContent) {
                    // Because && binds tighter than ||, an entity-less label is always removed. A
                    // label holding only read-only templates is removed only when
                    // p_emptyContentHasNoSettings is set and the label lies beyond the last
                    // printable content, for example label 3 when that content is label 1.
                    if (
                            label.getLabelEntities().size() == 0 ||
                                    p_emptyContentHasNoSettings && label.getLabelEntities().containsOnlyReadOnlyTemplateObjects() &&
                                            (
                                                    lastPrintableContent == null ||
                                                            (label.getLabelNumber() > lastPrintableContent.getLabelNumber())
                                            )
                    ) {
                        remove(label);
                        contentRemoved = true;
                    }
                }
            }
        }

        // The new value is the kept printable label, not the old number, so a last printable of 5
        // whose labels above 2 are all empty becomes 2.
        if (lastPrintableContent == null) {
            lastPrintableLabelNumber = 0;
        } else {
            lastPrintableLabelNumber = lastPrintableContent.getLabelNumber();
        }

        return contentRemoved;
    }

    /**
     * The first loop removes labels with no entities from tmpList until it reaches one that has
     * entities. The second pass recomputes the last printable label. Only the first loop sets the
     * return value.
     */
    public boolean removeEmptyContents() {
        boolean result = false;

        ArrayList<LabelContent> tmpList = new ArrayList<>(this);
        Collections.reverse(tmpList);

        LabelContent label;
        for (Iterator<LabelContent> iterator = tmpList.iterator(); iterator.hasNext(); ) {
            label = iterator.next();
            if (label.getLabelEntities().size() > 0) break;
            remove(label);
            result = true;
        }

        boolean emptyLabelContent;
        ArrayList<Integer> lastPrintableContent = new ArrayList<>();
        for (Iterator<LabelContent> iterator = this.iterator(); iterator.hasNext(); ) {
            label = iterator.next();
            emptyLabelContent = true;

            // A single container that meets isNotChangedZoneContainer marks the label printable;
            // otherwise the label is printable only if containsPrintableEntities finds an entity.
            for (ZoneContainerEntity entity : label.getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class)) {

                if (!isNotChangedZoneContainer(entity)) {
                    continue;
                }
                emptyLabelContent = false;
                break;
            }

            if (emptyLabelContent) {
                emptyLabelContent = !containsPrintableEntities(label);
            }

            if (!emptyLabelContent) {
                lastPrintableContent.add(label.getLabelNumber());
            }
        }

        // Sorting and then reversing puts the highest printable number at index 0; an empty list
        // resets the value to 0.
        Collections.sort(lastPrintableContent);
        Collections.reverse(lastPrintableContent);

        if (lastPrintableContent.size() == 0) {
            lastPrintableLabelNumber = 0;
        } else {
            lastPrintableLabelNumber = lastPrintableContent.get(0);
        }

        return result;
    }

    public void sortByZOrder() {
        for (LabelContent label : this) {
            label.getLabelEntities().sortByZOrder();
        }
    }

    public void refreshZOrder() {
        for (LabelContent label : this) {
            label.getLabelEntities().refreshZOrder();
        }
    }

    /**
     * Also true when there are no labels at all.
     */
    public boolean isAllContentEmpty() {
        for (LabelContent label : this) {
            if (label.getLabelEntities().size() > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the zone id of the first zone, in ascending label order, that finds the entity's id,
     * or null.
     */
    public UUID findZoneIdByLabelEntity(EntityBase p_entity) {
        UUID result = null;

        for (LabelContent label : labelContentList.values()) {
            for (ZoneContainerEntity zone : label.getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class)) {
                if (zone.getLabelEntities().findLabelEntity(p_entity.getId()) != null) {
                    return zone.getZoneId();
                }
            }
        }

        return result;
    }

    /**
     * Keyed by the content's own label number, and a second content for an existing number throws
     * UnsupportedOperationException instead of returning false.
     */
    @Override
    public boolean add(LabelContent content) {
        if (!labelContentList.containsKey(content.getLabelNumber())) {
            labelContentList.put(content.getLabelNumber(), content);
            return true;
        }

        throw new UnsupportedOperationException();
    }

    /**
     * Also resets the last printable label, so getPrintableLabelQty returns 1 afterwards.
     */
    @Override
    public void clear() {
        labelContentList.clear();
        setLastPrintableLabelNumber(0);
    }

    /**
     * The index is a label number used as a map key, so a missing label returns null instead of
     * throwing.
     */
    @Override
    public LabelContent get(int index) {
        return labelContentList.get(index);
    }

    /**
     * Replaces whatever is stored under index and returns it, or null; the element's own label
     * number is neither read nor changed.
     */
    @Override
    public LabelContent set(int index, LabelContent element) {
        return labelContentList.put(index, element);
    }

    /**
     * Unlike add(LabelContent), this overwrites an existing entry silently and keys on index
     * rather than on the element's number.
     */
    @Override
    public void add(int index, LabelContent element) {
        labelContentList.put(index, element);
    }

    /**
     * Removes by label number and returns the removed content or null; later labels keep their
     * numbers.
     */
    @Override
    public LabelContent remove(int index) {
        LabelContent result;
        result = labelContentList.get(index);
        labelContentList.remove(index, result);
        return result;
    }

    @Override
    public int indexOf(@Nullable Object o) {
        return 0;
    }

    @Override
    public int lastIndexOf(@Nullable Object o) {
        return 0;
    }

    @NonNull
    @Override
    public ListIterator<LabelContent> listIterator() {
        return null;
    }

    @NonNull
    @Override
    public ListIterator<LabelContent> listIterator(int index) {
        return null;
    }

    @NonNull
    @Override
    public List<LabelContent> subList(int fromIndex, int toIndex) {
        return null;
    }

    /**
     * Identity check: a different LabelContent object with the same label number gives false.
     */
    @Override
    public boolean contains(Object o) {
        if (!(o instanceof LabelContent)) {
            return false;
        }
        LabelContent c = (LabelContent) o;
        if (labelContentList.containsKey(c.getLabelNumber())) {
            return labelContentList.get(c.getLabelNumber()) == o;
        }
        return false;
    }

    /**
     * Removes only when the exact instance is stored under its own label number.
     */
    @Override
    public boolean remove(Object o) {
        if (!(o instanceof LabelContent)) {
            return false;
        }
        LabelContent c = (LabelContent) o;
        if (labelContentList.containsKey(c.getLabelNumber()) && labelContentList.get(c.getLabelNumber()) == o) {
            return labelContentList.remove(c.getLabelNumber()) != null;
        }

        return false;
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        return false;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends LabelContent> c) {
        return false;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends LabelContent> c) {
        return false;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        return false;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        return false;
    }

    /**
     * Iterates the map's values in ascending label number; the for-each loops over this class use
     * this iterator.
     */
    @NonNull
    @Override
    public Iterator<LabelContent> iterator() {
        return labelContentList.values().iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return new Object[0];
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] a) {
        return null;
    }

    @Override
    public int size() {
        return labelContentList.size();
    }

    @Override
    public boolean isEmpty() {
        return labelContentList.isEmpty();
    }

    /**
     * Each entity is replaced by the entry at the same position in bindedEntities as it has in
     * originalEntities, so every label entity is expected to appear in originalEntities. The
     * replacements are gathered first because the label's collection is cleared before they are
     * added back in the same order.
     */
    public void replaceLabelEntities(EntityCollection originalEntities, EntityCollection bindedEntities) {
        ArrayList<EntityBase> clonedLabelEntities = new ArrayList<>();

        for (LabelContent content : labelContentList.values()) {
            clonedLabelEntities.clear();
            for (EntityBase entity : content.getLabelEntities()) {
                clonedLabelEntities.add(bindedEntities.get(originalEntities.indexOf(entity)));
            }

            content.getLabelEntities().clear();
            for (EntityBase entity : clonedLabelEntities) {
                content.getLabelEntities().add(entity);
            }
        }
    }

    @Override
    public LabelContentCollection clone() {
        // super.clone copies the fields, including isReadOnly and the same lock object. A fresh
        // map of cloned contents is then built so that the copy's labels are independent of this
        // collection's labels.
        LabelContentCollection result = (LabelContentCollection) super.clone();

        result.setLastPrintableLabelNumber(this.getLastPrintableLabelNumber());
        result.setPreserveTrailingContent(this.isPreserveTrailingContent());
        result.labelContentList = new TreeMap<>();
        for (Map.Entry<Integer, LabelContent> entry : labelContentList.entrySet()) {
            result.labelContentList.put(entry.getKey(), entry.getValue().clone());
        }

        return result;
    }
}
