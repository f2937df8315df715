/*
 * Lists the reasons a Bluetooth device can disconnect, each tied to its own integer code from 1 to
 * 14 in declaration order.
 */
package com.garderio.printengine.ble;

/**
 * DisconnectReason.java
 * Indicates why a bluetooth device disconnected.
 */
public enum DisconnectReason {
    UserDisconnect(1),
    SystemDisconnect(2),
    InvalidBleDevice(3),
    NoOwnership(4),
    OwnershipTakenAway(5),
    ConnectionError(6),
    NoConnection(7),
    InvalidOperation(8),
    IgnoredSinceOk(9),
    HeartbeatFailure(10),
    Unknown(11),
    CouldNotSubscribeToPiclProperties(12),
    TooManyActiveConnections(13),
    StartWifiDirectConnection(14);


    /**
     * Code passed in by each constant; it has no getter, so only code in this package reads it.
     */
    int value;

    DisconnectReason(int value) {
        this.value = value;
    }
}
