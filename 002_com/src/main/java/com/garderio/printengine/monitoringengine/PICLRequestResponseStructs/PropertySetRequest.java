/*
 * Describes one write of a value to a property, addressed by component and GUID, which Jackson
 * serializes under the Component, GUID and Value keys.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PropertySetRequest {
    /**
     * The only constructor takes all three parts, and the setters can replace them later.
     */
    public PropertySetRequest(String component, String guid, String value) {
        this.Component = component;
        this.GUID = guid;
        this.Value = value;
    }

    @JsonProperty("Component")
    public String getComponent() {
        return this.Component;
    }

    @JsonProperty("Component")
    public void setComponent(String component) {
        this.Component = component;
    }

    @JsonProperty("Component")
    public String Component;

    @JsonProperty("GUID")
    public String getGUID() {
        return this.GUID;
    }

    @JsonProperty("GUID")
    public void setGUID(String guid) {
        this.GUID = guid;
    }

    @JsonProperty("GUID")
    public String GUID;

    @JsonProperty("Value")
    public String getValue() {
        return this.Value;
    }

    @JsonProperty("Value")
    public void setValue(String value) {
        this.Value = value;
    }

    /**
     * Has no annotation of its own; the annotated getter and setter bind it to the Value key.
     */
    public String Value;
}
