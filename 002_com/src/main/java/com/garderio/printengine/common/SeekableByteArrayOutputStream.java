package com.garderio.printengine.common;

import java.io.ByteArrayOutputStream;

public class SeekableByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * Bytes past pos are discarded: at size 10, seek(4) leaves 4 bytes, and the next write starts
     * there.
     */
    public void seek(int pos) {
        // If the desired position is past the end of the stream, pad it with zeros.
        if (pos > size()) {
            // seek(6) at size 4 appends two zero bytes.
            byte[] zeros = new byte[pos - size()];
            write(zeros, 0, zeros.length);
        }

        // Now that we know the desired position is within the stream,
        // truncate the current array to reset the cursor
        // to match the array's length.

        // Get a copy of the current array.
        byte[] arr = toByteArray();

        // It's safe to reset the stream now,
        // because we just made a copy.
        reset();

        // Write a number of bytes to the stream
        // equal to the desired position.
        write(arr, 0, pos);
    }
}
