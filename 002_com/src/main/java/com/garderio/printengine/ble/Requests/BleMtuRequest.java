package com.garderio.printengine.ble.Requests;

/**
 * Tracks an Android BLE MTU request and its completion status.
 */
public class BleMtuRequest extends AndroidBleRequest {
    int mtu;

    /**
     * Returns 0 until setMtu is called; the value is not checked against any range.
     */
    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Property changed event handler.
     *
     * @param completedSuccessfully The new value.
     */
    @Override
    public void wasCompletedSuccessfullyChanged(boolean completedSuccessfully) {

    }
}
