package com.bribelia.brady_printing_core;

import java.io.IOException;
import java.io.InputStream;

/** Reads and parses an IPP HTTP response into an IppResponse using native code. */
public class IppHttpResponseReader {
  static {
    System.loadLibrary("brady_printing_core_jni");
  }

  /**
   * Read and parse an IPP HTTP response from an InputStream.
   *
   * @param responseStream InputStream to read the HTTP response from
   * @return Parsed IppResponse
   * @throws IOException if an I/O error occurs
   */
  public static IppResponse read(InputStream responseStream) throws IOException {
    // This method adds no checks, so any IOException or error state comes from native code.
    return nativeRead(responseStream);
  }

  /**
   * Parse an IPP body from raw bytes with HTTP status info.
   *
   * @param httpStatusLine HTTP status line (e.g., "HTTP/1.1 200 OK")
   * @param httpStatusCode HTTP status code (e.g., 200)
   * @param ippBody IPP response body bytes
   * @return Parsed IppResponse
   */
  public static IppResponse parseIppBody(String httpStatusLine, int httpStatusCode, byte[] ippBody) {
    // Nothing is read from a stream here. The caller supplies the HTTP status it already parsed.
    return nativeParseIppBody(httpStatusLine, httpStatusCode, ippBody);
  }

  private static native IppResponse nativeRead(InputStream responseStream);

  private static native IppResponse nativeParseIppBody(
      String httpStatusLine, int httpStatusCode, byte[] ippBody);
}
