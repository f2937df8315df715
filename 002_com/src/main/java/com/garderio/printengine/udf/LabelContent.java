package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Per-label settings (number, copies, row copies, optional length override) plus the label's
 * entities. Only the settings are written by serialize.
 */
public class LabelContent implements IUdfSerializable, Cloneable {
  private int labelNumber;
  private int labelCopies = 1;
  private int rowCopies = 1;

  /** Overridden label length, or null if not set. */
  private Integer overrideLabelLength = null;

  private EntityCollection labelEntityCollection;

 
  private final Object m_lockObj = new Object();

  private boolean hasVisual;

  public LabelContent() {
    // default label to first side
    init(0);
  }

  /**
   * Initializes a new instance of the LabelContent class.
   *
   * @param newLabelNumber New label number
   */
  public LabelContent(int newLabelNumber) {
    this.init(newLabelNumber);
  }

  /**
   * The constructors call this while labelEntityCollection is still null, so every instance starts
   * with a new ContentEntityCollection bound to this content.
   */
  private void init(int newLabelNumber) {
    setLabelNumber(newLabelNumber);
    EntityCollection newCollection = labelEntityCollection;
    Collection<EntityBase> existingEntities = new ArrayList<EntityBase>();
    if (null != newCollection) {
      newCollection.clear();
      existingEntities = newCollection;
    }
    labelEntityCollection = new ContentEntityCollection(this);
    for (EntityBase entity : existingEntities) {
      labelEntityCollection.add(entity);
    }
  }

  /**
   * Sets label number
   *
   * @param number New label number
   */
  public void setLabelNumber(int number) {
    labelNumber = number;
  }

  public int getLabelNumber() {
    return labelNumber;
  }

  /** Gets collection of the entities for the label content */
  public EntityCollection getLabelEntities() {
    return labelEntityCollection;
  }

  /**
   * Sets count of copies for the label content.
   *
   * @param labelCopies label copies
   */
  public void setLabelCopies(int labelCopies) {
    this.labelCopies = labelCopies;
  }
  /**
   * Gets count of copies for the label.
   *
   * @return count of copies
   */
  public int getLabelCopies() {
    return labelCopies;
  }
  /**
   * Sets count of row copies for the label content.
   *
   * @param rowCopies row copies
   */
  public void setRowCopies(int rowCopies) {
    this.rowCopies = rowCopies;
  }
  /**
   * Gets count of row copies for the label.
   *
   * @return count of row copies
   */
  public int getRowCopies() {
    return rowCopies;
  }

  /**
   * Gets override label length
   *
   * @return overrided label length
   */
  public Integer getOverrideLabelLength() {
    return overrideLabelLength;
  }

  /**
   * Sets override label length
   *
   * @param length override label length, or null to clear it
   */
  public void setOverrideLabelLength(Integer length) {
    overrideLabelLength = length;
  }

  /** Does this label have wire markers in it? */
  public boolean hasWiremark() {
    for (EntityBase labelEntity : labelEntityCollection) {
      if (labelEntity instanceof ZoneContainerEntity
          && ((ZoneContainerEntity) labelEntity).isWiremark()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets a value indicating whether this instance is in line mode.
   *
   * @value <c>true</c> if this instance is in line mode; otherwise, <c>false</c>.
   */
  public boolean isLineMode() {
    return (getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class).size() > 0);
  }

  /** Gets a value indicating whether this instance is empty. */
  public boolean isEmpty() {
    boolean empty = true;
    // loop through all entities in this layout and return to see if all entities equal their
    // default value. If so, then the label is empty.
    EntityCollection collection = getLabelEntities();
    for (EntityBase entity : collection) {
      if (!entity.isTemplateEntityWithDefaultValue()) {
        empty = false;
        break;
      }
    }
    return empty;
  }

  /**
   * Refreshing first makes zOrder values 1..n. Example with 1, 2, 3, dropping the entity at 3: the
   * others become 2 and 3, and the target becomes 0.
   */
  public void dropEntityToBack(EntityBase entity) {
    // make sure entity is part of this label layout
    if (entity != null
        && getLabelEntities().getNonContainerEntities().stream()
            .anyMatch((p) -> p.getId() == entity.getId())) {
      // refresh the zOrder property - lets future processing be very easy
      getLabelEntities().refreshZOrder();

      // remove target entity from collection
      getLabelEntities().remove(entity);

      // increment the zOrder property of all entities below the target
      for (EntityBase entityItem : getLabelEntities()) {
        // Only entities that were below the target shift up by one. Those above keep their values.
        if (entityItem.getzOrder() < entity.getzOrder()) {
          entityItem.setzOrder(entityItem.getzOrder() + 1);
        }
      }

      // set the targets zOrder number to be the lowest of the group
      entity.setzOrder(0F);

      // place the entity at the bottom of the stack
      getLabelEntities().add(0, entity);
    }
  }

  /**
   * Needs more than one entity, since a lone entity is already on top. The refresh normalises
   * zOrder to 1..n before the move.
   */
  public void pullEntityToFront(EntityBase entity) {
    // make sure the entity is part of this label layout
    if (entity != null
        && getLabelEntities().size() > 1
        && getLabelEntities()
            .stream()
            .anyMatch(
                (p) ->
                    p.getId()
                        == entity
                            .getId())) {
        // refresh the zOrder property - lets future processing be very easy
        getLabelEntities().refreshZOrder();

        // remove target entity from collection
        getLabelEntities().remove(entity);

        // place the entity to be moved on the top of the stack
        getLabelEntities().add(entity);
    }
  }

  @Override
  public void deserialize(UdfBinaryReader input, UdfSerializationContext context)
      throws IOException {
    // The read order must mirror serialize: copies, number, row copies, then the override flag and
    // value.
    labelCopies = input.readUdfInt();
    labelNumber = input.readUdfInt();
    // Older schemas carry no row copies, so the current value, 1 by default, is kept.
    if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_25) {
      rowCopies = input.readUdfInt();
    }
    // Reset first so an older schema without the field cannot keep a value from a previous read.
    overrideLabelLength = null;
    if (context.getUdfSchemaVersion() >= 39) {
      boolean hasOverrideLabelLength = input.readUdfBoolean();
      if (hasOverrideLabelLength) setOverrideLabelLength(input.readUdfInt());
    }
  }

  @Override
  public void serialize(UdfBinaryWriter output, UdfSerializationContext context)
      throws IOException {
    output.writeUdfInt(labelCopies);
    output.writeUdfInt(labelNumber);
    output.writeUdfInt(rowCopies);
    // Every field is always written in the schema-39 layout that deserialize reads. The flag tells
    // the reader whether an int follows.
    boolean hasOverrideWidth = overrideLabelLength != null;
    output.writeUdfBoolean(hasOverrideWidth);
    if (hasOverrideWidth) {
      output.writeUdfInt(overrideLabelLength);
    }
  }

  @Override
  public LabelContent clone() {
    LabelContent newContent = null;
    newContent = new LabelContent(labelNumber);
    // Shallow copy: the new content shares the same entity instances as this one.
    newContent.labelEntityCollection = new ContentEntityCollection(newContent);
    for (EntityBase labelEntity : getLabelEntities()) {
      newContent.getLabelEntities().add(labelEntity);
    }

    newContent.setLabelCopies(getLabelCopies());
    newContent.setRowCopies(getRowCopies());
    newContent.setOverrideLabelLength(getOverrideLabelLength());
    return newContent;
  }

  public LabelContent DeepClone() {
    return DeepClone(false);
  }

  /**
   * Each entity is cloned. An entity whose clone throws has its message printed and is left out of
   * the copy.
   */
  public LabelContent DeepClone(boolean keepOriginalIds) {
    LabelContent newContent = null;
    newContent = new LabelContent(labelNumber);
    for (EntityBase labelEntity : labelEntityCollection) {
      try {
        EntityBase newEntity = labelEntity.clone();
        // Without this flag, the clone keeps whatever id the entity's clone() assigned.
        if (keepOriginalIds) {
          newEntity.setId(labelEntity.getId());
        }
        newContent.getLabelEntities().add(newEntity);
      } catch (Exception err) {
        System.out.println(err.getMessage());
      }
    }

    newContent.setLabelCopies(labelCopies);
    newContent.setRowCopies(rowCopies);
    newContent.setOverrideLabelLength(overrideLabelLength);
    return newContent;
  }
}
