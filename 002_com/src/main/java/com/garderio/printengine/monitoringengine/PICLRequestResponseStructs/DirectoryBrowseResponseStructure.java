/*
 * Holds a directory-browse reply, mapped by Jackson to JSON keys of the same names: the location
 * browsed, the file names listed there and a result string.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class DirectoryBrowseResponseStructure
{

    @JsonProperty("Location")
    public String Location;

    @JsonProperty("DirectoryFiles")
    public ArrayList<String> DirectoryFiles;

    @JsonProperty("ServiceResult")
    public String ServiceResult;
}
