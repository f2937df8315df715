package com.garderio.printengine.labelpartsdb;

import com.garderio.printengine.Types.Rect;

import java.util.UUID;

/**
 * A zone of a part given by its id and its bounds in inches.
 */
public class ZoneInfo {
    private UUID zoneID;
    private Rect bounds;

    public UUID getZoneID() {
        return zoneID;
    }

    public void setZoneID(UUID zoneID) {
        this.zoneID = zoneID;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
