/*
 * Pairs each sensor kind with a fixed integer code; fromValue scans every constant to turn a code
 * back into its constant.
 */
package com.garderio.printengine.labelpartsdb;

public enum PartSensorType {
    None(-1), Continuous(0), Gap(1), Notch(2);

    private final int value;
    private PartSensorType(int value) {
        this.value = value;
    }

    public static PartSensorType fromValue(int value) {
        for (PartSensorType sensorType : PartSensorType.values()) {
            if (sensorType.getValue() == value) {
                return sensorType;
            }
        }
        // Codes other than -1, 0, 1 or 2 return null, so callers must check.
        return null;
    }

    public int getValue() {
        return value;
    }
}
