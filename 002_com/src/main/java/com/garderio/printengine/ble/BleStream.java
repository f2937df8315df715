package com.garderio.printengine.ble;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * BleStream.java
 * The OutputStream to a BLE device.
 * This will use the IppBleClient to communicate with a IPP BLE service.
 */
public class BleStream extends OutputStream implements AutoCloseable {

    private final IppBleClient client;
    private boolean disposed;
    /**
     * Both timeouts are in milliseconds and always positive once constructed.
     */
    private final int readTimeoutMs;
    private final int writeTimeoutMs;

    /**
     * Creates a new BleStream with the specified client and configurable timeouts.
     *
     * @param client         IppBleClient instance.
     * @param readTimeoutMs  Read timeout in milliseconds (default: 30000).
     * @param writeTimeoutMs Write timeout in milliseconds (default: 60000).
     * @throws IllegalArgumentException if client is null or timeouts are invalid.
     */
    public BleStream(IppBleClient client, int readTimeoutMs, int writeTimeoutMs) {
        if (client == null) {
            throw new IllegalArgumentException("client cannot be null");
        }
        if (readTimeoutMs <= 0) {
            throw new IllegalArgumentException("Read timeout must be positive.");
        }
        if (writeTimeoutMs <= 0) {
            throw new IllegalArgumentException("Write timeout must be positive.");
        }
        this.client = client;
        this.readTimeoutMs = readTimeoutMs;
        this.writeTimeoutMs = writeTimeoutMs;
    }

    /**
     * Creates a new BleStream with the specified client and default timeouts.
     *
     * @param client IppBleClient instance.
     * @see #BleStream(IppBleClient, int, int)
     */
    public BleStream(IppBleClient client) {
        // Defaults are 30 s for reads and 60 s for writes.
        this(client, 30000, 60000);
    }

    /**
     * Throws an exception if the stream has been disposed.
     * @throws IllegalStateException if the stream is disposed.
     */
    private void throwIfDisposed() {
        if (this.disposed) {
            throw new IllegalStateException("Cannot access a disposed BLE stream.");
        }
    }

    /**
     * Returns whether the stream can be read.
     * @return True if the stream is not disposed, false otherwise.
     */
    public boolean canRead() {
        // Reflects only disposal, not whether the BLE link is up. The same holds for canWrite.
        return !this.disposed;
    }

    /**
     * Returns whether the stream can be written.
     * @return True if the stream is not disposed, false otherwise.
     */
    public boolean canWrite() {
        return !this.disposed;
    }

    /**
     * Flushes the stream.
     *
     * @throws IllegalStateException if the stream is disposed.
     */
    @Override
    public void flush() {
        // Nothing is buffered here, so flush only checks that the stream is not disposed.
        throwIfDisposed();
    }

    /**
     * Writes a single byte to the stream.
     *
     * @param b The byte to write.
     * @throws IOException if the operation fails.
     */
    @Override
    public void write(int b) {
        // Each single byte goes through full validation and its own BLE send and wait.
        var byteData = new byte[1];
        byteData[0] = (byte) b;
        write(byteData, 0, 1);
    }

    /**
     * Reads data from the BLE device into the buffer.
     *
     * @param buffer The buffer to read into.
     * @param offset The offset in the buffer to read.
     * @param count  The number of bytes to read.
     * @return The number of bytes read.
     * @throws IOException              if the operation fails.
     * @throws IllegalArgumentException If buffer is null or offset and count exceed buffer length.
     * @throws IndexOutOfBoundsException If offset or count are negative.
     */
    public int read(byte[] buffer, int offset, int count) throws IOException {
        throwIfDisposed();
        if (buffer == null) {
            throw new IllegalArgumentException("buffer cannot be null");
        }
        if (offset < 0) {
            throw new IndexOutOfBoundsException("Offset cannot be negative.");
        }
        if (count < 0) {
            throw new IndexOutOfBoundsException("Count cannot be negative.");
        }
        if (offset + count > buffer.length) {
            throw new IllegalArgumentException("Offset and count exceed buffer length.");
        }
        try {
            // The timeout is passed to the client. Any failure, including a timeout, reaches the
            // caller as IOException with the original as cause.
            return this.client.read(buffer, offset, count, this.readTimeoutMs);
        } catch (Exception ex) {
            throw new IOException("BLE read operation failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Writes data to the BLE device from the buffer.
     *
     * @param buffer The buffer containing data to write.
     * @param offset The offset in the buffer to start writing.
     * @param count  The number of bytes to write.
     * @throws IOException              if the operation fails.
     * @throws IllegalArgumentException If buffer is null or offset and count exceed buffer length.
     * @throws IndexOutOfBoundsException If offset or count are negative.
     */
    @Override
    public void write(byte[] buffer, int offset, int count) {
        // This override declares no checked exception, so IOException is rethrown through
        // sneakyThrow. Callers catching IOException still receive it at runtime.
        try {
            throwIfDisposed();
            if (buffer == null) {
                throw new IllegalArgumentException("buffer cannot be null");
            }
            if (offset < 0) {
                throw new IndexOutOfBoundsException("Offset cannot be negative.");
            }
            if (count < 0) {
                throw new IndexOutOfBoundsException("Count cannot be negative.");
            }
            if (offset + count > buffer.length) {
                throw new IllegalArgumentException("Offset and count exceed buffer length.");
            }
            // A zero count returns before any send, but only after the disposal and range checks.
            if (count == 0) {
                return; // Nothing to write
            }
            try {
                String TAG = "BleStream";
                Log.d(TAG, "Writing " + count + " bytes to BLE device");

                // Copying hands the client exactly count bytes. For example, offset 4 and count 3
                // sends buffer[4..6].
                byte[] dataToSend = Arrays.copyOfRange(buffer, offset, offset + count); // copy part of the array
                var sendTask = this.client.sendAsync(dataToSend);

                // Wait for the send operation to complete with timeout
                Tasks.await(sendTask, this.writeTimeoutMs, TimeUnit.MILLISECONDS);

                // Verify if the send was actually successful
                if (sendTask.isSuccessful() && Boolean.TRUE.equals(sendTask.getResult())) {
                    Log.d(TAG, "Successfully wrote " + count + " bytes to BLE device");
                } else {
                    Log.e(TAG, "SendTask returned false or failed");
                    // This IOException is caught by the general catch below and wrapped again, so
                    // the caller sees it as the cause.
                    throw new IOException("Failed to write data to BLE device.");
                }
            } catch (TimeoutException e) {
                Log.e("BleStream", "BLE write timeout", e);
                throw new IOException("BLE write operation timed out after " + this.writeTimeoutMs + "ms.", e);
            } catch (ExecutionException | InterruptedException e) {
                Log.e("BleStream", "BLE write failed", e);
                throw new IOException("BLE write operation failed: " + e.getMessage(), e);
            } catch (Exception e) {
                Log.e("BleStream", "BLE write exception", e);
                throw new IOException("BLE write operation failed: " + e.getMessage(), e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Closes and disposes the stream.
     */
    @Override
    public void close() {
        // Close is idempotent. The stream is marked disposed even if closing the client throws,
        // and that error is only logged.
        if (!this.disposed) {
            try {
                if (this.client != null) {
                    this.client.close();
                }
            } catch (Exception ex) {
                Log.d("BleStream", "Error disposing BLE client: " + ex.getMessage());
            }
            this.disposed = true;
        }
    }

    /**
     * Rethrows any throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts rethrowing
        // checked exceptions. The return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
