/*
 * Turns BLE characteristic traffic into a byte-stream client for IPP messages. The constructor
 * subscribes to the transmit characteristic, so each incoming chunk is split into single bytes and
 * queued. Read waits up to a timeout for the first byte, then takes only bytes already queued, up
 * to count. Outgoing data goes to the receive characteristic through sendAsync. Close sets a flag
 * that stops further queuing and makes reads return 0, then empties the queue.
 */
package com.garderio.printengine.ble;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IppBleClient implements AutoCloseable {
    private final IBleCharacteristicWriter bleWriter;
    private final BlockingQueue<Byte> rxBuffer = new LinkedBlockingQueue<>();
    private final AtomicBoolean isAddingCompleted = new AtomicBoolean(false);
    private static final String TAG = "IppBleClient";

    public IppBleClient(IBleCharacteristicWriter bleWriter) {
        if (bleWriter == null) {
            throw new IllegalArgumentException("bleWriter cannot be null");
        }
        this.bleWriter = bleWriter;
        this.bleWriter.subscribeToIppTxCharacteristicAsync(this::onIppResponseReceived);
    }

    private void onIppResponseReceived(byte[] data) {
        if (data != null) {
            for (byte b : data) {
                // The flag is checked for every byte, so a close during a chunk drops the rest of
                // that chunk.
                if (!isAddingCompleted.get()) {
                    rxBuffer.offer(b);
                }
            }
        }
    }

    public int read(byte[] buffer, int offset, int count, int timeout) {
        if (isAddingCompleted.get()) {
            return 0;
        }

        int bytesRead = 0;

        try {
            // Only this first poll blocks. For example, with count 10 and 3 bytes queued, read
            // returns 3 at once instead of waiting for more.
            Byte nextByte = rxBuffer.poll(timeout, TimeUnit.MILLISECONDS);
            if (nextByte == null) {
                return bytesRead;
            }

            buffer[offset] = nextByte;
            bytesRead = 1;

            while (bytesRead < count) {
                nextByte = rxBuffer.poll();
                if (nextByte == null) {
                    break;
                }
                buffer[offset + bytesRead] = nextByte;
                bytesRead++;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Read operation interrupted: " + e.getMessage());
            // The interrupt status is restored so callers can see it, and the bytes copied so far
            // are still returned.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "Read operation failed: " + e.getMessage());
        }

        return bytesRead;
    }

    public int read(byte[] buffer, int offset, int count) {
        // The default timeout is 30000 ms.
        return read(buffer, offset, count, 30000);
    }

    public Task<Boolean> sendAsync(byte[] data) {
        if (bleWriter == null) {
            Log.e(TAG, "Error: Not connected.");
            return Tasks.forResult(false);
        }

        if (data == null || data.length == 0) {
            // An empty or null payload counts as success without any write.
            return Tasks.forResult(true);
        }

        try {
            return bleWriter.writeToIppRxCharacteristicAsync(data, true);
        } catch (Exception e) {
            Log.e(TAG, "Send failed: " + e.getMessage());
            return Tasks.forResult(false);
        }
    }

    @Override
    public void close() {
        isAddingCompleted.set(true);
        rxBuffer.clear();
    }
}
