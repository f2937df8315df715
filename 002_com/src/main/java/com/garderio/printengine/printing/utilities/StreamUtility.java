/*
 * Writes a 32-bit int to a stream as four little-endian bytes.
 */
package com.garderio.printengine.printing.utilities;

import java.io.IOException;
import java.io.OutputStream;

public class StreamUtility
{
    /**
     * OutputStream.write keeps only the low 8 bits of its argument, so 0x01020304 is written as 04
     * 03 02 01.
     */
    public static void WriteLong(OutputStream stream, int value) throws IOException
    {
        stream.write((byte)(value));
        stream.write((byte)((value >>> 8) & 0xff));
        stream.write((byte)((value >>> 16) & 0xff));
        stream.write((byte)((value >>> 24) & 0xff));
    }
}
