package com.garderio.printengine.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device seen by a scan, with the name it advertised.
 */
public class BleDevice {
    private final BluetoothDevice bluetoothDevice;
    private final String name;

    public BleDevice(BluetoothDevice bluetoothDevice, String name) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
    }
}
