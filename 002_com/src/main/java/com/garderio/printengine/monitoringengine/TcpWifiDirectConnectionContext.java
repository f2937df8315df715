/*
 * Holds the Wi-Fi Direct SSID, passphrase, port and a changeable IP address used to reach a device
 * over TCP. Equality and hashing use only the SSID, passphrase and port, so changing the IP
 * address does not change either.
 */
package com.garderio.printengine.monitoringengine;

import java.util.Objects;

public class TcpWifiDirectConnectionContext extends ConnectionContext {
    private final String _ssid;
    private final String _passPhrase;
    private final int _port;
    /**
     * Not final, unlike the other fields, and left out of equals and hashCode, so updating it
     * keeps the object's place in hash-based collections valid.
     */
    private String _ipAddress;
    public TcpWifiDirectConnectionContext(String ssid, String passPhrase, String ipAddress, int port) {
        this._ssid = ssid;
        this._passPhrase = passPhrase;
        this._ipAddress = ipAddress;
        this._port = port;
    }
    /**
     * Uses port 9102 when none is given.
     */
    public TcpWifiDirectConnectionContext(String ssid, String passPhrase, String ipAddress) {
        this(ssid, passPhrase, ipAddress, 9102);
    }
    public String getSsid() {
        return _ssid;
    }
    public String getPassPhrase() {
        return _passPhrase;
    }
    public int getPort() {
        return _port;
    }
    public String getIpAddress() {
        return _ipAddress;
    }
    public void setIpAddress(String value) {
        _ipAddress = value;
    }

    @Override
    public boolean equals(Object obj) {
        // This also returns false for null, because instanceof is false for null.
        if (!(obj instanceof TcpWifiDirectConnectionContext)) {
            return false;
        } else {
            TcpWifiDirectConnectionContext other = (TcpWifiDirectConnectionContext) obj;
            return Objects.equals(_ssid, other._ssid) &&
                    Objects.equals(_passPhrase, other._passPhrase) &&
                    _port == other._port;
        }
    }

    @Override
    public int hashCode() {
        int hash1 = 17;
        int hash2 = 23;

        int hash = hash1;
        // Each field is folded in as hash*23 + fieldHash, starting from 17. Null strings count as
        // 0, and int overflow wraps around.
        hash = hash * hash2 + (_ssid != null ? _ssid.hashCode() : 0);
        hash = hash * hash2 + (_passPhrase != null ? _passPhrase.hashCode() : 0);
        hash = hash * hash2 + _port;

        return hash;
    }
}
