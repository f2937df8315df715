/*
 * Base for the design file's stores, each a size-prefixed block of bytes. readFromStream copies
 * one block's raw bytes, size int included, from a shared stream into the store's own output
 * buffer. It then exposes those bytes as storeInStream, which subclasses parse in
 * deserializeFromStore. serializeToStream in turn fills a fresh storeOutStream.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayInputStream;
import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.io.InputStream;

public abstract class StoreBase {
  private SeekableByteArrayInputStream storeInStream;
  private SeekableByteArrayOutputStream storeOutStream;

  protected static int INT_SIZE = 4;

  public void setStoreInStream(SeekableByteArrayInputStream inStream) {
    storeInStream = inStream;
  }

  public SeekableByteArrayInputStream getStoreInStream() {
    return storeInStream;
  }

  public void setStoreOutStream(SeekableByteArrayOutputStream outStream) {
    storeOutStream = outStream;
  }

  public SeekableByteArrayOutputStream getStoreOutStream() {
    return storeOutStream;
  }

  public void readFromStream(InputStream inStream) throws IOException {
    setStoreOutStream(new SeekableByteArrayOutputStream());

    UdfBinaryWriter binaryWriter = new UdfBinaryWriter(getStoreOutStream());
    UdfBinaryReader binaryReader = new UdfBinaryReader(inStream);

    // The size counts its own INT_SIZE bytes, and it is copied too, so subclasses find it first
    // when deserializing.
    int storeSizePlusIntSizeBytes = binaryReader.readUdfInt();
    binaryWriter.writeUdfInt(storeSizePlusIntSizeBytes);

    // A size of INT_SIZE or less copies only the header.
    if (storeSizePlusIntSizeBytes > INT_SIZE) {
      int storeSizeBytes = storeSizePlusIntSizeBytes - INT_SIZE;

      // Reads go in chunks of at most 8192 bytes, so a size of 20 gives 16 body bytes and a
      // 16-byte buffer.
      byte[] buffer = new byte[Math.min(storeSizeBytes, 8192)];

      while (storeSizeBytes > 0) {
        int bytesRead = binaryReader.read(buffer, 0,
            Math.min(buffer.length, storeSizeBytes));

        // End of input stops the copy early, leaving fewer body bytes than the header states.
        if (bytesRead < 0) {
          break;
        }

        binaryWriter.write(buffer, 0, bytesRead);
        storeSizeBytes = storeSizeBytes - bytesRead;
      }
    }

    setStoreInStream(new SeekableByteArrayInputStream(
        getStoreOutStream().toByteArray()));
  }

  public abstract void deserializeFromStore(UdfSerializationContext context,
                                            Design design)
      throws InvalidOperationException, IOException;

  public abstract void serializeToStream(Design design,
                                         UdfSerializationContext context)
      throws IOException;
}
