package com.garderio.printengine.barcodelibrary.code128;

import java.util.Map;

public abstract class MapPutter2 {
	
	/**
	 * Maps value to key, which is the reverse of the parameter names, then returns rtn unchanged.
	 */
	public static Character put(int key, Map<Character,Integer> in, Character value, char rtn){
		in.put(value, key);
		return rtn;
	}

}
