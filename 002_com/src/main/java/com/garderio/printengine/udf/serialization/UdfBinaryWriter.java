package com.garderio.printengine.udf.serialization;

import android.graphics.Color;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.common.RectDouble;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

public class UdfBinaryWriter
{
    ///
    /// The size of the buffer holding the 7-bit encoded string length prefix.
    ///
    private static final int LENGTH_MAX_SIZE = 4;

    /// The maximum number of encoded bytes allowed for a string.
    private static final int LENGTH_MAX_VALUE = 65536;

    /// The reference to the underlying stream.
    private final DataOutputStream outStream;

    /**
     * Construct an instance of the UdfBinaryWriter
     * 
     * @param stream The output stream
     */
    public UdfBinaryWriter(OutputStream stream)
    {
        this.outStream = new DataOutputStream(stream);
    }

    /** Writes the contents of the byte array.
     **/
    public void write(byte buffer[]) throws IOException
    {
        write(buffer, 0, buffer.length);
    }

    /** Writes the contents of the byte array.
     **/
    public void write(byte buffer[], int offset, int length) throws IOException
    {
        outStream.write(buffer, offset, length);
    }

    /**
     * Writes a byte to the underlying stream.
     *
     * @param value The byte to write to the underlying stream.
     */

    public void writeUdfByte(byte value)
    {
        try
        {
            outStream.writeByte(value);
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    /// <summary>
    /// Writes a one-byte boolean to the current stream and advances the stream position by one byte.
    /// </summary>
    /// <param name="value">The <c>bool</c> value to write.</param>
    ///
    public void writeUdfBoolean(boolean value) throws IOException
    {
        outStream.writeBoolean(value);
    }

    /// <summary>
    /// Writes a four-byte signed integer to the current stream and advances the stream position by four bytes.
    /// </summary>
    /// <param name="value">The <c>int</c> value to write.</param>
    ///
    public void writeUdfInt(int value) throws IOException {
        // In Android build, we are operating on little endian buffers. So writeInt() needs to
        // reverse the order to write the correct value.
        outStream.writeInt(Integer.reverseBytes(value));
    }

    /// <summary>
    /// Writes a global unique identifier (GUID) to the current stream and advances the stream position by that many bytes.
    /// </summary>
    /// <param name="value">The <c>GUID</c> value to write.</param>
    ///
    public void writeUdfGuid(UUID value) throws IOException {

        writeUdfByte((byte)16);

        // The first three GUID fields are stored little-endian, the last eight bytes as they are
        long msb = value.getMostSignificantBits();
        long lsb = value.getLeastSignificantBits();
        int doubleWord = Integer.reverseBytes((int)(msb >> 32));
        short word1 = Short.reverseBytes((short)(msb >> 16 & 0xFFFF));
        short word2 = Short.reverseBytes((short)(msb & 0xFFFF));

        outStream.writeInt(doubleWord);
        outStream.writeShort(word1);
        outStream.writeShort(word2);
        outStream.writeLong(lsb);
    }

    /// <summary>
    /// Writes four-byte UDF color to the current stream and advances the stream position by that many bytes.
    /// </summary>
    /// <param name="color">The color to write.</param>
    ///
    public void writeUdfColor(int color)
    {
        writeUdfByte((byte)Color.alpha(color));
        writeUdfByte((byte)Color.red(color));
        writeUdfByte((byte)Color.green(color));
        writeUdfByte((byte)Color.blue(color));
    }

    /// <summary>
    /// Writes four-byte PeTypes color to the current stream and advances the stream position by that many bytes.
    /// </summary>
    /// <param name="color">The color to write.</param>
    ///
    public void writePeTypesColor(Color color)
    {
        // Color components are floats in [0, 1]; scale them to a byte range
        writeUdfByte((byte)(int)(color.alpha() * 255));
        writeUdfByte((byte)(int)(color.red() * 255));
        writeUdfByte((byte)(int)(color.green() * 255));
        writeUdfByte((byte)(int)(color.blue() * 255));
    }

    /// <summary>
    /// Writes a <c>PointDouble</c> structure to the current stream and advances the stream position by sixteen bytes.
    /// </summary>
    /// <param name="point">The <c>PointDouble</c> structure to write.</param>
    /// <see cref="UdfBinaryReader.ReadUdfPointDouble" />
    ///
    public void writeUdfPointDouble(PointDouble point) throws IOException
    {
        writeUdfDouble(point.getX());
        writeUdfDouble(point.getY());
    }

    /// <summary>
    /// Writes a <c>Point</c> structure to the current stream and advances the stream position by sixteen bytes.
    /// </summary>
    /// <param name="point">The <c>Point</c> structure to write.</param>
    /// <see cref="UdfBinaryReader.ReadUdfPoint" />
    ///
    public void writeUdfPoint(Point point) throws IOException
    {
        writeUdfDouble(point.getX());
        writeUdfDouble(point.getY());
    }

    /// <summary>
    /// Writes a <c>RectDouble</c> structure to the current stream and advances the stream position by
    /// 1 byte if empty and by 33 bytes if not empty.
    /// </summary>
    /// <param name="rd">The <c>RectDouble</c> structure to write.</param>
    /// <see cref="UdfBinaryReader.ReadUdfRectDouble" />
    ///
    public void writeUdfRectDouble(RectDouble rd) throws IOException {
        if (rd.isEmpty())
        {
            writeUdfBoolean(true);
        }
        else
        {
            writeUdfBoolean(false);
            writeUdfDouble(rd.getLeft());
            writeUdfDouble(rd.getTop());
            writeUdfDouble(rd.getWidth());
            writeUdfDouble(rd.getHeight());
        }
    }

    /// <summary>
    /// Writes a <c>Rect</c> structure to the current stream and advances the stream position by
    /// 1 byte if empty and by 33 bytes if not empty.
    /// </summary>
    /// <param name="rect">The <c>Rect</c> structure to write.</param>
    /// <see cref="UdfBinaryReader.ReadUdfRect" />
    ///
    public void writeUdfRect(Rect rect) throws IOException {
        if (rect.IsEmpty())
        {
            writeUdfBoolean(true);
        }
        else
        {
            writeUdfBoolean(false);
            writeUdfDouble(rect.getX());
            writeUdfDouble(rect.getY());
            writeUdfDouble(rect.getWidth());
            writeUdfDouble(rect.getHeight());
        }
    }

    /// <summary>
    /// Write a length-prefixed array of bytes to the stream. The length is the size of the backing array.
    /// </summary>
    /// <param name="bytes">The byte array to write</param>
    /// <remarks>If the byte array is empty then just a zero length will be written to the stream</remarks>
    ///
    public void writeUdfByteBuffer(ByteBuffer bytes) throws IOException {
        writeUdfLong(bytes.array().length);
        outStream.write(bytes.array());
    }

    /// <summary>
    /// Write a length-prefixed array of bytes to the stream. The length is the size of the stream.
    /// </summary>
    /// <param name="stream">The byte array to write</param>
    /// <remarks>If the byte array is empty then just a zero length will be written to the stream</remarks>
    ///
    public void writeUdfByteArrayOutputStream(ByteArrayOutputStream stream) throws IOException {
        writeUdfLong(stream.size());
        outStream.write(stream.toByteArray());
    }

    /// <summary>
    /// Writes an eight-byte temporal value to the current stream and advances the
    /// stream 8 bytes.
    /// </summary>
    /// <param name="calendar">The Calendar value to write.</param>
    /// <see cref="UdfBinaryReader.ReadUdfDate" />
    ///
    public void writeUdfDate(Calendar calendar) throws IOException
    {
        writeUdfLong(calendar.getTimeInMillis());
    }

    /// <summary>
    /// Writes an eight-byte floating-point value to the current stream and advances the stream position by eight bytes.
    /// </summary>
    /// <param name="value">The double value to write.</param>
    ///
    public void writeUdfDouble(double value) throws IOException {
        long longVal = Double.doubleToLongBits(value);
        outStream.writeLong(Long.reverseBytes(longVal));
    }

    /// <summary>
    /// Writes an eight-byte integer to the current stream and advances the stream position by eight bytes.
    /// </summary>
    /// <param name="value">The long value to write.</param>
    ///
    public void writeUdfLong(long value) throws IOException
    {
        outStream.writeLong(Long.reverseBytes(value));
    }

    /// <summary>
    /// Writes a length-prefixed string to this stream in modified UTF-8,
    /// and advances the current position of the stream accordingly.
    /// </summary>
    /// <param name="value">The string value to write.</param>
    ///
    public void writeUdfString(String value) throws IOException {
        if (value == null)
            value = "";

        int length = value.length();
        int totalLength = 0;

        for (int i = 0; i < length; i++)
        {
            char ch = value.charAt(i);
            if (ch >= 1 && ch <= 127)
                totalLength += 1;
            else if (ch > 2047)
                totalLength += 3;
            else
                totalLength += 2;
        }

        if (totalLength <= UdfBinaryWriter.LENGTH_MAX_VALUE)
        {
            // 7-bit encoded length prefix
            byte[] header = new byte[UdfBinaryWriter.LENGTH_MAX_SIZE];
            int headerLength = 0;
            int val;

            val = totalLength;

            while (val > 127)
            {
                header[headerLength++] = (byte)(val | 128);
                val >>= 7;
            }

            header[headerLength++] = (byte)val;

            byte[] buffer = new byte[headerLength + totalLength];

            // Copy existing header contents
            for (int i = 0; i < headerLength; i++)
                buffer[i] = header[i];

            // Encode the characters as modified UTF-8
            int ansiBufferCount = 0;
            int bufferCount = headerLength;
            char ch;

            // First loop copies the leading run of single-byte characters
            while (ansiBufferCount < length)
            {
                ch = value.charAt(ansiBufferCount);

                if (ch >= 1 && ch <= 127)
                    buffer[bufferCount++] = (byte)ch;
                else
                    break;

                ansiBufferCount++;
            }

            // Second loop encodes the remaining characters
            while (ansiBufferCount < length)
            {
                ch = value.charAt(ansiBufferCount);

                if (ch >= 1 && ch <= 127)
                    buffer[bufferCount++] = (byte)ch;
                else if (ch > 2047)
                {
                    buffer[bufferCount++] = (byte)(224 | ch >> 12 & 15);
                    buffer[bufferCount++] = (byte)(128 | ch >> 6 & 63);
                    buffer[bufferCount++] = (byte)(128 | ch & 63);
                }
                else
                {
                    buffer[bufferCount++] = (byte)(192 | ch >> 6 & 31);
                    buffer[bufferCount++] = (byte)(128 | ch & 63);
                }

                ansiBufferCount++;
            }

            write(buffer, 0, buffer.length);
        }
        else
        {
            throw new UTFDataFormatException("encoded string too long: " + totalLength + " bytes");
        }
    }

    public void writeUdfMemoryStream(ByteArrayOutputStream stream) throws IOException
    {
        // first write the stream length
        long streamLength = stream.size();
        writeUdfLong(streamLength);

        // then write the values
        outStream.write(stream.toByteArray());
    }

    /**
     * Rethrows any throwable without it having to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
