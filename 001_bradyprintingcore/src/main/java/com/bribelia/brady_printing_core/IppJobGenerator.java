package com.bribelia.brady_printing_core;

import java.io.IOException;
import java.io.OutputStream;

/** Bridge to the native IPP job generator. */
public class IppJobGenerator {
  static {
    System.loadLibrary("brady_printing_core_jni");
  }

  /**
   * Generate an IPP print job byte array.
   *
   * @param jobOptions The job configuration
   * @param pageOptions The page configuration
   * @param rawRgbPixels The raw RGB pixel data
   * @return The generated IPP job as a byte array
   */
  public static byte[] generate(
      IppJobConfig jobOptions, PwgPageConfig pageOptions, byte[] rawRgbPixels) {
    // The whole job, including every pixel byte, is built into one array. The write methods
    // instead push output to a stream piece by piece.
    return nativeGenerate(jobOptions, pageOptions, rawRgbPixels);
  }

  /**
   * Writes the IPP job header to an output stream.
   *
   * @param outputStream The stream to write to
   * @param jobOptions The job configuration
   * @throws IOException if writing fails
   */
  public static void writeJobHeader(OutputStream outputStream, IppJobConfig jobOptions)
      throws IOException {
    // A non-zero native result becomes an IOException, and the code itself is dropped.
    int result = nativeWriteJobHeader(outputStream, jobOptions);
    if (result != 0) {
      throw new IOException("Failed to write job header");
    }
  }

  /**
   * Writes the PWG page header to an output stream.
   *
   * @param outputStream The stream to write to
   * @param pageOptions The page configuration
   * @throws IOException if writing fails
   */
  public static void writePageHeader(OutputStream outputStream, PwgPageConfig pageOptions)
      throws IOException {
    // No native handle is kept between calls, so each call must be given the same stream for the
    // output to form one job.
    int result = nativeWritePageHeader(outputStream, pageOptions);
    if (result != 0) {
      throw new IOException("Failed to write page header");
    }
  }

  /**
   * Writes a page band to an output stream.
   *
   * @param outputStream The stream to write to
   * @param bandPixels The pixel data for the band
   * @param width The width of the band in pixels
   * @param stride The stride of the band data
   * @throws IOException if writing fails
   */
  public static void writePageBand(
      OutputStream outputStream, byte[] bandPixels, int width, int stride) throws IOException {
    int result = nativeWritePageBand(outputStream, bandPixels, width, stride);
    if (result != 0) {
      throw new IOException("Failed to write page band");
    }
  }

  public static void writePageBand(OutputStream outputStream, byte[] bandPixels, int width) throws IOException {
    // This is the same as passing a stride of 0.
    writePageBand(outputStream, bandPixels, width, 0);
  }

  // Native calls
  private static native byte[] nativeGenerate(
      IppJobConfig jobOptions, PwgPageConfig pageOptions, byte[] rawRgbPixels);
  private static native int nativeWriteJobHeader(OutputStream outputStream, IppJobConfig jobOptions);
  private static native int nativeWritePageHeader(OutputStream outputStream, PwgPageConfig pageOptions);
  private static native int nativeWritePageBand(OutputStream outputStream, byte[] bandPixels, int width, int stride);
}
