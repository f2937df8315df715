/*
 * Rebuilds PICL packets from chunks that arrive over BLE. PushData adds each chunk to shared
 * buffers, and getNextPiclPacket checks the 20-byte header to see whether a whole packet has
 * arrived, returning null until it has. PushData must be called before getNextPiclPacket, because
 * inputStream starts out null. Two header forms are handled: an LZ4-compressed frame marked by
 * 0x8F 0x99, and a frame that starts with a 16-byte GUID followed by a little-endian payload
 * length. When a packet is returned, all buffers are reset.
 */
package com.garderio.printengine.ble;

import com.garderio.printengine.monitoringengine.constants.CompactPacketIdentifierGUID;
import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jpountz.lz4.LZ4FastDecompressor;
import net.jpountz.lz4.LZ4Factory;

class PiclDataProcessor{

    private int totalLength = 0;
    private byte[] totalOutputData = null;
    private List<byte[]> inputBuffer = new ArrayList<byte[]>();
    private boolean foundTheHeader;
    private int payloadLength;
    private PICLType type;
    int pos;
    public ByteArrayOutputStream  outputStream = new ByteArrayOutputStream();
    public ByteArrayInputStream inputStream = null;
    private final byte[] piclHeader = new byte[20];
    private final byte[] piclGuid = new byte[16];

    public PiclDataProcessor()
    {
    }

    public int getPosition()
    {
        return this.pos;
    }

    public PICLType getHeaderType()
    {
        return this.type;
    }

    /**
     * Rebuilds totalOutputData from every chunk on each call, and also rebuilds inputStream from
     * outputStream. For example, chunks of 10 and 15 bytes give a 25-byte array and a 25-byte
     * stream read from position 0.
     */
    public void PushData(byte[] incomingData) {
        totalLength += incomingData.length;
        this.totalOutputData = new byte[totalLength];
        this.inputBuffer.add(incomingData);
        int outputIndex = 0;
        for(int i = 0; i < this.inputBuffer.size(); i++)
        {
            for(int byteIndex = 0; byteIndex < this.inputBuffer.get(i).length; byteIndex++)
            {
                this.totalOutputData[outputIndex] = this.inputBuffer.get(i)[byteIndex];
                outputIndex++;
            }
        }
        this.outputStream.write(incomingData, 0, incomingData.length);
        byte[] copy = this.outputStream.toByteArray();
        this.inputStream = new ByteArrayInputStream(copy);
    }




    /**
     * Parses either a direct print (scan and print) or full picl print packet from an input stream.
     * Be careful because this results in all prior data being gone. So extra data with no termination might empty out
     * the input stream.
     * @return the packet data, or null if the packet is not complete yet
     */
    public byte[] getNextPiclPacket()
    {
        try {
            //If we haven't found the header
            if (!this.foundTheHeader) {
                //Wait until a full header is available
                if (this.inputStream.available() < this.piclHeader.length) {
                    //This is not a complete message
                    return null;
                } else {
                    //peek to the bytearray and see if we have the complete packet
                    this.inputStream.reset();
                    inputStream.read(this.piclHeader, 0, this.piclHeader.length);

                    //LZ4 compressed packet
                    if (this.piclHeader[0] == (byte) 0x8F && this.piclHeader[1] == (byte) 0x99)
                    {
                        // Bytes 2 to 5 hold the frame length, which counts the 4-byte decompressed
                        // size in bytes 6 to 9 plus the compressed data from byte 10 on. A whole
                        // frame is therefore 2 + 4 + length3 bytes. For example, length3 = 12
                        // means 8 compressed bytes and an 18-byte frame.
                        int length3 = this.piclHeader[2] & 0xff |
                                (this.piclHeader[3] & 0xff) << 8 |
                                (this.piclHeader[4] & 0xff) << 16 |
                                (this.piclHeader[5] & 0xff) << 24;

                        this.payloadLength = this.piclHeader[6] & 0xff |
                                (this.piclHeader[7] & 0xff) << 8 |
                                (this.piclHeader[8] & 0xff) << 16 |
                                (this.piclHeader[9] & 0xff) << 24;

                        //minus 4 bytes of the original length
                        byte[] agivenNumber = new byte[length3 - 4];
                        this.inputStream.reset();

                        // foundTheHeader stays false here, so the next call reads and parses the
                        // header again from position 0.
                        if (this.inputStream.available() < length3 + 6) {
                            return null;
                        } else {
                            byte[] t = new byte[this.inputStream.available()];
                            this.inputStream.read(t);

                            System.arraycopy(t, 10, agivenNumber, 0, length3 - 4);

                            byte[] escapedData = new byte[this.payloadLength];



                            LZ4FastDecompressor decompressor = LZ4Factory.
                                    fastestInstance().
                                    fastDecompressor();



                            // The fast decompressor needs the exact decompressed size, which it
                            // takes from payloadLength.
                            decompressor.decompress(agivenNumber, 0, escapedData, 0, this.payloadLength);

                            new String(escapedData, StandardCharsets.US_ASCII);

                            // The first 16 decompressed bytes are kept as the GUID, but the type
                            // is set to None whatever they hold.
                            System.arraycopy(escapedData, 0, piclGuid, 0, piclGuid.length);

                            this.type = PICLType.None;

                            this.inputStream.reset();
                            this.inputStream = new ByteArrayInputStream(new byte[0]);
                            this.outputStream = new ByteArrayOutputStream();
                            this.totalLength = 0;
                            this.inputBuffer = new ArrayList<byte[]>();
                            this.foundTheHeader = false;
                            this.totalOutputData = null;
                            return escapedData;
                        }
                    }
                    else
                    {
                        // Bytes 16 to 19 give the payload length that follows the 20-byte header,
                        // and bytes 0 to 15 are the GUID that selects the type.
                        this.payloadLength = this.piclHeader[16] & 0xff |
                                (this.piclHeader[17] & 0xff) << 8 |
                                (this.piclHeader[18] & 0xff) << 16 |
                                (this.piclHeader[19] & 0xff) << 24;
                        System.arraycopy(this.piclHeader, 0, piclGuid, 0, piclGuid.length);
                        //Message is Compact
                        if(Arrays.equals(piclGuid, CompactPacketIdentifierGUID.JSONIdentifierUuid))
                        {
                            this.type = PICLType.Compact;
                        }
                        //Message is full PICL
                        else  if (Arrays.equals(piclGuid, PacketIdentiferGUID.JSONIdentifierGUID))
                        {
                            this.type = PICLType.Full;
                        }
                        else
                        {
                            // For an unknown GUID, every buffered byte is dropped before the
                            // exception is thrown, so the next packet must start at a fresh chunk.
                            inputStream.mark(0);
                            inputStream.reset();
                            this.inputStream = new ByteArrayInputStream(new byte[0]);
                            this.outputStream = new ByteArrayOutputStream();
                            this.totalLength = 0;
                            this.inputBuffer = new ArrayList<byte[]>();
                            this.totalOutputData = null;
                            throw new Exception("Unknown Packet Identifier");
                        }
                        // From now on later calls skip the header and only check whether enough
                        // bytes have been buffered.
                        this.foundTheHeader = true;
                    }
                }
            }


            //Now that we have the header, read until the end.
            int totalMessageSize = this.piclHeader.length +  payloadLength;
            // With a payload of 100, the packet is complete once 120 bytes are buffered. All
            // buffered bytes are returned, header included, and this can be more than 120.
            if (this.totalOutputData.length >= totalMessageSize) {
                this.inputStream = new ByteArrayInputStream(new byte[0]);
                this.outputStream = new ByteArrayOutputStream();
                this.totalLength = 0;
                this.inputBuffer = new ArrayList<byte[]>();
                this.foundTheHeader = false;
                byte[] dataMessage = this.totalOutputData;
                this.totalOutputData = null;
                return dataMessage;
            }
        } catch (Throwable t) {
            // The original throwable is rethrown unchanged, so callers can receive the checked
            // Exception above without it being declared.
            throw sneakyThrow(t);
        }
        return null;
    }

    //Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * None marks the LZ4 form, and Compact or Full marks the GUID matched in an uncompressed
     * header.
     */
    public enum PICLType {
        None,
        Compact,
        Full
    }
}
