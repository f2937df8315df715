package com.garderio.api.rfid;

/**
 * Command held by an RfidOperation. The constructor rejects a null command, but setCommand does
 * not.
 */
public enum RfidCommandType {

	/**
	 * Sets the TX (transmit) power used when energizing an RFID tag.
	 */
	SetTxPower,

	/**
	 * Sets the RX (receive) power used when reading back data from a tag.
	 */
	SetRxPower,

	/**
	 * Writes data to the selected RfidLocation.
	 */
	Write,

	/**
	 * Locks the selected RfidLocation.
	 */
	Lock,

	/**
	 * Unlocks the selected RfidLocation.
	 */
	Unlock,

	/**
	 * Permanently locks the selected RfidLocation.
	 */
	PermaLock,

	PermaWrite,

	/**
	 * Permanently locks memory blocks of the tag.
	 */
	BlockPermaLock
}
