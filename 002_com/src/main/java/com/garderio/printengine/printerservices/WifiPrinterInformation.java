/*
 * Extends PrinterInformation with the network details a Wi-Fi printer is reached at: host address,
 * SSID, port and a Wi-Fi Direct flag. Each setter writes only when the value differs, and toString
 * builds a one-line summary for logs.
 */
package com.garderio.printengine.printerservices;

import androidx.annotation.NonNull;

public class WifiPrinterInformation extends PrinterInformation
{
    private String _ipAddress;
    private String _ssid;
    private int _port;
    private boolean _isWifiDirect;

    public String getSsid()
    {
        return _ssid;
    }

    public void setSsid(String ssid)
    {
        // The comparison ignores case, so a new value that differs from the stored one only in
        // letter case is not written. A null argument does replace a non-null stored value, since
        // equalsIgnoreCase(null) is false.
        if (_ssid == null || !_ssid.equalsIgnoreCase(ssid)) {
            _ssid = ssid;
        }
    }

    public String getIpAddress()
    {
        return _ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        if (_ipAddress == null || !_ipAddress.equalsIgnoreCase(ipAddress)) {
            _ipAddress = ipAddress;
        }
    }

    public int getPort()
    {
        return _port;
    }

    public void setPort(int port)
    {
        // The port stays 0 until set. The discovery code sets it to the same port it gives the
        // connection context.
        if (_port != port) {
            _port = port;
        }
    }

    public boolean isWifiDirect() {
        return _isWifiDirect;
    }

    public void setIsWifiDirect(boolean isWifiDirect) {
        if (_isWifiDirect != isWifiDirect) {
            _isWifiDirect = isWifiDirect;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // getClass gives the runtime class, so a subclass reports its own name. Fields that are
        // not set are appended as "null".
        String className = this.getClass().getName();
        String name = getName();
        String driver = getDriverName();
        String ssid = getSsid();
        String address = getIpAddress();
        int port = getPort();
        boolean isWifiDirect = isWifiDirect();
        StringBuilder builder = new StringBuilder();
        builder.append(className);
        builder.append(", Name: ");
        builder.append(name);
        builder.append(", DriverName: ");
        builder.append(driver);
        builder.append(", SSID: ");
        builder.append(ssid);
        builder.append(", IpAddress: ");
        builder.append(address);
        builder.append(", Port: ");
        builder.append(port);
        builder.append(", WifiDirect: ");
        builder.append(isWifiDirect);
        return builder.toString();
    }
}
