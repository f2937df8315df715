package com.garderio.printengine.ble.Requests;

/**
 * Tracks an Android BLE service discovery request and its completion status.
 */
public class DiscoverBleServicesRequest extends AndroidBleRequest {
    /**
     * Property changed event handler.
     *
     * @param completedSuccessfully The new value.
     */
    @Override
    public void wasCompletedSuccessfullyChanged(boolean completedSuccessfully) {

    }
}
