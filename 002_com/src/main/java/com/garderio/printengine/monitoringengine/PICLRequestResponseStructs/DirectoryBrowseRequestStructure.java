/*
 * Carries the folder location for a directory-browse request, read and written by Jackson under
 * the JSON key "Location".
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DirectoryBrowseRequestStructure
{
    @JsonProperty("Location")
    public String location;

    public DirectoryBrowseRequestStructure()
    {
    }

    public DirectoryBrowseRequestStructure(String location)
    {
        this.location = location;
    }
}
