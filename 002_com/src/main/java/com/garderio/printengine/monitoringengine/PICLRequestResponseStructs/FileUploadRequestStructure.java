/*
 * Upload request that names the file and says whether to lock it. Built with the empty
 * constructor, as Jackson does when reading JSON, lockFile stays false unless the input sets it.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileUploadRequestStructure
{
    @JsonProperty("FileName")
    public String fileName;
    @JsonProperty("LockFile")
    public boolean lockFile;

    public FileUploadRequestStructure()
    {
    }

    public FileUploadRequestStructure(String fileName, boolean lockFile)
    {
        this.fileName = fileName;
        this.lockFile = lockFile;
    }
}
