package com.garderio.printengine.ble.Requests;

/**
 * Tracks an Android BLE descriptor write request and its completion status.
 */
public class BleDescriptorWriteRequest extends AndroidBleRequest {
    /**
     * Property changed event handler.
     *
     * @param completedSuccessfully The new value.
     */
    @Override
    public void wasCompletedSuccessfullyChanged(boolean completedSuccessfully) {

    }
}
