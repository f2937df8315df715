/*
 * Callback contract for reporting printer connection changes: BiDi properties, service status, the
 * print queue, BLE printer information with its BlePiclState, and BMP BiDi properties.
 */
package com.garderio.printengine.printinginterface;

import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;

public interface InternalPrinterConnectionListener {
    void BiDiPropertiesChanged();
    void ServiceStatusChanged();
    void PrintQueueChanged();
    void BleBiDiPropertiesChanged(BleGenericPrinterInformation printerInformation, BlePiclState beginInitialization);
    void BMPBiDiPropertiesChanged();
}
