package com.garderio.printengine.ble.Requests;

import android.bluetooth.BluetoothGatt;

/**
 * Tracks an Android BLE request and its completion status.
 */
class AndroidBleRequest extends BleRequest {
    private int status;

    public AndroidBleRequest() {}

    /**
     * Gets the GATT status.
     *
     * @return The GATT status.
     */
    public int getGattStatus() {
        return status;
    }

    /**
     * Sets the GATT status.
     *
     * @param status The GATT status.
     */
    public void setGattStatus(int status) {
        this.status = status;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isOk() {
        // The status starts at 0, which equals GATT_SUCCESS, so a completed request whose status
        // was never set counts as ok.
        return isCompleted() && getGattStatus() == BluetoothGatt.GATT_SUCCESS;
    }
}
