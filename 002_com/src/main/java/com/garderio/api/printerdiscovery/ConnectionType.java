package com.garderio.api.printerdiscovery;

/**
 * The way a printer was found and is reached.
 */
public enum ConnectionType {
    Bluetooth,
    Wifi,
    BLE
}
