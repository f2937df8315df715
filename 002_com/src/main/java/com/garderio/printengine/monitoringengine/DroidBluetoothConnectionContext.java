/*
 * Identifies a Bluetooth device by MAC address, with equality and hashing based only on that
 * address.
 */
package com.garderio.printengine.monitoringengine;

import java.util.Objects;

public class DroidBluetoothConnectionContext extends ConnectionContext {

    private String macAddress;

    public DroidBluetoothConnectionContext(String macAddress) {
        setMacAddress(macAddress);
    }

    private void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof  DroidBluetoothConnectionContext)) {
            return false;
        }
        DroidBluetoothConnectionContext compareTo = (DroidBluetoothConnectionContext) obj;
        // Objects.equals treats two null addresses as equal, which matches Objects.hashCode
        // returning 0 for null.
        return Objects.equals(this.getMacAddress(), compareTo.getMacAddress());
    }

    /**
     * Hash-based collections call hashCode below, not this method; unlike hashCode, this one
     * throws when the address is null.
     */
    public int GetHashCode() {
        return this.getMacAddress().hashCode() + 17 * 23;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getMacAddress());
    }
}
