/*
 * Wraps the base job stream in a length-framed binary container held in a ByteArrayOutputStream.
 * While _wroteNumberOfLabels is false, it first writes the job's page count as a little-endian
 * int. Each job then reserves two 4-byte length fields. When the base class reaches the job-name
 * point, the second field is patched with the header length minus 4. At job end, the first field
 * is patched with the number of bytes after both fields. Each patch copies the buffer, edits the
 * copy and writes it back, since ByteArrayOutputStream has no in-place write.
 */
package com.garderio.printengine.printing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class VglRlePrintDataGenerator6 extends VglRlePrintDataGenerator5 {
  /**
   * This flag is static, so it is shared by all instances. After the first job writes the
   * page-count prefix, later jobs skip it unless the flag is set back to false.
   */
  public static boolean _wroteNumberOfLabels = false;

  private ByteArrayOutputStream _printJobBinaryStream;
  /**
   * Stream position of the first reserved length field for the current job; both patches index
   * from it.
   */
  private int _printJobStreamOffset;

  private final int _headerSize = 8;

  private byte[] _int32bytes = new byte[4];

  private final ByteArrayOutputStream _updatedJobBinaryStream = new ByteArrayOutputStream();

  public VglRlePrintDataGenerator6() {
  }

  @Override
  public void OnPrintJobStart(DirectRenderData renderData) {
    // PrintJobOutputStream must be a ByteArrayOutputStream, otherwise this cast throws
    // ClassCastException.
    _printJobBinaryStream = (ByteArrayOutputStream) renderData.PrintJobOutputStream;

    // once per job pack page count
    if (!_wroteNumberOfLabels) {
      _int32bytes = ByteBuffer
          .allocate(4)
          .order(ByteOrder.LITTLE_ENDIAN).putInt(renderData.printJobPageCount).array();

      try {
        _printJobBinaryStream.write(_int32bytes);
      } catch (IOException e) {

        System.out.println(e.getMessage());
      }

      _wroteNumberOfLabels = true;
    }
    _printJobStreamOffset = _printJobBinaryStream.size();

    // reserve two 4-byte length fields as placeholders
    _int32bytes = ByteBuffer
        .allocate(_headerSize)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putInt(0)
        .array();

    try {
      _printJobBinaryStream.write(_int32bytes);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void OnWritePrintJobName(DirectRenderData renderData) {
    // This is measured before the dummy name is written. When called from PrintJobStart, nothing
    // is written between the two hooks, so the value is 8 and the stored field is 4.
    int headerLength = _printJobBinaryStream.size() - _printJobStreamOffset;
    String printJobName = "12345678901234567890123456789012";

    // send dummy job name to this point in stream
    VglStxCommands.SendPrintJobName(_printJobBinaryStream, printJobName);

    // overwrite the second length field with the header length
    _int32bytes = ByteBuffer
        .allocate(4)
        .order(ByteOrder.LITTLE_ENDIAN).putInt(headerLength-4).array();

    byte[] buffer = _printJobBinaryStream.toByteArray();

    // Bytes 4 to 7 past the job offset hold the second length field.
    for (int i = 0; i < _int32bytes.length; i++) {
      buffer[_printJobStreamOffset + 4 + i] = _int32bytes[i];
    }

    _printJobBinaryStream.reset();

    try {
      _printJobBinaryStream.write(buffer);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void OnPrintJobEnd(DirectRenderData renderData) {
    // determine total length of the payload after the two length fields
    int totalLength = _printJobBinaryStream.size() - _printJobStreamOffset - _headerSize;

    // Example: an offset of 4 and a final size of 1012 give 1000, which goes into bytes 0 to 3
    // past the offset.
    _int32bytes = ByteBuffer
        .allocate(4)
        .order(ByteOrder.LITTLE_ENDIAN).putInt(totalLength).array();

    byte[] buffer = _printJobBinaryStream.toByteArray();

    for (int i = 0; i < _int32bytes.length; i++) {
      buffer[_printJobStreamOffset + i] = _int32bytes[i];

    }

    _printJobBinaryStream.reset();

    try {
      _printJobBinaryStream.write(buffer);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
