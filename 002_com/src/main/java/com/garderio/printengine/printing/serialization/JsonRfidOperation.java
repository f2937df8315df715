/*
 * Holds one RFID operation in the shape Jackson writes to JSON, with PascalCase keys emitted in
 * the fixed order of the property list. fromRfidOperation copies an API RfidOperation into this
 * form, turning its command and location into strings and a missing password into zero. Because of
 * the class-level NON_DEFAULT rule, fields that still match a default-constructed instance are
 * left out of the output, so nulls and a zero password never appear.
 */
package com.garderio.printengine.printing.serialization;

import com.garderio.api.rfid.RfidOperation;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
        "Command",
        "Location",
        "Data",
        "Value",
        "Compression",
        "Password",
        "Offset",
        "NumberOfBlocks"
})

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class JsonRfidOperation {

    @JsonProperty("Command")
    private String         command;
    @JsonProperty("Location")
    private String         location;
    @JsonProperty("Data")
    private String         data;
    @JsonProperty("Value")
    private Integer        value;
    @JsonProperty("Compression")
    private String         compression;
    // Primitive so it can never be null; zero is the default and is therefore omitted from the
    // JSON.
    @JsonProperty("Password")
    private long           password;
    @JsonProperty("Offset")
    private Integer        offset;
    @JsonProperty("NumberOfBlocks")
    private Integer        numberOfBlocks;

    public JsonRfidOperation() {
        this.password = 0;
    }

    // Parameter order differs from field order: value comes last, after numberOfBlocks.
    public JsonRfidOperation (final String command, final String location, final String data, final String compression,
                              final long password, final Integer offset, final Integer numberOfBlocks,
                              final Integer value) {
        this.command = command;
        this.location = location;
        this.data = data;
        this.value = value;
        this.compression = compression;
        this.password = password;
        this.offset = offset;
        this.numberOfBlocks = numberOfBlocks;
    }

    // Returns null for null input; a null password becomes 0, e.g. no password set yields JSON
    // with no Password key.
    public static JsonRfidOperation fromRfidOperation(final RfidOperation rfidOperation) {
        if (rfidOperation == null) {
            return null;
        }

        return new JsonRfidOperation(
                rfidOperation.getCommand() != null ? rfidOperation.getCommand().toString() : null,
                rfidOperation.getLocation() != null ? rfidOperation.getLocation().toString() : null,
                rfidOperation.getData(),
                rfidOperation.getCompression(),
                rfidOperation.getPassword() != null ? rfidOperation.getPassword() : 0,
                rfidOperation.getOffset(),
                rfidOperation.getNumberOfBlocks(),
                rfidOperation.getValue());
    }

    // Text values for the Command field, each constant equal to its own name.
    public static class RfidCommandTags {
        public static String SetTxPower = "SetTxPower";
        public static String SetRxPower = "SetRxPower";
        public static String Write = "Write";
        public static String Lock = "Lock";
        public static String Unlock = "Unlock";
        public static String PermaLock = "PermaLock";
        public static String PermaWrite = "PermaWrite";
        public static String BlockPermaLock = "BlockPermaLock";
    }

    // Text values for the Location field, each constant equal to its own name.
    public static class RfidLocationTags {
        public static String ElectronicProductCode = "ElectronicProductCode";
        public static String TagIdentifier = "TagIdentifier";
        public static String User = "User";
        public static String AccessPassword = "AccessPassword";
        public static String KillPassword = "KillPassword";
    }

    public String getCommand() {
        return command;
    }

    public String getLocation() {
        return location;
    }

    public String getData() {
        return data;
    }

    public Integer getValue() {
        return value;
    }

    public String getCompression() {
        return compression;
    }

    public long getPassword() {
        return password;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getNumberOfBlocks() {
        return numberOfBlocks;
    }
}
