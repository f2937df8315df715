/*
 * Delete reply that pairs the file name with a service result string, under the JSON keys
 * "FileName" and "ServiceResult".
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileDeleteResponseStructure
{
    @JsonProperty("FileName")
    public String fileName;

    @JsonProperty("ServiceResult")
    public String serviceResult;
}
