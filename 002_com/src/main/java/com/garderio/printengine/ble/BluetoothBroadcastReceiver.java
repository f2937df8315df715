package com.garderio.printengine.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

/**
 * Hands each Bluetooth broadcast the connection registers for to the given handler.
 */
class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private final Consumer<Intent> onReceive;

    BluetoothBroadcastReceiver(Consumer<Intent> onReceive) {
        this.onReceive = onReceive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive.accept(intent);
    }
}
