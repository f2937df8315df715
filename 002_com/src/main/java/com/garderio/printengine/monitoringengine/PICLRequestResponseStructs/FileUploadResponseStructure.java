/*
 * Upload reply giving the stored file's name, size, hash and hash type, its lock flag and a
 * service result string, each under the JSON key of the same name.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileUploadResponseStructure
{
    @JsonProperty("FileName")
    public String fileName;

    @JsonProperty("FileSize")
    public long fileSize;   //signed long

    @JsonProperty("HashType")
    public String hashType;

    @JsonProperty("Hash")
    public String hash;

    @JsonProperty("LockFile")
    public boolean lockFile;

    @JsonProperty("ServiceResult")
    public String serviceResult;
}
