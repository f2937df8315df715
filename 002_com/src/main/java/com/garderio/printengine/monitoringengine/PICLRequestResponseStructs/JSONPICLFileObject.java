/*
 * Wraps upload, directory-browse and delete messages, each as a request or a reply, in one JSON
 * object and frames that object for sending. exportDataFileTransfer serializes the object and puts
 * a packet identifier and a little-endian length before the JSON. unpackJsonFileTransferPacket
 * builds an object back from bytes through the base class helper. Callers fill only the sections
 * they need through the setters. Sections left null are left out of the output, and unknown keys
 * in incoming JSON are ignored.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.garderio.printengine.common.JsonDataContractBase;
import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONPICLFileObject extends JsonDataContractBase<JSONPICLFileObject>
{
    public JSONPICLFileObject()
    {
        super(JSONPICLFileObject.class);
    }

    /**
     * Each section is written only when it is non-null, so a message with only an upload request
     * set serializes as {"FileUploadRequest":{...}}.
     */
    @JsonProperty("FileUploadRequest")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private FileUploadRequestStructure FileUploadRequest;

    @JsonProperty("FileUploadResponse")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private FileUploadResponseStructure FileUploadResponse;

    @JsonProperty("DirectoryBrowseRequest")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private DirectoryBrowseRequestStructure DirectoryBrowseRequest;

    @JsonProperty("DirectoryBrowseResponse")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private DirectoryBrowseResponseStructure DirectoryBrowseResponse;

    @JsonProperty("FileDeleteRequest")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private FileDeleteRequestStructure FileDeleteRequest;

    @JsonProperty("FileDeleteResponse")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private FileDeleteResponseStructure FileDeleteResponse;

    /**
     * Builds a new object from the given bytes through the base class helper, which is given this
     * class as the type to bind.
     */
    public static JSONPICLFileObject unpackJsonFileTransferPacket(byte[] jsonByteArray)
    {
        JSONPICLFileObject dataObject = null;

        dataObject = deserializeFromJson(jsonByteArray, true, JSONPICLFileObject.class);
        return dataObject;
    }

    public byte[] exportDataFileTransfer()
    {
        byte[] jsonBytes = serializeToJson(this);
        // A null result from serializeToJson still gives a packet: the payload length is 0, so the
        // buffer is 20 bytes of header and no JSON.
        if (jsonBytes == null) jsonBytes = new byte[] {};
        ByteBuffer buffer;

        System.out.println("CLEAN JSON: " + new String(jsonBytes, StandardCharsets.UTF_8));
        // The 20 header bytes hold the identifier and the 4-byte length, so the identifier must
        // fit in 16 bytes, or put throws BufferOverflowException. For example, 100 bytes of JSON
        // give a 120-byte packet.
        buffer = ByteBuffer.allocate(20 + jsonBytes.length);
        // The byte order affects only the length written by putInt, so 100 is stored as the bytes
        // 64 00 00 00. Byte arrays are copied unchanged in either order.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(PacketIdentiferGUID.JSONFileTransferGUID);
        buffer.putInt(jsonBytes.length);
        buffer.put(jsonBytes);

        return buffer.array();
    }

    /**
     * The getters and setters give direct access to each section. Setting a section to null
     * removes it from the exported JSON.
     */
    public FileUploadRequestStructure getFileUploadRequest()
    {
        return FileUploadRequest;
    }

    public void setFileUploadRequest(FileUploadRequestStructure fileUploadRequest)
    {
        FileUploadRequest = fileUploadRequest;
    }

    public FileUploadResponseStructure getFileUploadResponse()
    {
        return FileUploadResponse;
    }

    public void setFileUploadResponse(FileUploadResponseStructure fileUploadResponse)
    {
        FileUploadResponse = fileUploadResponse;
    }

    public DirectoryBrowseRequestStructure getDirectoryBrowseRequest()
    {
        return DirectoryBrowseRequest;
    }

    public void setDirectoryBrowseRequest(DirectoryBrowseRequestStructure directoryBrowseRequest)
    {
        DirectoryBrowseRequest = directoryBrowseRequest;
    }

    public DirectoryBrowseResponseStructure getDirectoryBrowseResponse()
    {
        return DirectoryBrowseResponse;
    }

    public void setDirectoryBrowseResponse(DirectoryBrowseResponseStructure directoryBrowseResponse)
    {
        DirectoryBrowseResponse = directoryBrowseResponse;
    }

    public FileDeleteRequestStructure getFileDeleteRequest()
    {
        return FileDeleteRequest;
    }

    public void setFileDeleteRequest(FileDeleteRequestStructure fileDeleteRequest)
    {
        FileDeleteRequest = fileDeleteRequest;
    }

    public FileDeleteResponseStructure getFileDeleteResponse()
    {
        return FileDeleteResponse;
    }

    public void setFileDeleteResponse(FileDeleteResponseStructure fileDeleteResponse)
    {
        FileDeleteResponse = fileDeleteResponse;
    }
}
