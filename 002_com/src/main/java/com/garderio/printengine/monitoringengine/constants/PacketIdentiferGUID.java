/*
 * Holds two fixed 16-byte identifiers, one named for JSON packets and one for JSON file transfers.
 */
package com.garderio.printengine.monitoringengine.constants;

public class PacketIdentiferGUID {

	/**
	 * The (byte) casts are needed because values above 0x7f exceed Java's signed byte range.
	 */
	public final static byte[] JSONIdentifierGUID = new byte[] { (byte) 0xb3, (byte) 0xec, 0x09, (byte) 0x9a, 0x22,
			(byte) 0x92, 0x48, (byte) 0xfa, (byte) 0x83, (byte) 0xd0, 0x06, (byte) 0x84, 0x0b, (byte) 0xc9, (byte) 0x91,
			0x02 };

	public final static byte[] JSONFileTransferGUID = new byte[] { (byte) 0xcd, (byte) 0xb4, 0x69, (byte) 0x80, 0x7f,
			(byte) 0xd5, 0x4c, (byte) 0xeb, (byte) 0x86, 0x32, 0x59, 0x13, 0x62, 0x61, (byte) 0x8b, (byte) 0x90 };
}
