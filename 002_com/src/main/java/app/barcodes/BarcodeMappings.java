/*
 * Stores a class and subtype pair in the caller's map, keyed by a BarcodeType.
 */
package app.barcodes;

import com.garderio.printengine.barcodelibrary.SimpleKeyValuePair;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.HashMap;

public abstract class BarcodeMappings {

	public static void addEntry(Class barcodeClass, Object barcodeSubType, HashMap hashmap,
	  BarcodeType barcodeType) {
		// Adding the same barcodeType again overwrites the earlier pair.
		hashmap.put(barcodeType, new SimpleKeyValuePair<>(barcodeClass, barcodeSubType));
	}
}
