/*
 * Describes one device property by logical name, component id, group id and property id, plus a
 * flag for bidirectional properties. It maps to and from JSON through Jackson using the
 * capitalised keys in the annotations, and ignores unknown keys. Values are set only by the
 * constructors or by Jackson through the private setters, so other classes can read but not change
 * them.
 */
package com.garderio.printengine.monitoringengine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PICLProperty
{
  @JsonProperty("PropertyName")
  private String propertyName;

  @JsonProperty("ComponentId")
  private String componentId;

  @JsonProperty("GroupId")
  private String groupId;

  @JsonProperty("PropertyId")
  private String propertyId;

  @JsonProperty("IsBidiProperty")
  private boolean isBidiProperty;

  /**
   * The Boolean argument is unboxed for the setter, so passing null throws NullPointerException.
   */
  public PICLProperty(String logicalName, String componentId, String groupId, String propertyId, Boolean isBidiProperty) {
    this.setPropertyName(logicalName);
    this.setComponentId(componentId);
    this.setGroupId(groupId);
    this.setPropertyId(propertyId);
    this.setIsBidiProperty(isBidiProperty);
  }

  /**
   * Gives Jackson an empty instance to fill through the annotated setters.
   */
  public PICLProperty() {}

  /**
   * Marks the property as not bidirectional.
   */
  public PICLProperty(String logicalName, String componentId, String groupId, String propertyId) {
    this(logicalName, componentId, groupId, propertyId, false);
  }

  @JsonProperty("PropertyName")
  private void setPropertyName(String logicalName) {
    this.propertyName = logicalName;
  }

  @JsonProperty("ComponentId")
  private void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  @JsonProperty("GroupId")
  private void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  @JsonProperty("PropertyId")
  private void setPropertyId(String propertyId) {
    this.propertyId = propertyId;
  }

  @JsonProperty("IsBidiProperty")
  private void setIsBidiProperty(boolean isBidiProperty) {
    this.isBidiProperty = isBidiProperty;
  }

  @JsonProperty("PropertyName")
  public String getPropertyName() {
    return this.propertyName;
  }

  @JsonProperty("ComponentId")
  public String getComponentId() {
    return this.componentId;
  }

  @JsonProperty("GroupId")
  public String getGroupId() {
    return this.groupId;
  }

  @JsonProperty("PropertyId")
  public String getPropertyId() {
    return this.propertyId;
  }

  @JsonProperty("IsBidiProperty")
  public boolean getIsBidiProperty() {
    return this.isBidiProperty;
  }

   /**
    * Joins the two ids with a colon, e.g. group "G1" and property "P7" give "G1:P7"; a null id
    * appears as "null".
    */
   public String getGroupAndPropertyIdentifier()
  {
    var groupId = getGroupId();
    var propertyId = getPropertyId();
    return groupId + ':' + propertyId;
  }
}
