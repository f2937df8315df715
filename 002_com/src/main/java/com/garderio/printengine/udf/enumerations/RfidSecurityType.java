package com.garderio.printengine.udf.enumerations;

/**
 * Lock state requested for an RFID memory bank.
 */
public enum RfidSecurityType {
    None,
    Lock,
    PermanentLock,
    Unlock,
    PermanentUnlock
}
