package com.garderio.api.rfid;

/**
 * Target memory area for an RfidOperation. It is stored as given, and neither the constructor nor
 * setLocation rejects null.
 */
public enum RfidLocation {
	// Sometimes called EPC, default location for encoding EPC tags.
	ElectronicProductCode,

	// The Tag Identifier location contains factory information about that tag.
	TagIdentifier,

	// The User bank is intentionally left blank for user defined information, or a secondary EPC.
	User,

	// The AccessPassword is an additional layer of security that can optionally be used to lock/unlock data on the RFID tag.
	AccessPassword,

	// The KillPassword is a form of data protection that can optionally be used to disable a tag.
	KillPassword
}
