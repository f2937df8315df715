package com.garderio.printengine.monitoringengine;

/**
 * Builds the 10-byte segment headers and session ids for the Bluetooth transport.
 */
public class BluetoothProtocolHelper {

    public final static byte CMD_OPEN = 0;
    public final static byte CMD_CLOSE = 1;
    public final static byte CMD_WRITE = 2;
    public final static byte PRINT_PORT = 1;
    public final static byte PICL_PORT = 2;

    private final Object _sessionIdLock = new Object();
    private int _sessionId = 0;

    public BluetoothProtocolHelper() {

    }

    /**
     * The lock keeps increments atomic across threads; ids cycle 1 to 999, so 999 is followed by 1
     * and 0 is never returned.
     */
    public int GetNextSessionId() {
        synchronized (_sessionIdLock) {
            _sessionId++;
            if (_sessionId >= 1000)
                _sessionId = 1;
            return _sessionId;
        }
    }

    /**
     * Fields are little-endian, e.g. session 300 gives bytes 0x2C, 0x01; only the low 16 bits of
     * sessionId and checkSum are kept.
     */
    public static byte[] CreateSegmentHeader(byte destinationPort, byte command, int sessionId, int size, int checkSum) {
        // [Byte0]Destination Port [Byte1]Command [Byte2/3]Session ID [Byte4/5/6/7]Size [Byte8/9]Check Sum
        byte[] segmentHeader = new byte[10];
        segmentHeader[0] = destinationPort;
        segmentHeader[1] = command;

        // Session ID (2 bytes - LSB then MSB)
        segmentHeader[2] = (byte)(sessionId & 0xFF);
        segmentHeader[3] = (byte)((sessionId >>> 8) & 0xFF);

        // Size (4 bytes - LSB then MSB)
        segmentHeader[4] = (byte)(size & 0xFF);
        segmentHeader[5] = (byte)((size >>> 8) & 0xFF);
        segmentHeader[6] = (byte)((size >>> 16) & 0xFF);
        segmentHeader[7] = (byte)((size >>> 24) & 0xFF);

        // Check Sum (2 bytes - LSB then MSB)
        segmentHeader[8] = (byte)(checkSum & 0xFF);
        segmentHeader[9] = (byte)((checkSum >>> 8) & 0xFF);
        return segmentHeader;
    }

    /**
     * Each field comes back in element 0 of its array, read little-endian as CreateSegmentHeader
     * writes it.
     */
    public static void ParseSegmentHeader(byte[] segmentHeader, byte[] destinationPort, byte[] command, int[] sessionId, long[] size, int[] checkSum) {
        // Anything other than exactly 10 bytes is rejected.
        if (segmentHeader.length != 10)
            throw new IllegalArgumentException("Header must be 10 bytes");

        // [Byte0]Destination Port [Byte1]Command [Byte2/3]Session ID [Byte4/5/6/7]Size [Byte8/9]Check Sum
        destinationPort[0] = segmentHeader[0];
        command[0] = segmentHeader[1];

        // Session ID (2 bytes - LSB then MSB)
        sessionId[0] = segmentHeader[2] & 255;
        sessionId[0] |= (segmentHeader[3] & 255) << 8;

        // Size (4 bytes - LSB then MSB)
        size[0] = segmentHeader[4] & 255;
        size[0] |= (segmentHeader[5] & 255) << 8;
        size[0] |= (segmentHeader[6] & 255) << 16;
        size[0] |= (long) (segmentHeader[7] & 255) << 24;

        // Check Sum (2 bytes - LSB then MSB)
        checkSum[0] = segmentHeader[8] & 255;
        checkSum[0] |= (segmentHeader[9] & 255) << 8;
    }

    /**
     * Adds length values from offset onto the given checkSum, so results can be chained across
     * buffers; e.g. 0xFFFF plus 2 yields 1.
     */
    public static int CalculateChecksum(int[] bytes, int offset, int length, int checkSum) {
        for (int i = 0; i < length; i++) {
            checkSum += bytes[offset + i];
        }
        return checkSum % 0x10000;
    }
}
