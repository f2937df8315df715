/*
 * Builds in-memory 1-bit monochrome BMP files by joining four parts: a 14-byte file header, a
 * 40-byte info header, an 8-byte two-entry palette and the packed pixel bytes. Its two entry
 * points take the pixel bytes either from a ByteArrayOutputStream or from an int array. Both build
 * the info header and palette before the file header, because the file header's total size and
 * pixel offset are derived from their lengths. Every multi-byte field is written little-endian
 * through WriteShort and WriteInt.
 */
package com.garderio.printengine.printing.utilities;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class BitmapUtility
{
    /**
     * The stream must be a ByteArrayOutputStream, or the cast throws ClassCastException. Its bytes
     * are taken as already packed pixel rows and are not checked against w and h.
     */
    public static byte[] CreateMonoBitmap(OutputStream os, int w, int h)
    {
        byte[] dataBuffer = ((ByteArrayOutputStream)os).toByteArray();
        int dataSize = dataBuffer.length;
        byte[] ihBuffer = CreateMonoBitmapInfoHeader(dataSize, w, h);
        byte[] cpBuffer = CreateMonoColorPalette();
        byte[] fhBuffer = CreateBitmapFileHeader(ihBuffer, cpBuffer, dataSize);

        // For example, 100 data bytes give 14 + 40 + 8 + 100 = 162 bytes in total, with the pixels
        // starting at offset 62.
        byte[] bmpBuffer = new byte[fhBuffer.length + ihBuffer.length + cpBuffer.length + dataBuffer.length];

        System.arraycopy(fhBuffer, 0, bmpBuffer, 0, fhBuffer.length);
        System.arraycopy(ihBuffer, 0, bmpBuffer, fhBuffer.length, ihBuffer.length);
        System.arraycopy(cpBuffer, 0, bmpBuffer, fhBuffer.length + ihBuffer.length, cpBuffer.length);
        System.arraycopy(dataBuffer, 0, bmpBuffer, fhBuffer.length + ihBuffer.length + cpBuffer.length, dataBuffer.length);

        return bmpBuffer;
    }

    /**
     * Uses the same layout as CreateMonoBitmap, but keeps only the low 8 bits of each int, so the
     * pixel data has one byte per array element.
     */
    public static byte[] CreateMonoBitmapX(int[] pixel32, int w, int h)
    {
        int dataSize = pixel32.length;

        byte[] ihBuffer = CreateMonoBitmapInfoHeader(dataSize, w, h);

        byte[] cpBuffer = CreateMonoColorPalette();

        byte[] fhBuffer = CreateBitmapFileHeader(ihBuffer, cpBuffer, dataSize);

        byte[] bmpBuffer = new byte[fhBuffer.length + ihBuffer.length + cpBuffer.length + pixel32.length];

        System.arraycopy(fhBuffer, 0, bmpBuffer, 0, fhBuffer.length);
        System.arraycopy(ihBuffer, 0, bmpBuffer, fhBuffer.length, ihBuffer.length);
        System.arraycopy(cpBuffer, 0, bmpBuffer, fhBuffer.length + ihBuffer.length, cpBuffer.length);

        // each int holds one already packed byte of pixel data
        byte[] dataBuffer = new byte[pixel32.length];
        for(int i = 0; i < pixel32.length; i++){
            dataBuffer[i] = (byte)(pixel32[i]);
        }

        System.arraycopy(dataBuffer, 0, bmpBuffer, fhBuffer.length + ihBuffer.length + cpBuffer.length, dataBuffer.length);

        return bmpBuffer;
    }

    private static byte[] CreateMonoBitmapInfoHeader(int dataSize, int w, int h)
    {
        byte[] buffer = new byte[40];

        // 0x28 is 40, the size of this header, matching the buffer length.
        WriteInt(buffer, 0x00, 0x28);
        WriteInt(buffer, 0x04, w);
        // negative height marks a top-down bitmap
        WriteInt(buffer, 0x08, -h);
        // Sets a single colour plane.
        WriteShort(buffer, 0x0C, (short)1);
        // 1 bit per pixel
        WriteShort(buffer, 0x0E, (short)1);
        // Compression 0 means uncompressed. The zero resolution and colour counts that follow make
        // readers use the full two-entry palette.
        WriteInt(buffer, 0x10, 0x00);
        WriteInt(buffer, 0x14, dataSize);
        WriteInt(buffer, 0x18, 0x00);
        WriteInt(buffer, 0x1C, 0x00);
        WriteInt(buffer, 0x20, 0x00);
        WriteInt(buffer, 0x24, 0x00);

        return buffer;
    }

    private static byte[] CreateMonoColorPalette()
    {
        byte[] buffer = new byte[8];

        // black and white entries
        WriteInt(buffer, 0x00, 0x000000);
        // Palette entries are stored as blue, green, red, reserved, so index 0 is black for clear
        // bits and index 1 is white for set bits.
        WriteInt(buffer, 0x04, 0xFFFFFF);

        return buffer;
    }

    private static byte[] CreateBitmapFileHeader(byte[] infoHeader, byte[] colorPalette, int dataSize)
    {
        byte[] buffer = new byte[14];

        // "BM" signature
        WriteShort(buffer, 0x00, (short)0x4D42);
        // Gives the total file size: the 14 file-header bytes plus the info header, palette and
        // pixel data.
        WriteInt(buffer, 0x02, 0x0E + infoHeader.length + colorPalette.length + dataSize);
        WriteShort(buffer, 0x06, (short)0);
        WriteShort(buffer, 0x08, (short)0);
        // Gives the offset where the pixel data starts, 14 + 40 + 8 = 62 with the fixed header and
        // palette sizes.
        WriteInt(buffer, 0x0A, 0x0E + infoHeader.length + colorPalette.length);

        return buffer;
    }

    /**
     * Writes the low byte first, so 0x4D42 is stored as 0x42 then 0x4D. The buffer needs two bytes
     * of room from the offset.
     */
    public static void WriteShort(byte[] buffer, int offset, short value)
    {
        buffer[offset] = (byte)value;
        buffer[offset + 1] = (byte)(value >>> 8);
    }

    /**
     * Writes a little-endian 32-bit value. For example, -h with h = 2 writes FE FF FF FF. Fewer
     * than four bytes of room from the offset throws ArrayIndexOutOfBoundsException.
     */
    public static void WriteInt(byte[] buffer, int offset, int i)
    {
        buffer[offset] = (byte)(i);
        buffer[offset + 1] = (byte)(i >>> 8);
        buffer[offset + 2] = (byte)(i >>> 16);
        buffer[offset + 3] = (byte)(i >>> 24);
    }
}
