package com.garderio.printengine.barcodelibrary.code128;

import java.util.Map;

public abstract class MapPutter2 {
	
	/**
	 * Maps character to barCode, then returns result unchanged.
	 */
	public static Character put(int barCode, Map<Character,Integer> map, Character character, char result){
		map.put(character, barCode);
		return result;
	}

}
