/*
 * Chooses an IPrinter implementation from the concrete PrinterInformation subtype and its PICL and
 * BMP protocol flags.
 */
package com.garderio.printengine.printerservices;

import android.content.Context;

import com.garderio.api.SdkApiException;

public class PrinterFactory {

    public IPrinter CreatePrinter(Context context, PrinterInformation printerInfo) {
        // With neither PICL nor BMP enabled, only BLE printers are supported; any other type
        // throws SdkApiException.
        if (!printerInfo.isPiclEnabled() && !printerInfo.isBmpProtocol())
        {
            if(printerInfo instanceof BleGenericPrinterInformation){
                return new com.garderio.printengine.ble.PiclBlePrinterBase(context, printerInfo);
            } else {
                throw new SdkApiException("Printer Error - Printer unsupported");
            }
        }
        // Subtypes are tested in order: Wi-Fi, classic Bluetooth, then BLE; any other subtype
        // returns null.
        if (printerInfo instanceof WifiPrinterInformation) {
            return new PiclWifiPrinter(context, printerInfo);
        }
        if (printerInfo instanceof BluetoothPrinterInformation) {
            return new PiclBluetoothPrinter(context, printerInfo);
        }
        if(printerInfo instanceof BleGenericPrinterInformation){
            return new com.garderio.printengine.ble.PiclBlePrinterBase(context, printerInfo);
        }
        return null;
    }
}
