/*
 * Names the file that a delete request targets, under the JSON key "FileName". The empty
 * constructor lets Jackson create the object when reading JSON.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileDeleteRequestStructure
{
    @JsonProperty("FileName")
    public String fileName;

    public FileDeleteRequestStructure()
    {
    }

    public FileDeleteRequestStructure(String fileName)
    {
        this.fileName = fileName;
    }
}
