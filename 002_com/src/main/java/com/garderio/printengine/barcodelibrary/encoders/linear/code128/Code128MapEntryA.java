/*
 * Stores the bar code value for a character in the supplied table A map, then returns the given
 * result character unchanged.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

import java.util.Map;

public abstract class Code128MapEntryA {

    public static Character putEntry(int barCode, Map<Character, Integer> constructedMapOfTableA, Character character, char result) {

        constructedMapOfTableA.put(character, barCode);
        return result;
    }
}
