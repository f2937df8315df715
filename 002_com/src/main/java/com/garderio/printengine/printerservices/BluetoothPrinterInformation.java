package com.garderio.printengine.printerservices;

/**
 * Adds the device MAC address to the base printer record for Bluetooth Classic printers.
 */
public class BluetoothPrinterInformation extends PrinterInformation
{
    private String macAddress;

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }
}
