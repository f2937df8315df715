/*
 * Describes a BLE printer with a random per-instance session GUID that is serialized as bytes,
 * plus a one-shot "app initialising" marker byte. SessionOwnershipGuidAsBytesWithPrinterExtension
 * reads and clears the appIniting flag, so call order matters. Touch records a last-seen timestamp
 * as a string, and WasNotSeenSince compares against it.
 */
package com.garderio.printengine.printerservices;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.UUID;

public class BleGenericPrinterInformation extends PrinterInformation {
    /**
     * Starts true so that the first extended GUID sent after construction carries the 0x01 marker;
     * it is then cleared.
     */
    private boolean appIniting = true;
    private UUID sessionOwnershipGuid;
    private String lastSeenOn;
    private String connectionToken;

    public BleGenericPrinterInformation(String token) {
        connectionToken = token;
        sessionOwnershipGuid = UUID.randomUUID();
    }

    public BleGenericPrinterInformation() {
        sessionOwnershipGuid = UUID.randomUUID();
    }

    /**
     * Packs the GUID big-endian: the 8 most significant bytes at index 0..7, then the 8 least
     * significant bytes at 8..15.
     */
    public byte[] SessionOwnershipGuidAsBytes() {
        byte[] bytes = new byte[16];
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.putLong(sessionOwnershipGuid.getMostSignificantBits());
        bb.putLong(sessionOwnershipGuid.getLeastSignificantBits());
        return bb.array();
    }

    public UUID getSessionOwnershipGuid() {
        return sessionOwnershipGuid;
    }

    public void setSessionOwnershipGuid(UUID sessionOwnershipGuid) {
        this.sessionOwnershipGuid = sessionOwnershipGuid;
    }

    public String getConnectionToken() {
        return connectionToken;
    }

    public void setConnectionToken(String connectionToken) {
        this.connectionToken = connectionToken;
    }

    public boolean getAppIniting() {
        return appIniting;
    }

    public void setAppIniting(boolean initing) {
        appIniting = initing;
    }

    /**
     * Returns 17 bytes: the 16 GUID bytes plus a trailing byte. Arrays.copyOf zero-fills the new
     * slot, so it is 0x00 unless appIniting is set. The first call yields ...,0x01 and clears the
     * flag, so a second call yields ...,0x00 unless setAppIniting(true) is called in between.
     */
    public byte[] SessionOwnershipGuidAsBytesWithPrinterExtension() {
        byte[] bytes = SessionOwnershipGuidAsBytes();
        bytes = Arrays.copyOf(bytes, bytes.length + 1);
        if (getAppIniting()) {
            bytes[bytes.length - 1] = 0x01;
            appIniting = false;
        }
        return bytes;
    }

    public void Touch() {
        lastSeenOn = LocalDateTime.now().toString();
    }

    /**
     * Touch must have run first: lastSeenOn starts null and parse needs a non-null string. The
     * comparison is strict, so an equal timestamp returns false.
     */
    public boolean WasNotSeenSince(LocalDateTime value) {
        return LocalDateTime.parse(lastSeenOn).isBefore(value);
    }
}
