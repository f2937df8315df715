package com.garderio.printengine.monitoringengine;

/**
 * Base of the ways a PICL session reaches a printer (TCP, Wi-Fi Direct, Bluetooth, BLE). A session
 * compares contexts with equals to decide whether it is already connected to the same printer.
 */
public abstract class ConnectionContext {
}
