/*
 * Holds one property from a reply, filled from JSON by Jackson, and helps match it against a
 * PICLProperty. The GUID field holds a group part and a name part separated by a colon, and the
 * two splitting helpers pull these apart. Status arrives as free text, and the three constants
 * give the values spelled out here.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.garderio.printengine.monitoringengine.PICLProperty;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyGetResponse {
    @JsonProperty("Component")
    private String component;

    @JsonProperty("ComponentString")
    private String componentString;

    @JsonProperty("GUID")
    private String guid;

    @JsonProperty("GroupString")
    private String groupString;

    @JsonProperty("NameString")
    private String nameString;

    @JsonProperty("Value")
    private String value;

    @JsonProperty("Status")
    private String status;

    /**
     * Status is a plain string, not an enum, so any comparison against these constants with equals
     * must match exactly, spaces included.
     */
    public static final String Successful = "Successful";
    public static final String PropertyNotFound = "Property Not Found";
    public static final String PropertyNoLongerAvailable = "Property No Longer Available";

    //Helper Methods

    public boolean EqualTo(PICLProperty property)
    {
        // Matches case-insensitively on the component id and on the whole GUID, so group and name
        // must both agree. The argument must not be null. A null component or GUID on this side
        // yields false.
        return property.getComponentId().equalsIgnoreCase(this.getComponent()) && property.getGroupAndPropertyIdentifier().equalsIgnoreCase(this.getGuid());
    }

    public String GetPropertyGroupId()
    {
        // Takes the text before the first colon: "G1:N1" gives "G1". A GUID with no colon comes
        // back whole, and an empty GUID gives "".
        String groupId = guid.split(":")[0];
        if(groupId == null)
        {
            groupId = "";
        }
        return groupId;
    }

    public String GetPropertyNameId()
    {
        // Takes the second colon-separated piece: "G1:N1" and "G1:N1:X" both give "N1". "G1" and
        // "G1:" give "", because split drops trailing empty pieces.
        String[] split = guid.split(":");
        if(split != null && split.length >= 2)
        {
            return split[1];
        }
        return "";
    }

    // JSON Properties
    @JsonProperty("Component")
    public String getComponent() {
        return component;
    }

    @JsonProperty("Component")
    public void setComponent(String value) {
        this.component = value;
    }

    @JsonProperty("ComponentString")
    public String getComponentString() {
        return componentString;
    }

    @JsonProperty("ComponentString")
    public void setComponentString(String value) {
        this.componentString = value;
    }

    @JsonProperty("GUID")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("GUID")
    public void setGuid(String value) {
        this.guid = value;
    }

    @JsonProperty("GroupString")
    public String getGroupString() {
        return groupString;
    }

    @JsonProperty("GroupString")
    public void setGroupString(String value) {
        this.groupString = value;
    }

    @JsonProperty("NameString")
    public String getNameString() {
        return nameString;
    }

    @JsonProperty("NameString")
    public void setNameString(String value) {
        this.nameString = value;
    }

    @JsonProperty("Value")
    public String getValue() {
        return value;
    }

    @JsonProperty("Value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("Status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("Status")
    public void setStatus(String value) {
        this.status = value;
    }
}
