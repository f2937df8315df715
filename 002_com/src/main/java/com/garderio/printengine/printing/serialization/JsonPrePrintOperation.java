package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One pre-print step of a page: the RFID operations the printer runs on the label's tag before
 * printing it. A null or empty list leaves the key out.
 */
public class JsonPrePrintOperation {

    private final List<JsonRfidOperation> rfidOperations;

    public JsonPrePrintOperation(List<JsonRfidOperation> rfidOperations) {
        this.rfidOperations = rfidOperations;
    }

    @JsonProperty(value = "RfidOperations", index = 1)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public List<JsonRfidOperation> getRfidOperations() {
        return rfidOperations;
    }
}
