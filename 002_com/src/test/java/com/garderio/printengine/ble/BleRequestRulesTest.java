/*
 * Checks two BLE layers on their own. BleDeviceEventHandler takes GATT callbacks, called here with
 * null gatt, and completes only the request set on it, passing notifications to a consumer and
 * drops to the disconnect request. BleStream over IppBleClient is driven by a HeldWriter, whose
 * writes finish only when the test sets a result and whose subscribed callback lets the test play
 * the printer. The stream test times its waits with System.nanoTime.
 */
package com.garderio.printengine.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.garderio.printengine.ble.Requests.BleConnectRequest;
import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.ble.Requests.BleMtuRequest;
import com.garderio.printengine.ble.Requests.BleWriteRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleRequestRulesTest {

    @Test
    public void callbacksCompleteOnlyTheCurrentRequestOfTheirKindAndEveryDropEndsTheSession() {
        // The system disconnect task stays open until the handler sees a drop, and then receives
        // its BleDisconnectResult.
        TaskCompletionSource<BleDisconnectResult> systemDisconnect = new TaskCompletionSource<>();
        BleDisconnectRequest disconnectRequest = new BleDisconnectRequest(systemDisconnect);
        List<byte[]> notifications = new ArrayList<>();
        // Notifications are handed to the consumer, here appended to a list so their bytes can be
        // compared.
        BleDeviceEventHandler handler = new BleDeviceEventHandler(disconnectRequest, notifications::add);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);

        BleConnectRequest connect = new BleConnectRequest();
        handler.setBleRequest(connect);
        // A write callback and an MTU change do not complete a connect request; only the
        // connection state change below does.
        handler.onCharacteristicWrite(null, characteristic, 0);
        handler.onMtuChanged(null, 200, 0);
        assertFalse(connect.isCompleted());
        handler.onConnectionStateChange(null, 0, BluetoothProfile.STATE_CONNECTED);
        assertTrue(connect.isOk());

        BleMtuRequest mtu = new BleMtuRequest();
        handler.setBleRequest(mtu);
        // The MTU from the callback is stored on the current request when that request is an MTU
        // request.
        handler.onMtuChanged(null, 185, 0);
        assertEquals(185, mtu.getMtu());

        // A later request replaces the earlier one; a failing write status completes it as not ok.
        BleWriteRequest write = new BleWriteRequest();
        handler.setBleRequest(write);
        // Any non-zero status, 5 here, completes the write as not ok.
        handler.onCharacteristicWrite(null, characteristic, 5);
        assertTrue(write.isCompleted());
        assertFalse(write.isOk());

        characteristic.setValue(new byte[]{1, 2});
        // A characteristic change is passed on with the characteristic's value, so the consumer
        // receives exactly the two bytes set before.
        handler.onCharacteristicChanged(null, characteristic);
        assertArrayEquals(new byte[]{1, 2}, notifications.get(0));

        assertFalse(systemDisconnect.getTask().isComplete());
        // A drop with a non-zero status and no disconnect asked for is recorded on the disconnect
        // request and ends the system task with SystemDisconnect and success false.
        handler.onConnectionStateChange(null, 19, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(disconnectRequest.wasOwnershipDisconnect());
        assertEquals(DisconnectReason.SystemDisconnect, systemDisconnect.getTask().getResult().disconnectReason);
        assertFalse(systemDisconnect.getTask().getResult().success);
    }

    /** A writer whose writes complete only when the test says so, and whose printer answers on demand. */
    private static class HeldWriter implements IBleCharacteristicWriter {
        /**
         * One task shared by every write: until the test sets it, writes stay pending, and after
         * setResult(true) every write completes at once.
         */
        final TaskCompletionSource<Boolean> write = new TaskCompletionSource<>();
        Consumer<byte[]> printer;

        @Override
        public Task<Boolean> writeToIppRxCharacteristicAsync(byte[] data, boolean writeWithResponse) {
            return write.getTask();
        }

        @Override
        public Task<Boolean> subscribeToIppTxCharacteristicAsync(Consumer<byte[]> callback) {
            // Keeps the stream's notification callback so the test can push printer bytes; the
            // subscription itself succeeds at once.
            printer = callback;
            return Tasks.forResult(true);
        }
    }

    @Test
    public void ippStreamWritesTimeOutAndReadsWaitOnlyForTheFirstByte() throws Exception {
        HeldWriter writer = new HeldWriter();
        IppBleClient client = new IppBleClient(writer);
        BleStream stream = new BleStream(client, 300, 200);

        long start = System.nanoTime();
        // With no notification yet, a read returns 0 only after waiting at least 250 ms.
        assertEquals(0, stream.read(new byte[8], 0, 8));
        assertTrue(System.nanoTime() - start >= 250_000_000L);

        try {
            // The write's task never completes, so the stream gives up and throws an IOException
            // instead of blocking.
            stream.write(new byte[]{9, 9, 9}, 0, 3);
            fail("a write that never completes must time out");
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }

        writer.printer.accept(new byte[]{1, 2, 3});
        writer.printer.accept(new byte[]{4});
        byte[] buffer = new byte[8];
        // The two notifications are queued: the read fills exactly 3 bytes from offset 2, leaving
        // the rest of the buffer zero.
        assertEquals(3, stream.read(buffer, 2, 3));
        assertArrayEquals(new byte[]{0, 0, 1, 2, 3, 0, 0, 0}, buffer);
        // The next read returns the single remaining byte at once, though up to 8 were asked for.
        assertEquals(1, stream.read(buffer, 0, 8));

        // Completing the shared task lets this write finish.
        writer.write.setResult(true);
        stream.write(new byte[]{7}, 0, 1);
        stream.close();
        writer.printer.accept(new byte[]{5});
        // A notification that comes after close is not buffered, so reading the client straight
        // away finds 0 bytes.
        assertEquals(0, client.read(buffer, 0, 8, 10));
    }
}
