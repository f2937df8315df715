/*
 * Carries framed print and status traffic over an Android Bluetooth RFCOMM socket to the device
 * whose MAC address is in the connection context. Connect opens the socket, falling back to a
 * reflective socket on channel 5, and records the session id that Write puts in its headers.
 * Disconnect closes the socket and clears both the socket and the port-open flag. Write and
 * SendPrintData put segment headers from BluetoothProtocolHelper in front of the payload and share
 * one lock, so their frames do not interleave. Read parses a 10-byte segment header, a 20-byte
 * sub-header and the payload under its own lock. Failures are logged and come back as null, false
 * or a RuntimeException.
 */
package com.garderio.printengine.monitoringengine;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DroidBluetoothConnectionClient implements IConnectionClient {
    private final DroidBluetoothConnectionContext _bluetoothConnectionContext;
    /**
     * Volatile so isSocketConnected on another thread sees the socket that Connect or Disconnect
     * last set; null means no connection.
     */
    private volatile BluetoothSocket _bluetoothSocket;
    /**
     * Written into Write's headers and compared against byte 2 of each received segment header.
     */
    private int _sessionId;
    /**
     * Set by the first Write after a connect so the open header goes out once per connection;
     * Disconnect clears it.
     */
    private boolean _isPiclPortOpen = false;
    /**
     * Separate read and write locks let one read and one write run at once; the connection lock
     * must be reentrant because Connect calls Disconnect while holding it.
     */
    private final Lock _writeLock = new ReentrantLock();
    private final Lock _readLock = new ReentrantLock();
    private final Lock _connectionLock = new ReentrantLock();

    public DroidBluetoothConnectionClient(ConnectionContext connectionContext) {
        _bluetoothConnectionContext = (DroidBluetoothConnectionContext) connectionContext;
    }

    /**
     * Masks each signed byte into 0..255 for the checksum helper, e.g. (byte)0xF0, which is -16,
     * becomes 240.
     */
    private int[] convertBytesToInts(byte[] bytes) {
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = bytes[i] & 0xFF;
        }
        return ints;
    }

    /**
     * Blocks until exactly requestedAmount bytes arrive and returns them, or returns null on a
     * negative amount, a 30-second stall or any stream error, including a null socket. A request
     * for 0 returns an empty array without reading. Each read asks for at most 8192 bytes, so
     * 20000 bytes need at least three reads: 8192, 8192 and 3616.
     */
    private byte[] ReadUntilAllBytesReceived(int requestedAmount) {
        Log.d("Start of ReadUntilAllBytesReceived","");
        InputStream inputStream;
        if (requestedAmount < 0) {
            Log.d("End of ReadUntilAllBytesReceived","requestedAmount < 0");
            return null;
        }
        try {
            inputStream = _bluetoothSocket.getInputStream();
            int chunkSize = Math.min(requestedAmount, 8192);
            ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            int totalAmountRead = 0;
            while (totalAmountRead < requestedAmount) {
                // The 30-second limit restarts for every chunk, so a slow but steady stream never
                // times out; polling available() every 200 ms keeps read from blocking with no
                // data.
                LocalDateTime startTime = LocalDateTime.now();
                while (inputStream.available() < 1) {
                    LocalDateTime currentTime = LocalDateTime.now();
                    if (Duration.between(startTime, currentTime).getSeconds() >= (30)) {
                        Log.d("Middle of ReadUntilAllBytesReceived","no bytes available");
                        return null;
                    }
                    Thread.sleep(200);
                }
                // Capping the request at the remaining count keeps this read from consuming bytes
                // that belong to the next frame.
                int amountRead = inputStream.read(chunk, 0, Math.min(chunk.length, requestedAmount -  totalAmountRead));

                // A result of 0 or -1 is turned into an exception so the catch below returns null.
                if (amountRead < 1) {
                    Log.d("End of ReadUntilAllBytesReceived","amountRead < 1");
                    throw new Exception("Input stream read error");
                }

                received.write(chunk, 0, amountRead);
                totalAmountRead += amountRead;
            }

            return received.toByteArray();

        }
        catch (Exception ex) {
            System.out.print(ex.getMessage());
        }

        return null;
    }

    public boolean isSocketConnected()
    {
        // Reads the volatile field once so a concurrent Disconnect cannot null it between the null
        // check and isConnected.
        BluetoothSocket socket = _bluetoothSocket;
        boolean isConnected = socket != null && socket.isConnected();
        return isConnected;
    }
    /**
     * Errors are logged, not thrown, so callers must check isSocketConnected afterwards. Discovery
     * is cancelled before connecting; on Android S and later the cancel runs only when
     * BLUETOOTH_SCAN is granted, and below S it always runs.
     */
    @Override
    public void Connect(Context context, int sessionId) {
        try {
            _connectionLock.lock();
            // Disconnect takes the connection lock again; this works because the lock is reentrant
            // and already held here.
            if (_bluetoothSocket != null) Disconnect();
            _sessionId = sessionId;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            }

            BluetoothDevice connectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_bluetoothConnectionContext.getMacAddress());

            try {
                _bluetoothSocket = connectedDevice.createInsecureRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                _bluetoothSocket.connect();

            } catch (Exception connectEx) {
                Log.e(this.getClass().getName(), "Connection error", connectEx);
                // Clears the failed socket and the port-open flag before the fallback socket
                // replaces it.
                Disconnect();

                try {
                    // Fall back to a reflectively created RFCOMM socket on channel 5
                    Method m = connectedDevice.getClass().getMethod("createRfcommSocket", int.class);
                    int port = 5;
                    _bluetoothSocket = (BluetoothSocket) m.invoke(connectedDevice, Integer.valueOf(port));
                    _bluetoothSocket.connect();

                } catch (Exception connectEx2) {

                    // If the fallback connect fails, the field can still hold the unconnected
                    // fallback socket, so isSocketConnected reports false.
                    Log.e(this.getClass().getName(), "Backup Bluetooth connection error", connectEx2);
                    System.out.println(connectEx2.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "Bluetooth connection error", ex);
            System.out.println(ex.getMessage());
        }
        finally {
            _connectionLock.unlock();
        }
    }

    /**
     * Clears _isPiclPortOpen so the next Write resends the open header. The streams are closed
     * only while the socket is connected, and the finally block nulls the field even when closing
     * throws.
     */
    @Override
    public void Disconnect() {
        try {
            _connectionLock.lock();
            if (_bluetoothSocket == null) {
                return;
            }
            _isPiclPortOpen = false;
            if (_bluetoothSocket.isConnected()) {
                _bluetoothSocket.getInputStream().close();
                _bluetoothSocket.getOutputStream().close();
            }
            _bluetoothSocket.close();
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "Bluetooth disconnect error", ex);
        }
        finally {
            _bluetoothSocket = null;
            _connectionLock.unlock();
        }
    }


    /**
     * Returns the 20-byte sub-header followed by the payload, without the segment header. Returns
     * null on a timeout, a malformed header, an unknown packet identifier or an invalid length,
     * and on a checksum mismatch when validateChecksum is true.
     */
    @Override
    public byte[] Read(boolean readUntilEOF, boolean validateChecksum) {
        byte[] segmentHeader, subHeader, jsonData, completeData;
        int packetLength, calculatedChecksum;

        try {
            _readLock.lock();
            // Read full header
            segmentHeader = new byte[10];
            segmentHeader = ReadUntilAllBytesReceived(10);

            if (segmentHeader == null) {
                return null;
            }

            // Convert to segment header values
            long messageLength = 0;
            short checksum = 0;
            try {
                if (segmentHeader.length != 10) {
                    throw new IllegalArgumentException("Header must be 10 bytes");
                }

                byte currentSegmentHeaderVersion = segmentHeader[0];
                byte flags = segmentHeader[1];
                byte segmentHeaderSessionId = segmentHeader[2];

                // Get length (bytes 4-7, little-endian)
                byte[] lengthBytes = Arrays.copyOfRange(segmentHeader, 4, 8);
                // Example: bytes 4 to 7 holding 0x78 0x00 0x00 0x00 give a messageLength of 120.
                messageLength = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

                // Get checksum (last 2 bytes, little-endian)
                byte[] checksumBytes = Arrays.copyOfRange(segmentHeader, 8, 10);
                // getShort is signed, so the later comparison masks with 0xFFFF: bytes 0x34 0xC2
                // give -15820, and masked they give 49716.
                checksum = ByteBuffer.wrap(checksumBytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

                // Validate session id
                if (_sessionId != segmentHeaderSessionId) {
                    // A session mismatch only logs a warning; the frame is still read and
                    // returned.
                    Log.w(this.getClass().getName(), "Mismatching sessions, may be old data");
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                return null;
            }

            //read sub-header
            subHeader = new byte[20];
            subHeader = ReadUntilAllBytesReceived(20);
            if (subHeader == null) {
                return null;
            }

            try {
                //packetIdentifier should have length 16
                byte[] packetIdentifier = new byte[16];
                //lengthToRead should have length 4
                byte[] lengthToRead = new byte[4];

                System.arraycopy(subHeader, 0, packetIdentifier, 0, 16);
                System.arraycopy(subHeader, 16, lengthToRead, 0, 4);

                // Only the JSON identifier is accepted; any other identifier is reported as its
                // first four bytes read as a little-endian int, and Read returns null.
                if (!Arrays.equals(packetIdentifier, PacketIdentiferGUID.JSONIdentifierGUID)) {
                    String packetIdentifierString = String.valueOf(ByteBuffer.wrap(packetIdentifier).order(ByteOrder.LITTLE_ENDIAN).getInt());
                    String exception = "Unknown packet identifier " + packetIdentifierString + " ";
                    throw new Exception(exception);
                }

                // Grab the payload length from the sub-header
                packetLength = ByteBuffer.wrap(lengthToRead).order(ByteOrder.LITTLE_ENDIAN).getInt();
                // The upper bound keeps packetLength + 20 from overflowing when completeData is
                // allocated below.
                if (packetLength < 0 || packetLength > Integer.MAX_VALUE - subHeader.length) {
                    throw new Exception("Invalid PICL packet length " + packetLength);
                }
                // The segment length is expected to count the sub-header plus the payload, e.g.
                // 120 for a 100-byte payload; a difference only logs a warning.
                if (messageLength != (long) packetLength + 20) {
                    String warningMessage = "PICL Packet length " + packetLength + " does not match Segment Header length " + messageLength;
                    Log.w(DroidBluetoothConnectionClient.class.getName(), warningMessage);
                }

                jsonData = new byte[0];
                jsonData = ReadUntilAllBytesReceived(packetLength);
                if (jsonData == null) {
                    return null;
                }

                completeData = new byte[packetLength + subHeader.length];
                int destinationOffset = 0;

                // Copy the first array to the destination array starting at offset 0
                System.arraycopy(subHeader, 0, completeData, destinationOffset, subHeader.length);
                destinationOffset = subHeader.length;

                // Copy the second array to the destination array starting at the offset
                System.arraycopy(jsonData, 0, completeData, destinationOffset, jsonData.length);

                int[] completeDataInts = new int[completeData.length];
                // The checksum covers the same concatenated sub-header and payload bytes that the
                // caller receives.
                calculatedChecksum = BluetoothProtocolHelper.CalculateChecksum(convertBytesToInts(completeData), 0, completeData.length, 0);
                if (calculatedChecksum != (checksum & 0xFFFF)) {
                    String msg = "Read checksum mismatch! \nSegment header checksum: " + (checksum & 0xFFFF) + " \nCalculated checksum: " + calculatedChecksum;
                    Log.w(DroidBluetoothConnectionClient.class.getName(), msg);
                    // Without validateChecksum, a frame whose checksum does not match is still
                    // returned after the warning.
                    if (validateChecksum) {
                        return null;
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        } finally {
            _readLock.unlock();
        }
        return completeData;
    }

    /**
     * Sends one open header (first argument 0) on the first call after a connect. Each call then
     * sends a header carrying the payload length and checksum, followed by the payload. An
     * IOException is rethrown as a RuntimeException, so callers see the failure.
     */
    @Override
    public void Write(byte[] writeData) {

        try {
            _writeLock.lock();

            int[] writeDataAsInts = new int[writeData.length];

            writeDataAsInts = convertBytesToInts(writeData);

            try {
                OutputStream outputStream = _bluetoothSocket.getOutputStream();

                if (!_isPiclPortOpen) {
                    byte[] openHeader = BluetoothProtocolHelper.CreateSegmentHeader((byte) 0, (byte) 2, _sessionId, 0, 0);
                    outputStream.write(openHeader, 0, openHeader.length);
                    _isPiclPortOpen = true;
                }

                // The checksum covers only the payload, whereas Read checks the sub-header
                // together with the payload.
                int payloadChecksum = BluetoothProtocolHelper.CalculateChecksum(writeDataAsInts, 0, writeData.length, 0);
                byte[] close = BluetoothProtocolHelper.CreateSegmentHeader((byte) 2, (byte) 2, _sessionId, writeData.length, payloadChecksum);
                outputStream.write(close, 0, close.length);
                outputStream.write(writeData, 0, writeData.length);
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
                throw new RuntimeException("Failed to write to printer.", ex);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Sends a full open, data and close sequence on every call, with session 0 and 1 as the second
     * header argument, whatever _isPiclPortOpen and _sessionId hold. Holding the write lock keeps
     * Write frames out of the sequence. Returns false on an IOException and true once all three
     * headers and the payload are written.
     */
    @Override
    public boolean SendPrintData(Context context, byte[] jsonPrintPacket) {

        try {
            _writeLock.lock();

            try {
                // Open
                OutputStream outputStream = _bluetoothSocket.getOutputStream();
                byte[] openHeader = BluetoothProtocolHelper.CreateSegmentHeader((byte) 0, (byte) 1, 0, 0, 0);
                outputStream.write(openHeader, 0, openHeader.length);

                // Data
                int[] jsonPrintPacketAsInts = convertBytesToInts(jsonPrintPacket);

                // Logs the entire payload, decoded as UTF-8, at debug level.
                Log.d("Serializing json print bytes", new String(jsonPrintPacket, StandardCharsets.UTF_8));

                int payloadChecksum = BluetoothProtocolHelper.CalculateChecksum(jsonPrintPacketAsInts, 0, jsonPrintPacket.length, 0);
                byte[] dataHeader = BluetoothProtocolHelper.CreateSegmentHeader((byte) 2, (byte) 1, 0, jsonPrintPacket.length, payloadChecksum);
                outputStream.write(dataHeader, 0, dataHeader.length);
                outputStream.write(jsonPrintPacket, 0, jsonPrintPacket.length);

                // Close
                byte[] closeHeader = BluetoothProtocolHelper.CreateSegmentHeader((byte) 1, (byte) 1, 0, 0, 0);
                outputStream.write(closeHeader, 0, closeHeader.length);

            } catch (IOException ex) {
                System.out.println(ex.getMessage());
                return false;
            }
        } finally {
            _writeLock.unlock();
        }

        return true;
    }
}
