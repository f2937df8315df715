package com.garderio.api.analytics;

/**
 * A single on/off switch for tracking, read and written through these two methods.
 */
public interface Analytics {
    /**
     * Gets a value indicating whether or not tracking will occur.
     *
     * @return a value indicating whether or not tracking will occur.
     */
    boolean isTrackingEnabled();

    /**
     * Sets a value indicating whether or not tracking will occur.
     *
     * @param trackingEnabled a value indicating whether or not tracking will occur.
     */
    void setTrackingEnabled(boolean trackingEnabled);
}
