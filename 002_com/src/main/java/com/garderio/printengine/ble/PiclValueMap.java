/*
 * Builds a value descriptor from a property name, key and type, and stores it in a caller-supplied
 * map under its hex code.
 */
package com.garderio.printengine.ble;

import java.util.Map;

public abstract class PiclValueMap {
    public static void addValue(String propertyName, BlePiclState.PropertyKey propertyKey, Class type,
                                Map notificationValueDictionary, String hexCode) {
        // Map.put overwrites, so registering the same hex code twice keeps only the later
        // descriptor.
        notificationValueDictionary.put(hexCode, new BlePiclState.PiclValue(propertyName, propertyKey, type));
    }
}
