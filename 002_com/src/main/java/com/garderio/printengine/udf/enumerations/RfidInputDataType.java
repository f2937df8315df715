package com.garderio.printengine.udf.enumerations;

/**
 * How RFID data entered for a tag is interpreted.
 */
public enum RfidInputDataType {
    Ascii,
    Hex
}
