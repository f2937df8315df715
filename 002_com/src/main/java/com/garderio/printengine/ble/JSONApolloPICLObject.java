/*
 * Wraps JSON text in a binary packet and unwraps it again. The packet holds an identifier from
 * offset 0, a 4-byte little-endian length of the JSON bytes at offset 16, and the UTF-8 JSON from
 * offset 20. Unpacking ignores the length field and deserializes every byte after offset 20.
 */
package com.garderio.printengine.ble;

import com.garderio.printengine.common.JsonDataContractBase;
import com.garderio.printengine.monitoringengine.constants.CompactPacketIdentifierGUID;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class JSONApolloPICLObject extends JsonDataContractBase<JSONApolloPICLObject>
{
    protected List<CompactPropertyGetResponse> propertyGetResponses;

    private static byte[] BuildJsonPiclPacket(byte[] jsonData)
    {
        // There is a 20-byte header before the JSON. For example, the JSON "{}" gives a 22-byte
        // packet whose length field is 02 00 00 00.
        byte[] result = new byte[20 + jsonData.length];

        byte[] jsonSizeProperty = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(jsonData.length).array();

        // The identifier must fit in the first 16 bytes, because any longer identifier would be
        // overwritten by the length written at offset 16.
        System.arraycopy(CompactPacketIdentifierGUID.JSONIdentifierUuid, 0, result,0, CompactPacketIdentifierGUID.JSONIdentifierUuid.length);        // load the JSON Identifier GUID
        System.arraycopy(jsonSizeProperty, 0, result, 16, jsonSizeProperty.length);                                                                 // load the property length
        System.arraycopy(jsonData, 0, result, 20, jsonData.length);                                                                          // copy over the json

        return result;
    }

    public static byte[] buildJsonPiclPacket(String jsonData)
    {
        // The length counts UTF-8 bytes, not characters, so a two-byte character such as é adds 2
        // to the size.
        return BuildJsonPiclPacket(jsonData.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the JSON from offset 20 on, past the identifier and length that BuildJsonPiclPacket
     * puts in front of it.
     */
    public static JSONApolloPICLObject unpackJsonPiclPacket(byte[] packet)
    {
        // A packet shorter than 20 bytes makes copyOfRange throw, because the start index would
        // exceed the end.
        return deserializeFromJson(Arrays.copyOfRange(packet, 20, packet.length), true);
    }

    public List<CompactPropertyGetResponse> getPropertyGetResponses() {
        return propertyGetResponses;
    }

    public void setPropertyGetResponses(List<CompactPropertyGetResponse> propertyGetResponses) {
        this.propertyGetResponses = propertyGetResponses;
    }

    /**
     * A plain holder for one property reply as three strings; its fields are package-private and
     * have no getters.
     */
    public static class CompactPropertyGetResponse
    {
        String id;
        String value;
        String status;

        public CompactPropertyGetResponse(String id, String value, String status)
        {
            this.id = id;
            this.value = value;
            this.status = status;
        }
    }
}
