package com.garderio.api.rfid;

/**
 * Decides how RfidOperation turns raw data into bytes. Any value other than ASCII, including null,
 * is parsed as hex pairs.
 */
public enum RfidInputType {
	/**
	 * ASCII encoded input data.
	 */
	ASCII,

	/**
	 * ASCII encoded HEX data in readable format.
	 */
	HEX
}
