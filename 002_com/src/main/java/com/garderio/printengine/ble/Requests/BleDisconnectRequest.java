package com.garderio.printengine.ble.Requests;

import com.garderio.printengine.ble.BleDisconnectResult;
import com.garderio.printengine.ble.DisconnectReason;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the caller's disconnect task when the request is completed, always tagged as a system
 * disconnect.
 */
public class BleDisconnectRequest extends AndroidBleRequest {
    private final TaskCompletionSource<BleDisconnectResult> systemDisconnected;

    public BleDisconnectRequest(TaskCompletionSource<BleDisconnectResult> systemDisconnected) {
        this.systemDisconnected = systemDisconnected;
    }

    public boolean wasOwnershipDisconnect() {
        // GATT status 19 marks a disconnect caused by an ownership change.
        return getGattStatus() == 19;
    }

    /**
     * Property changed event handler.
     *
     * @param completedSuccessfully The new value.
     */
    @Override
    public void wasCompletedSuccessfullyChanged(boolean completedSuccessfully) {
        // trySetResult makes only the first completion count; later calls leave the result
        // unchanged.
        systemDisconnected.trySetResult(new BleDisconnectResult(completedSuccessfully, DisconnectReason.SystemDisconnect));
    }
}
