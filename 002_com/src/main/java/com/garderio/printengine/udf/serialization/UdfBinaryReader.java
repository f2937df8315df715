package com.garderio.printengine.udf.serialization;

import android.graphics.Color;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.common.RectDouble;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class UdfBinaryReader
{
    /// The reference to the underlying stream.
    ///
    private final DataInputStream inStream;

    /**
     * Construct an instance of the UdfBinaryReader
     * 
     * @param input The input stream to read the UDF entities from
     */
    public UdfBinaryReader(InputStream input)
    {
        inStream = new DataInputStream(input);
    }

    /// Returns the underlying stream.
    ///
    /// <returns>The stream the reader reads from.</returns>
    /// 
    public InputStream getBaseStream() { return inStream; }

    /**
     * Read into an array of bytes
     *
     * @param buffer The buffer to read into.
     * @param offset  The offset to start reading into the buffer.
     * @param count   The number of bytes to read into the buffer.
     * @return A 32-bit signed integer specifying the number of bytes that were read
     * @throws IOException Input file was not found or some other IOException exception
     */
    public int read(byte buffer[], int offset, int count) throws IOException
    {
        return inStream.read(buffer, offset, count);
    }

    /// <summary>
    /// Reads one byte from the stream and interprets it as a boolean.
    /// </summary>
    /// <returns>A boolean value.</returns>
    ///
    public boolean readUdfBoolean() throws IOException
    {
        return inStream.readBoolean();
    }

    /**
     * Read a signed byte.
     *
     * @return the byte read from the stream.
     */

    public byte readUdfByte()
    {
        try
        {
            return inStream.readByte();
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }

    }

    /// <summary>
    /// Reads four bytes from the stream and interprets them as a little-endian 32-bit signed integer.
    /// </summary>
    /// <returns>A four-byte signed integer.</returns>
    ///
    public int readUdfInt() throws IOException {
        // In Android build, we are operating on LittleEndian buffers. So readInt() needs to
        // reverse the order to get back the correct value.
        return Integer.reverseBytes(inStream.readInt());
    }

    /// <summary>
    /// Reads a global unique identifier (GUID) from the stream.
    /// </summary>
    /// <returns>A GUID from the stream.</returns>
    ///  
    public UUID readUdfGuid() throws IOException {
        UUID decodedGuid = new UUID(0, 0);
        byte size = readUdfByte();
        if (size > 0) {
            byte[] guidBytes = new byte[size];
            inStream.readFully(guidBytes);

            ByteBuffer guidBuffer = ByteBuffer.wrap(guidBytes);

            int doubleWord = guidBuffer.getInt(0);
            short word1 = guidBuffer.getShort(4);
            short word2 = guidBuffer.getShort(6);
            long uint64 = guidBuffer.getLong(8);

            // The first three GUID fields are stored little-endian, the last eight bytes as they are
            decodedGuid = new UUID((((long) Integer.reverseBytes(doubleWord)) << 32) | ((((long) Short.reverseBytes(word1)) & 0xffff) << 16) | (((long) Short.reverseBytes(word2)) & 0xffff), uint64);

        }
        return decodedGuid;
    }

    /// <summary>
    /// Reads a UDF color from the stream.
    /// </summary>
    /// <returns>A four-byte signed integer.</returns>
    ///
    public int readUdfColor() {
        return Color.argb(readUdfByte() & 0xff, readUdfByte() & 0xff, readUdfByte() & 0xff, readUdfByte() & 0xff);
    }

    /// <summary>
    /// Reads a PE Types color from the stream.
    /// </summary>
    /// <returns>A Color object.</returns>
    ///
    public Color readPeTypesColor() { return Color.valueOf(readUdfColor()); }


    /// <summary>
    /// Reads a double-precision PointDouble structure from the stream.
    /// </summary>
    /// <returns>PointDouble</returns>
    /// <see cref="UdfBinaryWriter.WriteUdfPointDouble(PointDouble)" />
    ///
    public PointDouble readUdfPointDouble() throws IOException
    {
        PointDouble point = new PointDouble();
        point.setX(readUdfDouble());
        point.setY(readUdfDouble());
        return point;
    }

    /// <summary>
    /// Reads a PeTypes.Point structure from the stream.
    /// </summary>
    /// <returns>Point</returns>
    /// <see cref="UdfBinaryWriter.WriteUdfPoint(Point)" />
    ///
    public Point readUdfPoint() throws IOException
    {
        return new Point(readUdfDouble(), readUdfDouble());
    }

    /// <summary>
    /// Reads a double-precision RectDouble structure from the stream.
    /// </summary>
    /// <returns>RectDouble.</returns>
    /// <see cref="UdfBinaryWriter.WriteUdfRectDouble(RectDouble)" />
    ///
    public RectDouble readUdfRectDouble() throws IOException
    {
        RectDouble rd = new RectDouble();
        boolean isEmpty = inStream.readBoolean();
        if (!isEmpty)
        {
            rd.setLeft(readUdfDouble());
            rd.setTop(readUdfDouble());
            rd.setWidth(readUdfDouble());
            rd.setHeight(readUdfDouble());
        }

        return rd;
    }

    /// <summary>
    /// Reads a PeTypes.Rect structure from the stream.
    /// </summary>
    /// <returns>PeTypes.Rect.</returns>
    /// <see cref="UdfBinaryWriter.WriteUdfRect(Rect)" />
    ///
    public Rect readUdfRect() throws IOException
    {
        Rect rect = new Rect(0.0, 0.0, 0.0, 0.0);
        boolean isEmpty = readUdfBoolean();

        if (!isEmpty)
        {
            rect.setX(readUdfDouble());
            rect.setY(readUdfDouble());
            rect.setWidth(readUdfDouble());
            rect.setHeight(readUdfDouble());
        }

        return rect;
    }


    ///  <summary>
    ///  Reads a length-preceded byte array from the stream.
    /// <summary>
    public ByteBuffer readUdfByteBuffer() throws IOException
    {
        // first read the length
        long length = readUdfLong();
        ByteBuffer buffer;

        if (length == 0) buffer = ByteBuffer.allocate(0);

        buffer = ByteBuffer.allocate((int)length);
        // then read and store the values
        while (length > 0)
        {
            buffer.put(readUdfByte());
            length--;
        }

        // Flipped so the bytes read are the buffer's remaining content.
        buffer.flip();
        return buffer;
    }

    /// <summary>
    /// Reads an 8-byte temporal value as a Calendar object from the current stream and advances the stream eight bytes.
    /// <summary>
    /// <seealso cref="UdfBinaryWriter.WriteUdfDate(Calendar)" />
    ///
    public Calendar readUdfDate() throws IOException
    {
        long val = readUdfLong();
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(val);

        return calendar;
    }

    /// <summary>
    /// Reads an 8-byte floating point from the stream.
    /// </summary>
    /// <returns>An 8-byte floating point from the stream.</returns>
    ///
    public double readUdfDouble() throws IOException
    {
        long val = readUdfLong();
        return Double.longBitsToDouble(val);
    }

    /// <summary>
    /// Reads an 8-byte signed integer from the current stream.
    /// </summary>
    /// <returns>An 8-byte signed integer from the current stream.</returns>
    ///
    public long readUdfLong() throws IOException
    {
        // The value is stored little-endian
        return Long.reverseBytes(inStream.readLong());
    }

    /// <summary>
    /// Reads a string from the current stream.
    /// </summary>
    /// <returns>A string from the current stream.</returns>
    ///
    public String readUdfString() throws IOException
    {
        int value = 0;

        for (int i = 0; i <= 4; i++)
        {
            int digit = readUdfByte();
            value |= (digit & 0x7F) << (i * 7);

            if ((digit & 0x80) == 0) break;
        }

        byte[] bytes = new byte[value];
        char[] chars = new char[value];

        inStream.readFully(bytes, 0, value);

        // Decode the modified UTF-8 bytes into characters
        int byteCounter = 0, charCounter = 0;
        int currentByteValue;

        while (byteCounter < value)
        {
            currentByteValue = bytes[byteCounter] & 0xFF;

            if (currentByteValue > 127) break;

            byteCounter++;
            chars[charCounter++] = (char) currentByteValue;
        }

        while (byteCounter < value)
        {
            final byte currentByte = bytes[byteCounter];
            int nextByteValue;
            int nextByteNextValue;

            switch ((currentByte & 0xFF) >> 4)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    byteCounter++;
                    chars[charCounter++] = (char)(currentByte & 0xFF);
                    break;

                case 12:
                case 13:
                    if (byteCounter + 2 <= value)
                    {
                        nextByteValue = bytes[byteCounter + 1];

                        if ((nextByteValue & 0xC0) != 0x80)
                        {
                            throw new UTFDataFormatException("malformed input around byte " + (byteCounter + 2));
                        }

                        chars[charCounter++] = (char) (((currentByte & 0x1F) << 6) | (nextByteValue & 0x3F));
                        byteCounter += 2;
                    }
                    else
                    {
                        throw new UTFDataFormatException("malformed input: partial character at end");
                    }

                    break;

                case 14:
                    if (byteCounter + 3 <= value)
                    {
                        nextByteValue = bytes[byteCounter + 1];
                        nextByteNextValue = bytes[byteCounter + 2];

                        if ((nextByteValue & 0xC0) != 0x80 || (nextByteNextValue & 0xC0) != 0x80)
                        {
                            throw new UTFDataFormatException("malformed input around byte " + (byteCounter + 2));
                        }

                        chars[charCounter++] = (char) (((currentByte & 0x0F) << 12) | ((nextByteValue & 0x3F) << 6) | (nextByteNextValue & 0x3F));
                        byteCounter += 3;
                        break;
                    }
                    else
                    {
                        throw new UTFDataFormatException("malformed input: partial character at end");
                    }

                default:
                    throw new UTFDataFormatException("malformed input around byte " + byteCounter);
            }
        }

        return new String(chars, 0, charCounter);
    }

    /// <summary>
    /// Reads a length-prefixed byte sequence from the current stream into a ByteArrayOutputStream.
    /// <summary>
    /// <seealso cref="UdfBinaryWriter.WriteUdfMemoryStream(ByteArrayOutputStream)" />
    ///
    public ByteArrayOutputStream readUdfMemoryStream() throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte val;

        // first read the length
        long streamLength = readUdfLong();

        // then read the values
        while (streamLength > 0)
        {
            val = readUdfByte();
            stream.write(val);
            streamLength--;
        }

        return stream;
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
