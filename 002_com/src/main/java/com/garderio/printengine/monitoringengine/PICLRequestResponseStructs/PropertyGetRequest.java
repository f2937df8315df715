package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One property read or subscription: the component id and the "group:property" GUID, the same
 * pair a PropertyGetResponse carries back.
 */
public class PropertyGetRequest {
    public PropertyGetRequest(String component, String guid) {
        this.Component = component;
        this.GUID = guid;
    }

    @JsonProperty("Component")
    public String Component;

    @JsonProperty("GUID")
    public String GUID;

    @JsonProperty("Component")
    public String getComponent() {
        return this.Component;
    }

    @JsonProperty("GUID")
    public String getGUID() {
        return this.GUID;
    }
}
