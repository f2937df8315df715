package com.garderio.printengine.monitoringengine;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * Android TCP connection client with WiFi Direct support.
 *
 * This client performs the following stages:
 *   1. Invoke the injected WiFi Direct connection callback to associate with the printer
 *      using the SSID and passphrase carried inside the TcpWifiDirectConnectionContext.
 *   2. Establish a TCP socket to the printer IP address.
 *   3. On disconnect, invoke the injected WiFi Direct disconnect callback.
 */
public class DroidTcpWifiDirectConnectionClient implements IConnectionClient {
    /**
     * Reentrant because Connect holds this lock while calling disconnectTcpOnly, which locks it
     * again. A non-reentrant lock would deadlock there.
     */
    private final Lock _connectionLock = new ReentrantLock();
    private final TcpWifiDirectConnectionContext _tcpConnectionContext;
    /**
     * Only the length of this array is used, as the 7-byte BPS header size.
     */
    private final byte[] _bpsErrorHeader = {(byte) 0xFF, (byte) 0x1B, (byte) 0x1C, (byte) 0x2A, (byte) 0x2B, (byte) 0xFF, (byte) 0x01};

    private Socket _tcpClient;
    private boolean _wifiDirectConnected;
    /**
     * Used three times: the WiFi Direct wait is 200 seconds, and the socket connect timeout and
     * the acknowledgement read timeout in SendPrintData are 100,000 ms.
     */
    private static final int _connectTimeoutSeconds = 100;
    /**
     * Caps the first body allocation, so a large announced length is not allocated in full before
     * data arrives.
     */
    private static final int _readChunkSize = 4096;
    private final boolean _isPiclEnabled;
    private final Function<TcpWifiDirectConnectionContext, Future<Boolean>> _establishWiFiDirectConnectionAsync;
    private final Runnable _disconnectWiFiDirect;

    public DroidTcpWifiDirectConnectionClient(ConnectionContext connectionContext,
                                       boolean isPiclEnabled,
                                       Function<TcpWifiDirectConnectionContext, Future<Boolean>> establishWiFiDirectConnectionAsync,
                                       Runnable disconnectWiFiDirect) {
        if (!(connectionContext instanceof TcpWifiDirectConnectionContext)) {
            throw new IllegalArgumentException("Connection context must be of type TcpWifiDirectConnectionContext");
        }

        if (establishWiFiDirectConnectionAsync == null) {
            throw new IllegalArgumentException("WiFi Direct connection callback is required for DroidTcpWifiDirectConnectionClient");
        }

        if (disconnectWiFiDirect == null) {
            throw new IllegalArgumentException("WiFi Direct disconnect callback is required for DroidTcpWifiDirectConnectionClient");
        }

        _tcpConnectionContext = (TcpWifiDirectConnectionContext) connectionContext;
        _isPiclEnabled = isPiclEnabled;
        _establishWiFiDirectConnectionAsync = establishWiFiDirectConnectionAsync;
        _disconnectWiFiDirect = disconnectWiFiDirect;
        _wifiDirectConnected = false;
    }

    /**
     * Closes only the socket and leaves the WiFi Direct state alone. Shutdown errors are ignored,
     * close is still attempted, and the field is always nulled so the next Read or Write
     * reconnects.
     */
    private void disconnectTcpOnly() {
        _connectionLock.lock();
        try {
            if (_tcpClient != null) {
                try {
                    _tcpClient.shutdownInput();
                    _tcpClient.shutdownOutput();
                } catch (Exception ignored) {
                    // ignore
                } finally {
                    try {
                        _tcpClient.close();
                    } catch (Exception ignored) {
                        // ignore
                    }
                    _tcpClient = null;
                }
            }
        } finally {
            _connectionLock.unlock();
        }
    }

    /**
     * Wraps any failure in a RuntimeException. The context and proxPort arguments are not used,
     * and the lock is held for the whole call.
     */
    @Override
    public void Connect(Context context, int proxPort) {
        _connectionLock.lock();
        try {
            String ipAddress = _tcpConnectionContext.getIpAddress();
            String ssid = _tcpConnectionContext.getSsid();
            String passPhrase = _tcpConnectionContext.getPassPhrase();
            int port = _tcpConnectionContext.getPort();

            try {
                // A second Connect replaces the socket rather than leaving the old one open.
                if (_tcpClient != null) {
                    disconnectTcpOnly();
                }

                if (ssid == null || ssid.isEmpty()) {
                    throw new IllegalArgumentException("WiFi Direct SSID is required in connection context");
                }
                if (passPhrase == null || passPhrase.isEmpty()) {
                    throw new IllegalArgumentException("WiFi Direct passphrase is required in connection context");
                }

                // Establish WiFi Direct connection if not already connected
                // Only do WiFi Direct connection when on port 9102 (connection port)
                if (!_wifiDirectConnected && port == 9102) {
                    // Association happens only on port 9102; any other port assumes the WiFi
                    // Direct network is already up. The flag is set only after the Future yields
                    // true, so a failed or timed-out attempt is tried again on the next Connect.
                    Future<Boolean> connectionFuture = _establishWiFiDirectConnectionAsync.apply(_tcpConnectionContext);
                    boolean connectionResult;
                    try {
                        connectionResult = connectionFuture.get(_connectTimeoutSeconds * 2, TimeUnit.SECONDS);
                    } catch (TimeoutException ex) {
                        throw new RuntimeException("Timed out while attempting to establish WiFi Direct connection to printer.", ex);
                    } catch (Exception ex) {
                        throw new RuntimeException("Failed to establish WiFi Direct connection to printer.", ex);
                    }

                    if (!connectionResult) {
                        throw new RuntimeException("Failed to establish WiFi Direct connection to printer.");
                    }

                    _wifiDirectConnected = true;
                }

                // Ensure IP address is available
                ipAddress = _tcpConnectionContext.getIpAddress();
                if (ipAddress == null || ipAddress.isEmpty()) {
                    throw new RuntimeException("WiFi Direct connection succeeded but IP address was not set. " +
                            "Ensure the ConnectionEstablished event handler is properly updating the IP address.");
                }

                // Create TCP socket and connect
                _tcpClient = new Socket();
                _tcpClient.setTcpNoDelay(true);
                _tcpClient.setKeepAlive(true);
                InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(ipAddress), port);
                _tcpClient.connect(socketAddress, _connectTimeoutSeconds * 1000);

                if (!_tcpClient.isConnected()) {
                    throw new RuntimeException("Failed to connect to printer at " + ipAddress + ":" + port + " over WiFi Direct.");
                }
            } catch (SocketException e) {
                throw new RuntimeException("SocketException while connecting to " + ipAddress + ":" + port + " over WiFi Direct: " + e.getMessage(), e);
            } catch (Exception e) {
                throw new RuntimeException("Exception while connecting to " + ipAddress + ":" + port + " over WiFi Direct: " + e.getMessage(), e);
            }
        } finally {
            _connectionLock.unlock();
        }
    }

    /**
     * The WiFi Direct flag is cleared only when the disconnect callback does not throw, so a
     * failed disconnect is tried again on a later call.
     */
    @Override
    public void Disconnect() {
        // Always close the TCP socket first
        disconnectTcpOnly();

        // Best-effort: disconnect WiFi after TCP close
        _connectionLock.lock();
        try {
            if (_wifiDirectConnected) {
                try {
                    // Disconnect from the printer's WiFi network
                    _disconnectWiFiDirect.run();
                    _wifiDirectConnected = false;
                } catch (Exception ignored) {
                    // ignore
                }
            }
        } finally {
            _connectionLock.unlock();
        }
    }

    public int getHeaderLength() {
        if (_isPiclEnabled) {
            // PICL protocol uses 20-byte header
            return 20;
        } else {
            // BPS protocol uses 7-byte header
            return _bpsErrorHeader.length;
        }
    }

    /**
     * Never throws: a timeout, end of stream or error gives null. Errors other than a locally
     * closed socket also drop the TCP connection.
     */
    @Override
    public byte[] Read(boolean headerOnly, boolean stopAfter80Bytes) {
        return Read(headerOnly, stopAfter80Bytes, 0);
    }

    public byte[] Read(boolean headerOnly, boolean stopAfter80Bytes, int length) {
        try {
            // Ensure we're connected
            if (_tcpClient == null || !_tcpClient.isConnected()) {
                // A failed connect throws here and is caught below, so Read returns null.
                Connect(null, 0); // Context is not needed to connect
            }

            if (_tcpClient == null || !_tcpClient.isConnected()) {
                return null;
            }

            // With the 5-second read timeout set below, a silent printer makes Read return null
            // through SocketTimeoutException.
            InputStream stream = _tcpClient.getInputStream();

            // Set a small timeout so we can check for data frequently (5 seconds)
            _tcpClient.setSoTimeout(5000);

            int bytesToRead;
            if (headerOnly) {
                // Header-only reads ask for 120 or 20 bytes whatever the protocol, and return them
                // without parsing.
                bytesToRead = stopAfter80Bytes ? 120 : 20;
            } else {
                bytesToRead = getHeaderLength();
            }

            byte[] tmpBuffer = new byte[bytesToRead];
            int headerLength = 0;
            int totalBytes = 0;
            int tmp;

            // Determine how many bytes of body to expect
            if (length == 0 && (!stopAfter80Bytes || headerOnly)) {
                // Read header first
                while (totalBytes < bytesToRead) {
                    tmp = stream.read(tmpBuffer, totalBytes, bytesToRead - totalBytes);
                    if (tmp == -1) {
                        return null; // Client Disconnected
                    }
                    totalBytes += tmp;
                }

                if (headerOnly) {
                    return tmpBuffer;
                }

                headerLength = bytesToRead;
                if (!_isPiclEnabled) {
                    // BPS byte 1 holds the whole message length including the header, so the body
                    // is that minus 7. For example 0x20 gives 32 - 7 = 25 body bytes. A value of 7
                    // or less leaves no body, and the header is returned alone.
                    bytesToRead = (tmpBuffer[1] & 0xFF) - bytesToRead; // Length is in byte 1 position
                } else {
                    // PICL keeps the body length in bytes 16 to 19, little-endian; bytes 10 00 00
                    // 00 mean 16 body bytes.
                    bytesToRead = ByteBuffer.wrap(tmpBuffer, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                }
            } else if (length != 0) {
                bytesToRead = length;
            } else {
                // Reached only when length is 0, stopAfter80Bytes is set and headerOnly is clear,
                // so no header is read.
                bytesToRead = 500; // Length of message unknown, read up to 500 bytes
            }

            // A zero or negative length skips the body read.
            if (bytesToRead > 0) {
                // Grow the body buffer as data arrives instead of trusting the announced length up front
                byte[] tmpDataBuffer = new byte[Math.min(bytesToRead, _readChunkSize)];
                totalBytes = 0;
                int retryCount = 5;
                int sleepMilliseconds = 10;

                while (totalBytes < bytesToRead) {
                    if (totalBytes == tmpDataBuffer.length) {
                        tmpDataBuffer = Arrays.copyOf(tmpDataBuffer,
                                (int) Math.min((long) bytesToRead, tmpDataBuffer.length * 2L));
                    }
                    tmp = stream.read(tmpDataBuffer, totalBytes, tmpDataBuffer.length - totalBytes);
                    if (tmp > 0) {
                        totalBytes += tmp;

                        // Stops once more than 80 body bytes arrive, so the result may be shorter
                        // than the announced length.
                        if (stopAfter80Bytes && totalBytes > 80) {
                            break;
                        }
                    } else {
                        // A read returning 0 or -1 costs one retry. The count is not restored
                        // after good reads, so the sixth empty read across the whole body throws,
                        // which ends in a disconnect and null.
                        if (--retryCount >= 0) {
                            Thread.sleep(sleepMilliseconds); // Sleep for a tad so we don't retry too quickly
                        } else {
                            throw new RuntimeException("No bytes to read, socket closed by server");
                        }
                    }
                }

                // Combine header and body
                byte[] rcv = new byte[headerLength + totalBytes];

                if (headerLength > 0) {
                    System.arraycopy(tmpBuffer, 0, rcv, 0, headerLength);
                }
                System.arraycopy(tmpDataBuffer, 0, rcv, headerLength, totalBytes);
                return rcv;
            }

            // Reached with no body; when no header was read either (a negative length), the result
            // is null.
            if (headerLength <= 0) {
                return null;
            }
            return tmpBuffer;
        } catch (SocketTimeoutException ste) {
            return null;
        } catch (SocketException se) {
            // This message marks a socket closed locally, as by disconnectTcpOnly. That case
            // returns null without logging or another teardown.
            if ("Socket closed".equals(se.getMessage())) {
                return null;
            }
            Log.e("DroidTcpWifiDirect", "Error reading packet", se);
            disconnectTcpOnly();
            return null;
        } catch (Exception ex) {
            Log.e("DroidTcpWifiDirect", "Error reading packet", ex);
            disconnectTcpOnly();
            return null;
        }
    }

    /**
     * Failures are logged. After a first failure the socket is reopened and the whole array is
     * written again from the start; a failed retry throws.
     */
    @Override
    public void Write(byte[] byteArray) {
        try {
            // Ensure we're connected
            if (_tcpClient == null || !_tcpClient.isConnected()) {
                Connect(null, 0); // Context is not needed to connect
            }

            if (_tcpClient != null && _tcpClient.isConnected()) {
                OutputStream stream = _tcpClient.getOutputStream();
                stream.write(byteArray, 0, byteArray.length);
            }
        } catch (Exception e) {
            Log.e("DroidTcpWifiDirect", "Error writing packet", e);
            // Retry once
            try {
                disconnectTcpOnly();
                Connect(null, 0);
                if (_tcpClient != null && _tcpClient.isConnected()) {
                    OutputStream stream = _tcpClient.getOutputStream();
                    stream.write(byteArray, 0, byteArray.length);
                }
            } catch (Exception ex) {
                Log.e("DroidTcpWifiDirect", "Retry writing packet failed", ex);
                throw new RuntimeException("Failed to write to printer.", ex);
            }
        }
    }

    @Override
    public boolean SendPrintData(Context context, byte[] printData) {
        return SendPrintData(context, printData, false);
    }

    /**
     * Uses a separate client on port 9100 with the same IP address and callbacks. Because the port
     * is not 9102, that client never calls the connect callback, and its Disconnect never calls
     * the disconnect callback. This client's socket is left as it is.
     */
    public boolean SendPrintData(Context context, byte[] printData, boolean waitForACK) {
        TcpWifiDirectConnectionContext printingTcpContext = new TcpWifiDirectConnectionContext(
                _tcpConnectionContext.getSsid(),
                _tcpConnectionContext.getPassPhrase(),
                _tcpConnectionContext.getIpAddress(),
                9100
        );
        DroidTcpWifiDirectConnectionClient printingClient = new DroidTcpWifiDirectConnectionClient(
                printingTcpContext,
                _isPiclEnabled,
                _establishWiFiDirectConnectionAsync,
                _disconnectWiFiDirect
        );

        // Run the async operation synchronously
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(() -> {
            try {
                printingClient.Connect(context, 0);
                printingClient.Write(printData);

                // Only an acknowledgement byte of 1 counts as failure-free; if the stream ends
                // without a byte, the send still returns true. A read timeout is set, so a
                // missing acknowledgement ends in failure.
                if (waitForACK && printingClient._tcpClient != null) {
                    printingClient._tcpClient.setSoTimeout(_connectTimeoutSeconds * 1000);
                    byte[] ack = new byte[1];
                    int bytesRead = printingClient._tcpClient.getInputStream().read(ack, 0, 1);
                    if (bytesRead == 1) {
                        return ack[0] == 1;
                    }
                }

                return true;
            } catch (Exception e) {
                Log.e("DroidTcpWifiDirect", "Error sending print data", e);
                return false;
            } finally {
                // Always closes the port 9100 socket, even when Connect threw.
                printingClient.Disconnect();
            }
        });

        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            return false;
        } finally {
            executor.shutdown();
        }
    }
}
