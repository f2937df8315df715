/*
 * Static converters that turn an Android BluetoothDevice into the printer-information types. One
 * converter serves classic Bluetooth printers with a PICL connection context; the other serves BLE
 * printers. The device name is copied only when the runtime permission rules allow reading it.
 */
package com.garderio.printengine.printerservices;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;

import java.util.UUID;

public class ExtensionMethods {

    /**
     * Builds a classic Bluetooth description keyed by MAC address. Every result gets the same
     * fixed Id, unlike the BLE variant.
     */
    public static BluetoothPrinterInformation DeviceToInformation(Context context, BluetoothDevice source, String printerName, boolean piclSupported) {
        DroidBluetoothConnectionContext connectionContext = new DroidBluetoothConnectionContext(source.getAddress());

        BluetoothPrinterInformation info = new BluetoothPrinterInformation();
        info.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.Bluetooth);
        info.setId(new UUID(0, 0));
        info.setDriverName(printerName);
        info.setMacAddress(source.getAddress());
        // On Android 12 (S) and later, reading the name needs BLUETOOTH_CONNECT; without it Name
        // and InitialPrinterName stay unset.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            info.setName(source.getName());
            info.setInitialPrinterName(source.getName());
        }
        info.setPiclConnectionContext(connectionContext);
        info.setPiclEnabled(piclSupported);
        return info;
    }

    public static BleGenericPrinterInformation BleDeviceToInformation(Context context, BluetoothDevice source, String printerName, boolean piclSupported,
                                                                      boolean isBmpProtocol, boolean supportsCopiesAndCollating) {
        // The device MAC address is used as the connection token.
        BleGenericPrinterInformation info = new BleGenericPrinterInformation(source.getAddress());
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            info.setName(source.getName());
            info.setInitialPrinterName(source.getName());
        }
        info.setDriverName(printerName);
        info.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.BLE);
        info.setPiclEnabled(piclSupported);
        info.setIsBmpProtocol(isBmpProtocol);
        // A new random Id on every call, so converting the same device twice gives two distinct
        // Ids.
        info.setId(UUID.randomUUID());
        info.setSupportsCopiesAndCollating(supportsCopiesAndCollating);
        return info;
    }
}
