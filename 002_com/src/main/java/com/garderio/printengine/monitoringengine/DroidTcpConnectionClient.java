/*
 * Keeps one TCP socket to a printer and exchanges framed packets over it. Connect opens the
 * socket, dropping any earlier one. Write sends raw bytes. Read returns one packet: a 20-byte
 * header (16-byte identifier plus a 4-byte little-endian length) followed by that many payload
 * bytes. Disconnect tears the socket down. Connect and Disconnect hold a shared lock while they
 * replace or close the socket; Read and Write use whatever socket is current, so Connect must
 * succeed before either is called. SendPrintData uses its own short-lived connection rather than
 * this socket.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;
import android.util.Log;

import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DroidTcpConnectionClient implements IConnectionClient {
  private final int _connectTimeoutMilliseconds = 10000; // 10 seconds
  private final TcpConnectionContext _tcpConnectionContext;
  private Socket _tcpClient;
  /**
   * Protects replacing and closing _tcpClient. _tcpClient is null before Connect and after
   * Disconnect.
   */
  private final Lock _connectionLock = new ReentrantLock();

  public DroidTcpConnectionClient(ConnectionContext connectionContext) {
    this._tcpConnectionContext = (TcpConnectionContext) connectionContext;
  }

  @Override
  public void Connect(Context context, int driverId) {
    try {
      // Closes any existing socket first, so every Connect starts from a fresh socket. Disconnect
      // takes and releases this same lock before Connect takes it.
      if (_tcpClient != null) {
        this.Disconnect();
      }
      _connectionLock.lock();
      _tcpClient = new Socket();
      // TCP_NODELAY sends small packets at once instead of buffering them. Keep-alive lets the OS
      // probe an idle link.
      _tcpClient.setTcpNoDelay(true);
      _tcpClient.setKeepAlive(true);

      InetSocketAddress serverAddress = new InetSocketAddress(
          InetAddress.getByName(this._tcpConnectionContext.getHostNameOrIpAddress()),
          this._tcpConnectionContext.getPort());

      // Blocks for up to 10 s. A timeout or refusal is rethrown as RuntimeException, and
      // _tcpClient is left holding the unconnected socket.
      _tcpClient.connect(serverAddress, _connectTimeoutMilliseconds);

      if (!_tcpClient.isConnected()) {
        throw new Exception("Failed to connect to printer.");
      }
    }
    catch (Exception e) {
      throw new RuntimeException("Failed to connect to printer.", e);
    } finally {
      _connectionLock.unlock();
    }
  }

  @Override
  public void Disconnect() {
    Socket s;
    try {
      _connectionLock.lock();
      s = _tcpClient;
      // With no socket this does nothing. Otherwise failures are only logged, and the field is
      // nulled in finally so the next Connect opens a new socket.
      if(s != null) {
        try {
          _tcpClient.shutdownInput();
          _tcpClient.shutdownOutput();
          _tcpClient.close();
        } catch (Exception e) {
          Log.d(getClass().getName(), "error disconnecting from wifi printer");
        } finally {
          try {
            _tcpClient.close();
          } catch (Exception e) {
            Log.d(getClass().getName(), "error disconnecting from wifi printer");
          }
          _tcpClient = null;
        }
      }
    } finally {
      _connectionLock.unlock();

    }
  }

  @Override
  public byte[] Read(boolean readHeaderOnly, boolean readLimitedLength) {
    final String UNKNOWN_IDENTIFIER = "Unknown packet identifier ";
    try {

      // Response = Header + Data
      // Packet Header = Identifier + Length
      // GUID is used for Identifier 16 bytes
      // Next 4 bytes for lengh of JSON string
      // Payload Data is the JSON string

      final InputStream inputStream = _tcpClient.getInputStream();
      // Header-only mode issues a single read of up to 120 bytes and returns the whole buffer; any
      // unfilled bytes stay zero. Normal mode reads the 20-byte header.
      final int remoteHeaderSize = readHeaderOnly ? 120 : 20;
      final byte[] remoteHeaderBuffer = new byte[remoteHeaderSize];

      int remainingBytesToReceive;
      int responseHeaderLength = remoteHeaderSize;

      // a limited read skips the header; otherwise the remote payload size is unknown until the header is read.
      if (readLimitedLength && !readHeaderOnly) {
        // Limited mode expects up to 500 data bytes and returns them with no header in front.
        remainingBytesToReceive = 500;
        responseHeaderLength = 0;
      } else {
        int headerBytesRead = inputStream.read(remoteHeaderBuffer, 0, remoteHeaderBuffer.length); // pull in the header

        if (readHeaderOnly) {
          return remoteHeaderBuffer;
        }

        // A read may return fewer bytes than asked for, so this loops until all 20 header bytes
        // are in. End of stream throws.
        while (headerBytesRead < remoteHeaderBuffer.length) {
          if (headerBytesRead < 0) {
            throw new Exception("No bytes to read, socket closed by server");
          }
          int headerChunk = inputStream.read(remoteHeaderBuffer, headerBytesRead, remoteHeaderBuffer.length - headerBytesRead);
          if (headerChunk <= 0) {
            throw new Exception("No bytes to read, socket closed by server");
          }
          headerBytesRead += headerChunk;
        }

        final int guidArraySize = 16;
        final int remoteIdentifierStartIndex = 0;
        final int remoteLengthStartIndex = remoteIdentifierStartIndex + guidArraySize;
        final int intByteRepresentation = 4;

        final byte[] remoteIdentifier = new byte[guidArraySize];
        final byte[] remoteDataLength = new byte[intByteRepresentation];

        System.arraycopy(remoteHeaderBuffer, remoteIdentifierStartIndex, remoteIdentifier, 0, remoteIdentifier.length);
        System.arraycopy(remoteHeaderBuffer, remoteLengthStartIndex, remoteDataLength, 0, remoteDataLength.length);

        boolean isPICLJSON = Arrays.equals(remoteIdentifier, PacketIdentiferGUID.JSONIdentifierGUID);
        if (isPICLJSON) {
          // The length is little-endian, e.g. bytes 2C 01 00 00 give 300 payload bytes.
          remainingBytesToReceive = java.nio.ByteBuffer.wrap(remoteDataLength).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        } else {
          final var address = java.nio.ByteBuffer.wrap(remoteIdentifier).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
          throw new Exception(UNKNOWN_IDENTIFIER + address + " ");
        }
      }

      if (remainingBytesToReceive < 0) {
        throw new Exception("Invalid packet length " + remainingBytesToReceive);
      }

      // Caps each read at 8192 bytes, so a 20000-byte payload takes at least three reads. A zero
      // length skips the loop and returns the header alone.
      final int chunkSize = Math.min(remainingBytesToReceive, 8192);
      final ByteArrayOutputStream remoteDataStream = new ByteArrayOutputStream(chunkSize);
      final byte[] readBuffer = new byte[chunkSize];

      int remoteBodyIndex = 0;

      // pull in the packet body data in a loop until we've read in all of the data
      while (remoteBodyIndex < remainingBytesToReceive) {
        int bytesRead = inputStream.read(readBuffer, 0, Math.min(readBuffer.length, remainingBytesToReceive - remoteBodyIndex));
        if (bytesRead <= 0) {
          throw new Exception("No bytes to read, socket closed by server");
        }
        remoteDataStream.write(readBuffer, 0, bytesRead);
        remoteBodyIndex += bytesRead;
        // Stops as soon as more than 80 bytes have arrived. For example, a first read of 120 bytes
        // ends the loop with 120 of the 500 bytes.
        if (readLimitedLength && remoteBodyIndex > 80) {
          break;
        }
      }

      final byte[] remoteDataBuffer = remoteDataStream.toByteArray();

      // combine the raw response contents together (header + data)
      final byte[] response = new byte[responseHeaderLength + remoteBodyIndex];
      if (responseHeaderLength > 0) {
        System.arraycopy(remoteHeaderBuffer, 0, response, 0, responseHeaderLength);
      }
      System.arraycopy(remoteDataBuffer, 0, response, responseHeaderLength, remoteBodyIndex);

      return response;

    } catch (Exception e) {
      // Any failure, including a closed socket or an unknown identifier, is printed and ends in a
      // null return.
      System.out.println(e.getMessage());
    }
    return null;
  }

  @Override
  public void Write(byte[] packet) {
    try {
      OutputStream outputStream = _tcpClient.getOutputStream();
      outputStream.write(packet, 0, packet.length);
    }
    catch (IOException e) {
      System.out.println(e.getMessage());
      throw new RuntimeException("Failed to write to printer.", e);
    }
  }

  @Override
  public boolean SendPrintData(Context context, byte[] data)
  {
    // Print data goes to the same host on port 9100 over a new connection; the monitoring socket
    // in _tcpClient is left untouched.
    TcpConnectionContext connectionContext = new TcpConnectionContext(_tcpConnectionContext.getHostNameOrIpAddress(), 9100);
    DroidTcpConnectionClient client = new DroidTcpConnectionClient(connectionContext);
    client.Connect(context, 0);
    client.Write(data);
    client.Disconnect();
    return true;
  }
}
