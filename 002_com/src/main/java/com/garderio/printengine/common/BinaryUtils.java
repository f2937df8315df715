package com.garderio.printengine.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Provides methods for reading some binary data structure into strongly-typed values
 */
public class BinaryUtils {
    /**
     * Reads a string
     * <pre>Layout:
     * n*7-bit unsigned | The length of the string in little-endian 7-bit groups, continuing while the high bit is set
     * n*8-bit string | A UTF-8 string
     * </pre>
     *
     * @param unpack DataInputStream to read the packet from
     * @return The string decoded
     * @throws IOException if failed to read the packet
     */
    public static String readString(DataInputStream unpack) throws IOException {
        int v = 0;
        int shift = 0;
        int b;
        do {
            // Five 7-bit groups cover 35 bits, which is more than an int holds, so a sixth group
            // is rejected. Example: bytes 0x96 0x01 give 0x16 + (1 << 7) = 150.
            if (shift >= 35) {
                throw new IOException("Invalid string length encoding");
            }
            b = unpack.readUnsignedByte();
            v |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        // Bits shifted past 31 are lost, and a set bit 31 makes the length negative, so that
        // length is rejected.
        if (v < 0) {
            throw new IOException("Invalid string length: " + v);
        }
        return new String(readBytes(unpack, v), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(DataInputStream unpack, int length) throws IOException {
        // A chunk is at most 8192 bytes, so a large declared length allocates nothing until the
        // data arrives. A length of 0 gives an empty array.
        final byte[] chunk = new byte[Math.min(length, 8192)];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so this loops until the length is met. A
            // return of -1 means the stream ended early.
            final int n = unpack.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads a 4-byte integer
     * <pre>Layout:
     * 4-bytes signed | A value encoded in little-endian
     * </pre>
     *
     * @param unpack DataInputStream to read the packet from
     * @return The value decoded
     * @throws IOException if failed to read the packet
     */
    public static int readInt(DataInputStream unpack) throws IOException {
        final byte[] buffer = new byte[4];
        unpack.readFully(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Example: bytes 01 00 00 00 give 1.
        return bb.getInt();
    }

    /**
     * Reads a 2-byte short
     * <pre>Layout:
     * 2-bytes signed | A value encoded in little-endian
     * </pre>
     *
     * @param unpack DataInputStream to read the packet from
     * @return The value decoded
     * @throws IOException if failed to read the packet
     */
    public static int readShort(DataInputStream unpack) throws IOException {
        final byte[] buffer = new byte[2];
        unpack.readFully(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The value is sign-extended: bytes FF FF give -1, not 65535.
        return bb.getShort();
    }

    /**
     * Reads a Guid
     * <pre>Layout:
     * 16-bytes signed | A value encoded in little-endian 'D1', 'D2', 'D3' and big-endian 'D4'
     * </pre>
     *
     * @param unpack DataInputStream to read the packet from
     * @return The Guid decoded
     * @throws IOException if failed to read the packet
     */
    public static String readGuid(DataInputStream unpack) throws IOException {
        final byte[] buffer = new byte[16];
        unpack.readFully(buffer);

        final ByteBuffer bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        final byte[] result = new byte[16];
        ByteBuffer.wrap(result).putInt(bb.getInt()).putShort(bb.getShort()).putShort(bb.getShort());
        System.arraycopy(buffer, 8, result, 8, 8);
        final ByteBuffer bb2 = ByteBuffer.wrap(result);
        final UUID uuid = new UUID(bb2.getLong(), bb2.getLong());
        // Gives the lowercase hyphenated form without braces, unlike GuidUtils.
        return uuid.toString();
    }
}
