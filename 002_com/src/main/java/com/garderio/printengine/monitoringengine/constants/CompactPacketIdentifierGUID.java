package com.garderio.printengine.monitoringengine.constants;

/**
 * Raw 16-byte identifier that opens a compact JSON PICL packet, as PacketIdentiferGUID does for
 * the full packets. The tree carries no value for it, so this build fixes one that differs from
 * the full-packet identifier; the SDK and the stand-in printer both read it from here.
 */
public class CompactPacketIdentifierGUID {

	public final static byte[] JSONIdentifierUuid = new byte[] { 0x5a, (byte) 0xc1, 0x3e, 0x07, (byte) 0x9d,
			0x24, 0x4b, 0x61, (byte) 0xa8, 0x12, 0x6f, (byte) 0xe4, 0x30, (byte) 0xb7, 0x49, 0x1c };
}
