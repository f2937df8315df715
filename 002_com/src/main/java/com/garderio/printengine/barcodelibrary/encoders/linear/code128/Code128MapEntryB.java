/*
 * Stores the bar code value for a key character in the supplied table B map, then returns the
 * given result character unchanged.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

import java.util.Map;

public abstract class Code128MapEntryB {
    public static Character putEntry(int barCode, Map<Character, Integer> constructedMapOfTableB, Character keyCharacter, char entryResult) {
        constructedMapOfTableB.put(keyCharacter, barCode);
        return entryResult;
    }
}
