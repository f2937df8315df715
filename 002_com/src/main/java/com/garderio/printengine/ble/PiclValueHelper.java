/*
 * Maps a PICL element name to a new PiclValue built from the short name, key and class.
 */
package com.garderio.printengine.ble;

import java.util.Map;

public abstract class PiclValueHelper {

    public static void put(String shortName, BlePiclState.PropertyKey key, Class dtoClass, Map map, String piclElement) {
        map.put(piclElement, new BlePiclState.PiclValue(shortName, key, dtoClass));
    }
}
