package com.garderio.printengine.ble.Requests;

/**
 * Tracks an Android BLE write request and its completion status.
 */
public class BleWriteRequest extends AndroidBleRequest {

    /**
     * Property changed event handler.
     *
     * @param completedSuccessfully The new value.
     */
    @Override
    public void wasCompletedSuccessfullyChanged(boolean completedSuccessfully) {

    }
}
