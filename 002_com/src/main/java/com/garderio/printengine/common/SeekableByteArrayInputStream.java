package com.garderio.printengine.common;

import java.io.ByteArrayInputStream;

/**
 * A seekable byte array input stream. Provides a missing function from the standard
 * <see cref="ByteArrayInputStream"/> class.
 */
public class SeekableByteArrayInputStream extends ByteArrayInputStream {

    public SeekableByteArrayInputStream(byte[] buffer) {
        super(buffer);
    }

    /**
     * pos is the inherited offset of the next byte to read.
     */
    public int position() { return pos; }
}
