package com.bribelia.brady_printing_core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Incremental HTTP + IPP client.
 *
 * <p>Feeds bytes to a caller-provided {@link OutputStream} using a push API.
 *
 * <p>Usage:
 *
 * <ol>
 *   <li>Construct with an OutputStream
 *   <li>{@link #writeChunkedHttpRequestHeader()}
 *   <li>{@link #writeJobHeaderChunk(IppJobConfig)}
 *   <li>For each page: {@link #writePageHeaderChunk(PwgPageConfig)} then {@link
 *       #writePageBandChunk(byte[], int)} as often as needed
 *   <li>{@link #writeChunkedHttpRequestFooter()}
 *   <li>{@link #close()}
 * </ol>
 */
public class IppHttpClient implements AutoCloseable {
  private final OutputStream _outputStream; // java owns
  /**
   * Every write passes this handle to native code. After close() it is 0 again.
   */
  private long _nativePtr = 0; // 0 <=> null pointer

  static {
    // If the library is missing, the first use of this class throws UnsatisfiedLinkError.
    System.loadLibrary("brady_printing_core_jni");
  }

  /** Construct an IppHttpClient with a custom OutputStream. */
  public IppHttpClient(OutputStream outputStream) {
    _outputStream = outputStream;
    // Each instance owns one native object, and only close() releases it here, so use
    // try-with-resources.
    _nativePtr = nativeCreate(outputStream);
  }

  /** Construct an IppHttpClient with a custom OutputStream, a hostname and a port. */
  public IppHttpClient(OutputStream outputStream, String hostName, int port) {
    _outputStream = outputStream;
    _nativePtr = nativeCreateWithHost(outputStream, hostName, port);
  }

  /**
   * This must be called before any other write. The later chunk writes depend on the request
   * started here.
   */
  public void writeChunkedHttpRequestHeader() throws IOException {
    final int rc = nativeWriteChunkedHttpRequestHeader(_nativePtr);
    // Native calls return 0 on success. Any other code becomes an IOException, and the code itself
    // is dropped.
    if (rc != 0) {
      throw new IOException("Failed to write chunked HTTP request header");
    }
  }

  public void writeJobHeaderChunk(IppJobConfig jobOptions) throws IOException {
    final int rc = nativeWriteJobHeaderChunk(_nativePtr, jobOptions);
    if (rc != 0) {
      throw new IOException("Failed to write job header chunk");
    }
  }

  public void writePageHeaderChunk(PwgPageConfig pageOptions) throws IOException {
    final int rc = nativeWritePageHeaderChunk(_nativePtr, pageOptions);
    if (rc != 0) {
      throw new IOException("Failed to write page header chunk");
    }
  }

  /**
   * The band is handed to native code as is. Width and stride are not checked on this side.
   */
  public void writePageBandChunk(byte[] bandPixels, int width, int stride) throws IOException {
    final int rc = nativeWritePageBandChunk(_nativePtr, bandPixels, width, stride);
    if (rc != 0) {
      throw new IOException("Failed to write page band chunk");
    }
  }

  public void writePageBandChunk(byte[] bandPixels, int width) throws IOException {
    // This is the same as passing a stride of 0.
    writePageBandChunk(bandPixels, width, 0);
  }

  public void writeChunkedHttpRequestFooter() throws IOException {
    final int rc = nativeWriteChunkedHttpRequestFooter(_nativePtr);
    if (rc != 0) {
      throw new IOException("Failed to write chunked HTTP request footer");
    }
  }

  /**
   * Closing twice does nothing because the handle is zeroed after destroy. Writes after close pass
   * a zero handle to native code.
   */
  @Override
  public void close() {
    if (_nativePtr != 0) {
      nativeDestroy(_nativePtr);
      _nativePtr = 0;
    }
  }

  private native long nativeCreate(OutputStream outputStream);

  private native long nativeCreateWithHost(OutputStream outputStream, String hostname, int port);

  private native void nativeDestroy(long nativePtr);

  private native int nativeWriteChunkedHttpRequestHeader(long nativePtr);

  private native int nativeWriteJobHeaderChunk(long nativePtr, IppJobConfig jobOptions);

  private native int nativeWritePageHeaderChunk(long nativePtr, PwgPageConfig pageOptions);

  private native int nativeWritePageBandChunk(
      long nativePtr, byte[] bandPixels, int width, int stride);

  private native int nativeWriteChunkedHttpRequestFooter(long nativePtr);
}
