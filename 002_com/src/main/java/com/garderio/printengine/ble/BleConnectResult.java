/*
 * Carries the outcome of a Bluetooth LE connect attempt: whether the link is up, an error code,
 * and who owns the device. The constructor turns a nullable Boolean into the three-way Ownership
 * enum.
 */
package com.garderio.printengine.ble;

public class BleConnectResult {

    /**
     * Public and mutable; the constructor stores whatever error it is given, null included.
     */
    public BleConnectError bleConnectError;
    public boolean connected;
    public Ownership ownership;

    public BleConnectResult(boolean connected, BleConnectError bleConnectError, Boolean isMyDevice) {
        this.connected = connected;
        // Null is tested first, so the Boolean is never unboxed when absent: null gives DontKnow,
        // true OwnedByMe, false OwnedBySomeoneElse.
        if (isMyDevice == null) {
            this.ownership = Ownership.DontKnow;
        } else if (isMyDevice) {
            this.ownership = Ownership.OwnedByMe;
        } else {
            this.ownership = Ownership.OwnedBySomeoneElse;
        }

        this.bleConnectError = bleConnectError;
    }

    public enum Ownership {
        DontKnow(1),
        OwnedByMe(2),
        OwnedBySomeoneElse(3);

        int value;

        Ownership(int value) {
            this.value = value;
        }
    }

    public enum BleConnectError {

        NullBluetoothDevice(1),
        ConnectedToDifferentPrinter(2),
        CouldNotFindDevice(3),
        UserDisconnect(4),
        AlreadyDisconnect(5),
        DisconnectBeforeConnect(6),
        Unknown(7),
        DontHaveOwnership(8),
        Connected(9),
        BluetoothGattNull(10),
        CouldNotDiscoverServices(11),
        CouldNotStartDiscoveringServices(12),
        CouldNotSetMTU(13),
        CouldNotRequestMTU(14),
        ConnectionTimeout(15),
        RemoteOwnershipWasPreviouslyTakenAway(16),
        CouldNotWriteDescriptor(17),
        WriteDescriptorTimeout(18),
        CouldNotEnableNotification(19),
        MTUIsTooSmall(20);

        int value;

        BleConnectError(int value) {
            this.value = value;
        }

        /**
         * Scans all constants for one whose value equals this one's. The values 1 to 20 are
         * distinct, so the match is the constant itself; Unknown is returned only if no value
         * matches.
         */
        public BleConnectError getValue() {
            for (BleConnectError bleConnectError : BleConnectError.values()) {
                if (bleConnectError.value == this.value) {
                    return bleConnectError;
                }
            }
            return Unknown;
        }
    }
}
