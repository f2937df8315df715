package com.garderio.printengine.ble.Requests;

/**
 * Tracks an Android BLE connect request and its completion status.
 */
public class BleConnectRequest extends AndroidBleRequest {
    private int state;

    /**
     * The connection state the callback reported.
     */
    public void setState(int state) {
        this.state = state;
    }
}
