/*
 * Runs one Bluetooth Low Energy session with a label printer. It connects to the GATT server,
 * finds the service's characteristics, turns on indications for responses and negotiates the MTU,
 * then takes session ownership for some drivers and subscribes to printer properties before it
 * accepts work. Connect starts mainConnectionTask on the shared executor, which runs
 * mainConnectionTaskImplementationAsync; that method keeps a polling loop alive until a user or
 * system disconnect signal completes. The public operation methods pass one operation at a time to
 * that loop through currentOperation and currentOperationQueued under connectionLock, then block
 * until the loop completes it. SendDataToPrinter splits outgoing data into indexed packets, and
 * incoming indications arrive through HandleIncomingPiclPacketData, which updates the shared
 * bleBidi state and completes the change events polled by the setup and print waits.
 */
package com.garderio.printengine.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.ble.Operations.BlePrinterOperationRequestResult;
import com.garderio.printengine.ble.Operations.ClearBlePrinterSessionIdentifierOperation;
import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.IppWriteOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.ble.Requests.BleConnectRequest;
import com.garderio.printengine.ble.Requests.BleDescriptorWriteRequest;
import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.ble.Requests.BleMtuRequest;
import com.garderio.printengine.ble.Requests.BleRequest;
import com.garderio.printengine.ble.Requests.BleWriteRequest;
import com.garderio.printengine.ble.Requests.DiscoverBleServicesRequest;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printing.PrintOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

/// <summary>
/// Provides High Level Project Apollo To A Tablet Via Bluetooth Low Energy (BLE)
/// </summary>
public class BleDeviceConnection {

    /**
     * Service looked up after discovery. The characteristic UUIDs below are looked up inside it,
     * and the same strings pick the characteristic to write in
     * WriteCharacteristicValueImplementation.
     */
    public static final String APOLLO_SERVICE_UUID = "0000fd1c-0000-1000-8000-00805f9b34fb";
    /**
     * These are instance fields, but their initializers are constants, so they are constant
     * variables and can serve as case labels in the string switch of
     * WriteCharacteristicValueImplementation.
     */
    public final String APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID = "fc0018d8-cf12-46be-87b1-cce29b1e6c34";
    public final String APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID = "7d9d9a4d-b530-4d13-8d61-e0ff445add19";
    public final String APOLLO_SERVICE_PICL_RESPONSE_CHARACTERISTIC_UUID = "786af345-1b68-c594-c643-e2867da117e3";
    public static final String APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID = "a61ae408-3273-420c-a9db-0669f4f23b69";
    /**
     * Descriptor on the response characteristic that receives the indication-enable value during
     * connection.
     */
    public static final String APOLLO_SERVICE_PICL_RESPONSE_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Static, so every connection instance shares it. mainConnectionTaskImplementationAsync
     * replaces it at the start of each attempt, Disconnect reads its result, and getDisconnected
     * hands out its current task.
     */
    public static TaskCompletionSource<BleDisconnectResult> disconnected = new TaskCompletionSource<>();
    /**
     * Static store of the property values the printer reports. It also serves as the lock around
     * every read or update of those values and around the re-arming of the change events.
     */
    public static final BlePiclState bleBidi = new BlePiclState();
    /**
     * Static reassembly buffer for incoming non-BMP data. It is only touched while the bleBidi
     * lock is held, so chunks from different callbacks are never pushed at the same time.
     */
    private static final PiclDataProcessor piclDataProcessor = new PiclDataProcessor();
    // holds a copy of a full pre-built picl subscribe full request packet
    // that can be used to refresh the picl variables without needing to have the printer
    // reboot.
    private static byte[] fullPiclSubscribeRequests;

    /**
     * Guards starting and completing operations, and the bodies of Connect and Disconnect.
     */
    private final Object connectionLock = new Object();

    /**
     * Future of mainConnectionTask. It stays null until Connect runs, and Disconnect uses that to
     * tell that no connection was ever started.
     */
    private Future<?> connectionTask = null;
    /**
     * Created fresh by each Connect call and completed with the first outcome reported by the
     * connection task. Later trySetResult calls leave that first outcome in place.
     */
    private TaskCompletionSource<BleConnectResult> connected;
    /**
     * Completed by trySetUserDisconnectResult. The connection loop polls it and then disconnects
     * the GATT and returns its result.
     */
    private TaskCompletionSource<BleDisconnectResult> userDisconnect = new TaskCompletionSource<>();
    /**
     * Handed to the BleDisconnectRequest given to the GATT event handler, and also set by
     * trySetSystemDisconnectResult. The loop polls it after the user signal.
     */
    private TaskCompletionSource<BleDisconnectResult> systemDisconnect = new TaskCompletionSource<>();
    /**
     * Completed with true only when a compact packet updates bleBidi, and replaced only by
     * getBlePiclStateAndRearm, so outside listeners see each batch of changes once per re-arm.
     */
    private TaskCompletionSource<Boolean> piclChangedExternalManualResetEvent = new TaskCompletionSource<>();
    /**
     * The same kind of signal for this class's own waits. Both compact and full packets complete
     * it, and the print job wait and setup re-arm it before relying on it.
     */
    private TaskCompletionSource<Boolean> piclChangedInternalManualResetEvent = new TaskCompletionSource<>();
    /**
     * Completed with true when startAsyncPrinterOperation places an operation. The loop treats a
     * completed source as work to run and replaces it once the operation is finished.
     */
    private TaskCompletionSource<Boolean> currentOperationQueued = new TaskCompletionSource<>();

    /**
     * Guards the Android close and disconnect calls and the read of the disconnect request, so
     * these never overlap with one another.
     */
    private final Object apiLock = new Object();
    /**
     * Serializes characteristic writes, because each write installs its own request on the single
     * event handler and waits on it before the next write may replace it.
     */
    private final Object apiWriteLock = new Object();

    private final Context context;
    private final BleGenericPrinterInformation printerInformation;
    private BluetoothDevice bluetoothDevice;
    private BleDeviceConnectionContext connectionContext;

    /**
     * Set once a disconnect has started, so the finally block of the connection task does not
     * disconnect the GATT a second time and Disconnect signals the user disconnect only once.
     */
    private boolean disconnectWasCalled;
    /**
     * True when the ownership write got GATT status 0, or when the driver needs no ownership at
     * all.
     */
    private boolean haveOwnership;
    /**
     * Volatile because the connection thread writes it and callers starting operations read it. It
     * is true only between a successful setup and the end of the connection task.
     */
    private volatile boolean operationQueueReady;
    /**
     * Bytes subtracted from the MTU, on top of the 3-byte packet header, when sizing each write.
     */
    protected final int attMtuOverhead = 5;
    /**
     * Negotiated ATT MTU, stored only when the printer agreed to at least 50.
     */
    protected int MTU;

    /**
     * Polling interval in milliseconds for the setup waits.
     */
    private final int defaultWait = 1000;
    private final int timeout = 5;

    /**
     * The one operation being run. startAsyncPrinterOperation sets it under connectionLock, and
     * the loop clears it when the operation is finished or fails.
     */
    public BlePrinterOperation currentOperation;
    /**
     * Stopped by Disconnect. Setup uses the helper's shared service instance rather than this
     * field.
     */
    private final PICLService piclService;

    public BleDeviceConnection(Context context,
                               PrinterInformation printerInformation,
                               PICLService piclService) {

        this.context = context;
        // The cast requires a BleGenericPrinterInformation; any other PrinterInformation subtype
        // throws ClassCastException here.
        this.printerInformation = (BleGenericPrinterInformation) printerInformation;
        this.piclService = piclService;

    }//end of constructor BleDeviceConnection

    /**
     * Accepts an operation only when none is running and the connection has finished setup. A
     * refusal comes back as a plain BlePrinterOperation carrying Busy or NotReady, and the
     * supplier is not called.
     */
    private BlePrinterOperation startAsyncPrinterOperation(Supplier<BlePrinterOperation> printerOperation) {

        BlePrinterOperation operation;
        synchronized (connectionLock) {
            //This is illegal. Only one can be in operation.
            if (currentOperation != null) {
                return new BlePrinterOperation(BlePrinterOperationRequestResult.Busy);
            }
            if (!operationQueueReady) {
                return new BlePrinterOperation(BlePrinterOperationRequestResult.NotReady);
            }

            // The supplier runs inside the lock, so the checks, the creation and the hand-off to
            // the loop happen as one step that no other caller can interleave with.
            operation = printerOperation.get();
            this.currentOperation = operation;
            // This is what wakes the connection loop, which polls this source for a completed
            // result of true.
            this.currentOperationQueued.trySetResult(true);
        }
        //wait for the operation to complete to avoid multiple accepts
        while (true) {
            // Busy-waits without sleeping until the loop completes the operation, so the caller's
            // thread is held for the whole operation. Reading the field after the loop has set it
            // back to null throws, and that exception also ends the wait.
            try {
                if (currentOperation.isCompleted().getTask().isComplete()) {
                    break;
                }
            } catch (Exception ignored) {
                break;
            }
        }

        // Returned only after completion, so callers can read the outcome from isCompleted without
        // waiting.
        return operation;
    }//end of startAsyncPrinterOperation

    /**
     * Completes only the static disconnected source. The user and system signals that the loop
     * polls are left as they are.
     */
    public static void trySetDisconnectResult(BleDisconnectResult result) {
        disconnected.trySetResult(result);
    }//end of trySetDisconnectResult

    /**
     * Sends a buffer as numbered packets, each with a 3-byte header: the packet type (1 plain, 2
     * checkpoint, 3 last), then the packet index, low byte first. A failed write rewinds to the
     * last checkpoint and resends from there. Empty data sends no packet and returns true.
     */
    private Boolean SendDataToPrinter(String sharedCharacteristicId,
                                      byte[] rawData,
                                      Integer rawLength) {

        // When rawLength is given it replaces the array length as the amount to send; rawData is
        // still the array the bytes are copied from.
        if (rawLength == null && rawData == null) {
            return false;
        }

        byte[] sendBuffer = null;
        int amountToSend = 0;
        int attempts = 0;
        //the packet index and data offset of the last acknowledged checkpoint
        int lastUnAckedPacketIndex = 0;
        // Both start at zero, so a failure before the first checkpoint resends from the first
        // packet.
        int lastUnAckedIndex = 0;

        int currentIndex = 0;

        //Time to actually transfer the data to the printer...
        int writeSize = rawLength != null ? rawLength : rawData.length;
        // Example: with an MTU of 255 each packet carries 255 - 5 - 3 = 247 data bytes, so 1000
        // bytes go out as 247, 247, 247, 247 and 12 bytes under indexes 0 to 4, and the last one
        // is type 3.
        int maxWriteSize = MTU - attMtuOverhead - 3;
        while (amountToSend < writeSize) {

            int bytesRemaining = writeSize - amountToSend;
            int currentWriteSize = bytesRemaining > maxWriteSize ? maxWriteSize : bytesRemaining;
            // The buffer is reused while the packet size stays the same, so normally only the
            // shorter last packet allocates a new array.
            if (sendBuffer == null || sendBuffer.length != (currentWriteSize + 3)) {
                sendBuffer = new byte[currentWriteSize + 3];
            }
            int nextAmountToSend = amountToSend + currentWriteSize;
            boolean last = nextAmountToSend == writeSize;
            boolean shouldAck;
            // Picl and M511 printers get a checkpoint at every sixteenth packet, indexes 15, 31
            // and so on. Other printers get one once 4096 bytes have gone out since the last
            // checkpoint. With 247-byte packets that is index 16, since 16 x 247 = 3952 falls
            // short and 17 x 247 = 4199 does not.
            if (printerInformation.isPiclEnabled() || printerInformation.getDriverName().equals(PrinterData.M511PrinterName)) {
                shouldAck = currentIndex > 0 && (currentIndex + 1) % 16 == 0;
            } else {
                shouldAck = nextAmountToSend - lastUnAckedIndex >= 4096;
            }
            // A last packet is type 3 even when it also falls on a checkpoint.
            byte packetType = last ? (byte) 3 : (shouldAck ? (byte) 2 : (byte) 1);
            sendBuffer[0] = packetType;
            // Only the low 16 bits of the index fit the header, so the header index wraps after
            // 65535.
            sendBuffer[1] = (byte) ((currentIndex) & 0xFF);
            sendBuffer[2] = (byte) (((currentIndex) >> 8) & 0xFF);
            System.arraycopy(rawData, amountToSend, sendBuffer, 3, currentWriteSize);

            //The first packet, the last packet, checkpoints and resends are written with a response.
            boolean waitForResponse = last || shouldAck || attempts > 0 || currentIndex == 0;
            // The callback spins until the write request completes and has no time limit of its
            // own.
            ArrayList<Object> writeResult = WriteCharacteristicValueImplementation(sharedCharacteristicId, sendBuffer, waitForResponse,
                    task -> {
                        //wait for the write to go through
                        while (!task.isComplete()) {
                        }
                        return true;
                    });
            boolean writeOk = (boolean) writeResult.get(0);
            int gattStatus = (int) writeResult.get(1);
            boolean stillConnected = (boolean) writeResult.get(2);
            // A GATT status of -1 means the write was never sent; that case goes on to the resend
            // path. A write that was sent on a link the OS no longer reports as connected ends the
            // transfer at once.
            if (!stillConnected && gattStatus != -1) {
                return false;
            }

            // Only a successful last packet ends the transfer; a failed last packet goes through
            // the resend path like any other.
            if (last && writeOk) {
                return true;
            }

            if (writeOk) {
                currentIndex += 1;
                //remember the checkpoint to restart from
                if (shouldAck) {
                    // The checkpoint stores the already incremented index and the next offset, so
                    // a rewind restarts with the packet just after the acknowledged one.
                    lastUnAckedPacketIndex = currentIndex;
                    lastUnAckedIndex = nextAmountToSend;
                }
                if (attempts > 0) {
                    attempts--;
                }
                amountToSend = nextAmountToSend;
            } else {
                //we have a max of 3 attempts of resend
                if (attempts >= 3) {
                    // Resend budget: failures raise attempts to 1, 2 and 3, and each success in
                    // between gives one back. A failure with attempts already at 3 ends the
                    // transfer with false.
                    return false;
                }
                //restart from the last checkpoint
                attempts += 1;
                // Rewinding resends every packet after the checkpoint, and while attempts stays
                // above zero each of them is written with a response.
                amountToSend = lastUnAckedIndex;
                currentIndex = lastUnAckedPacketIndex;
            }
        }

        return true;

    }//end of SendDataToPrinter

    /**
     * Runs one full connection lifetime on the connection thread and returns why it ended:
     * connect, optional ownership, property setup, then the loop that serves operations and
     * disconnects. The finally block disconnects the GATT unless the loop already did, always
     * closes it, clears operationQueueReady and fails any operation still waiting.
     */
    private BleDisconnectResult mainConnectionTaskImplementationAsync() {
        try {
            // All three disconnect signals are replaced here, so a result left over from an
            // earlier attempt cannot end this one.
            userDisconnect = new TaskCompletionSource<>();
            systemDisconnect = new TaskCompletionSource<>();
            disconnected = new TaskCompletionSource<>();
            BleDisconnectResult result = null;

            // A null error means every connection step succeeded.
            BleConnectResult.BleConnectError bleConnectError = this.makeBleConnectionImplementation();
            boolean ok = bleConnectError == null;
            if (ok) {
                Log.i(BleDeviceConnection.class.getName(), "Bluetooth low energy connection initialized successfully...");

                //Get the Session UID From The Collection Suffixed With The Battery Extension
                //In that order when applicable, use the standard 16 byte guid for pre-existing printer drivers.
                byte[] sessionOwnershipUid = printerInformation.SessionOwnershipGuidAsBytesWithPrinterExtension();

                // if we are m211 or m610 we need to take ownership of the printer
                if (this.printerInformation.getDriverName().equals(PrinterData.M211PrinterName) ||
                        this.printerInformation.getDriverName().equals(PrinterData.M610PrinterName)) {

                    //Attempt to take ownership of the printer
                    ok = WriteSessionOwnershipUuid(sessionOwnershipUid);
                } else {
                    //Anything else we can skip the session ownership.
                    haveOwnership = true;
                }

                // haveOwnership is false here only when an M211 or M610 ownership write came back
                // with a nonzero status. The user and static sources both complete with
                // NoOwnership, so the value read back on return is that NoOwnership result unless
                // the static source was already set.
                if (!haveOwnership) {
                    trySetUserDisconnectResult(new BleDisconnectResult(false, DisconnectReason.NoOwnership));
                    connected.setResult(new BleConnectResult(false, BleConnectResult.BleConnectError.DontHaveOwnership, haveOwnership));
                    return disconnected.getTask().getResult();
                }

                // ok is false here when the ownership write itself reported failure. Setup is then
                // skipped, the loop below exits on its first pass, and the method returns null.
                if (ok) {
                    Log.i(BleDeviceConnection.class.getName(), "Ownership of printer was gained successfully...");
                    // Picl and BMP printers get their subscriptions through setupPrinterAsync.
                    // Other printers send a fixed subscribe request here and wait for the first
                    // values.
                    if (printerInformation.isPiclEnabled() || printerInformation.isBmpProtocol()) {
                        // picl enabled and bmp printers are set up through the picl service.

                        // schedule the picl setup code.
                        Future<Boolean> setupTask = ExecutorServiceInstance.instance().submit(this::setupPrinterAsync);
                        // Polled once per second rather than blocked on, so the get that follows
                        // never waits.
                        while (!setupTask.isDone()) {
                            Thread.sleep(defaultWait);
                        }

                        //the processing for setting was done off the main thread
                        ok = setupTask.get();

                    } else {
                        // subscribe to a fixed set of picl properties and wait for the first values.
                        if (Objects.equals(printerInformation.getDriverName(), PrinterData.M511PrinterName)) {
                            // Waits with no time limit for the first property values, which either
                            // change event signals.
                            ok = subscribeToTheDesiredPiclPropertiesM511();
                            while (!piclChangedInternalManualResetEvent.getTask().isComplete() && !piclChangedExternalManualResetEvent.getTask().isComplete()) {
                                Thread.sleep(defaultWait);
                            }
                        } else {
                            ok = subscribeToTheDesiredPiclProperties();
                            while (!piclChangedInternalManualResetEvent.getTask().isComplete() && !piclChangedExternalManualResetEvent.getTask().isComplete()) {
                                Thread.sleep(defaultWait);
                            }
                        }

                    }

                    // A failed setup or subscription ends the connection. The system signal is
                    // set, and the finally block still disconnects and closes the GATT.
                    if (!ok) {
                        BleDisconnectResult disconnectResult = new BleDisconnectResult(false, DisconnectReason.CouldNotSubscribeToPiclProperties);
                        trySetSystemDisconnectResult(disconnectResult);
                        return disconnectResult;
                    }

                    // The final verdict comes from the internal event when it has completed, which
                    // the packet handlers only ever do with true; a pending event leaves ok as it is.
                    ok = !piclChangedInternalManualResetEvent.getTask().isComplete() || piclChangedInternalManualResetEvent.getTask().getResult();
                }

                // Operations are accepted only from here on; before this
                // startAsyncPrinterOperation answers NotReady.
                if (ok) {

                    this.operationQueueReady = true;
                    connected.trySetResult(new BleConnectResult(true, BleConnectResult.BleConnectError.Connected, haveOwnership));
                    Log.i(BleDeviceConnection.class.getName(), "Bidirectional properties successfully received from the printer...");
                }
                this.disconnectWasCalled = false;

                // this while loop will only be broken out of if the connection is no longer ok.
                // otherwise just handle the queued operations and the disconnect requests.
                while (true) {
                    // ok turns false only when a disconnect signal has been handled, or it was
                    // already false before the loop, so this is the loop's single exit.
                    if (!ok) {
                        break;
                    }

                    try {
                        // The loop never sleeps. It alternates between running a queued operation
                        // and checking the disconnect signals. An exception completes the current
                        // operation with false and skips to the next pass.
                        if (currentOperationQueued.getTask().isSuccessful() && currentOperationQueued.getTask().isComplete()) {
                                // A queued source whose operation has already been cleared is
                                // skipped without doing any work.
                                if (currentOperationQueued.getTask().getResult() == null || currentOperation == null) {
                                    continue;
                                }
                                //the result reported back to the caller of the operation
                                boolean operationOk = false;
                                // startAsyncPrinterOperation always queues with true. Each
                                // operation type is matched by instanceof, and a type not listed
                                // here completes with false.
                                if (currentOperationQueued.getTask().getResult()) {
                                    if (currentOperation instanceof ClearBlePrinterSessionIdentifierOperation) {
                                        // Writes the 16 bytes of UUID(0, 0), high half first,
                                        // through the same ownership write used in setup, which
                                        // also updates haveOwnership from the GATT status.
                                        UUID uid = new UUID(0, 0);
                                        ByteBuffer cBytes = ByteBuffer.wrap(new byte[16]);
                                        cBytes.putLong(uid.getMostSignificantBits());
                                        cBytes.putLong(uid.getLeastSignificantBits());
                                        operationOk = WriteSessionOwnershipUuid(cBytes.array());
                                    } else if (currentOperation instanceof PrintJobOperation) {

                                        PrintJobOperation printOperation = (PrintJobOperation) currentOperation;

                                        //Clear out our current signal.
                                        synchronized (bleBidi) {

                                            // Re-armed under the bleBidi lock, so only property
                                            // updates that arrive after this point count toward a
                                            // job status.
                                            piclChangedInternalManualResetEvent = new TaskCompletionSource<>();

                                        }
                                        boolean printOperationInProgress = true;
                                        // Each pass takes one job from the operation's generator
                                        // as a list of job id, data and print options. The loop
                                        // ends on an empty job, a printer error, a failed send or
                                        // a failed or missing job status.
                                        while (printOperationInProgress) {

                                            //can't start print job while error shows.
                                            ArrayList<Object> nextJob = printOperation.getNextPrintJob().get();
                                            // Printer errors are checked before each job, from the
                                            // latest values held in bleBidi.
                                            PrintJobOperation.PrintJobErrorDetail errorDetails = thereAreShowStoppingPrinterErrors();
                                            if (errorDetails != PrintJobOperation.PrintJobErrorDetail.None) {
                                                printOperation.trySetErrorDetails(errorDetails);
                                                printOperationInProgress = false;
                                                operationOk = false;
                                                continue;
                                            }
                                            if (thePrinterIsBusy()) {
                                                printOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.PrinterBusy);
                                                printOperationInProgress = false;
                                                operationOk = false;
                                                continue;
                                            }
                                            String jobUID = (String) nextJob.get(0);
                                            byte[] rawData = (byte[]) nextJob.get(1);
                                            PrintOptions ignored = (PrintOptions) nextJob.get(2);
                                            //an empty job ends the print operation
                                            if (rawData.length == 0) {
                                                // An empty job ends the operation and keeps
                                                // operationOk from the previous job, so an empty
                                                // first job reports NeedsReprint.
                                                printOperationInProgress = false;
                                                continue;
                                            }
                                            //Attempt to send the data to the printer.
                                            operationOk = SendDataToPrinter(APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID, rawData, rawData.length);

                                            if (!operationOk) {
                                                // The size only chooses the error detail: a failed
                                                // send of 30000 bytes or more on a non-picl printer
                                                // reports PrintJobTooLarge, and any other failed
                                                // send reports CouldNotSendPrintJob.
                                                if (!printerInformation.isPiclEnabled() && rawData.length >= 30000) {
                                                    printOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.PrintJobTooLarge);
                                                } else {
                                                    printOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.CouldNotSendPrintJob);
                                                }
                                                printOperationInProgress = false;
                                                continue;
                                            }
                                            //We don't wait for a job status from picl and bmp printers.
                                            if (printerInformation.isPiclEnabled() || printerInformation.isBmpProtocol()) {
                                                // Picl and BMP printers, and the M511 just below,
                                                // move straight to the next job once the data is
                                                // written, with no job status wait.
                                                continue;
                                            }
                                            //This isn't needed for the m511 printer
                                            if (Objects.equals(printerInformation.getDriverName(), PrinterData.M511PrinterName)) {
                                                continue;
                                            }
                                            //Wait for the printer to report the status of this job.
                                            int maxRespTimeInSeconds = 60;
                                            // Each of the 60 passes sleeps at most 500 ms, so the
                                            // status wait lasts up to about 30 seconds of sleep.
                                            boolean noJobStatus = true;

                                            for (int i = 0; i < maxRespTimeInSeconds; i++) {
                                                // A completed event is re-armed before the status is
                                                // read, so the next pass waits for a fresh update.
                                                if (piclChangedInternalManualResetEvent.getTask().isComplete()) {
                                                    synchronized (bleBidi) {
                                                        piclChangedInternalManualResetEvent = new TaskCompletionSource<>();
                                                        if (bleBidi.tryGetValue(BlePiclState.PropertyKey.PrintJobIdAndStatus)) {
                                                            BlePiclState.StringPiclValue jobIdAndStatus =
                                                                    (BlePiclState.StringPiclValue) bleBidi.getPiclValue(BlePiclState.PropertyKey.PrintJobIdAndStatus);

                                                            //Split the job ident and print job result.
                                                            String[] dataCol = jobIdAndStatus.value.split(":");

                                                            // The status is read as id:result. For example
                                                            // job7:Successful splits into job7 and Successful,
                                                            // and a value without a colon is ignored.
                                                            if (dataCol.length >= 2) {
                                                                String jobIdent = dataCol[0];
                                                                String jobResult = dataCol[1];

                                                                // A status for another job id leaves the wait
                                                                // running. A match ends the wait, and only the exact
                                                                // word Successful lets the loop go on to the next
                                                                // job.
                                                                if (Objects.equals(jobUID, jobIdent)) {
                                                                    boolean printingSuccessful = Objects.equals(jobResult, "Successful");
                                                                    if (!printingSuccessful) {
                                                                        printOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.PrintJobFailed);
                                                                    }
                                                                    printOperationInProgress = printingSuccessful;
                                                                    operationOk = printingSuccessful;
                                                                    noJobStatus = false;
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            Thread.sleep(500);
                                                        }
                                                    }
                                                } else {
                                                    Thread.sleep(500);
                                                }
                                            }
                                            // When no matching status arrives during the passes,
                                            // the job is reported as aborted and the operation
                                            // ends.
                                            if (noJobStatus) {
                                                //no printer feedback in this time
                                                printOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.PrintJobAborted);
                                                printOperationInProgress = false;
                                                operationOk = false;
                                            }
                                        }//print operation while loop end
                                        // The final status covers the whole operation: PrintedOk
                                        // only when the last job handled left operationOk true,
                                        // otherwise NeedsReprint.
                                        if (operationOk) {
                                            printOperation.trySetJobStatus(PrintJobOperation.PrintJobStatus.PrintedOk);
                                            Log.i(BleDeviceConnection.class.getName(), "Print job successfully completed...");
                                        } else {
                                            printOperation.trySetJobStatus(PrintJobOperation.PrintJobStatus.NeedsReprint);
                                        }
                                    } else if (currentOperation instanceof CutLabelOperation) {
                                        // Cut, feed and error clearing are each one property set
                                        // request, and their result is whether the packets were
                                        // written.
                                        operationOk = sendSetCommand(BlePiclState.PropertyKey.CutButtonIdentifier.keyValue, "True");
                                    } else if (currentOperation instanceof FeedLabelOperation) {
                                        operationOk = sendSetCommand(BlePiclState.PropertyKey.FeedButtonIdentifier.keyValue, "True");
                                    } else if (currentOperation instanceof ClearDismissableErrorsOperation) {
                                        operationOk = sendSetCommand(BlePiclState.PropertyKey.SubstrateOutError.keyValue, "False");
                                    } else if (currentOperation instanceof SetPrinterShutdownTimeoutOperation) {
                                        SetPrinterShutdownTimeoutOperation timeoutOperation = (SetPrinterShutdownTimeoutOperation) currentOperation;
                                        // The timeout number goes out as a quoted string, like
                                        // every other set value.
                                        operationOk = sendSetCommand(BlePiclState.PropertyKey.ShutdownTimeoutInMins.keyValue,
                                                String.valueOf(timeoutOperation.getTimeout()));
                                    } else if (currentOperation instanceof IppWriteOperation) {
                                        IppWriteOperation ippWriteOperation = (IppWriteOperation) currentOperation;
                                        // A null length makes SendDataToPrinter use the whole
                                        // array.
                                        operationOk = SendDataToPrinter(ippWriteOperation.getCharacteristicUuid(), ippWriteOperation.getData(), null);
                                    }
                                }
                                // Completing the operation, clearing it and re-arming the queued
                                // source happen together under the lock, so a new operation cannot
                                // be accepted in between and then be wiped out.
                                synchronized (connectionLock) {
                                    currentOperation.isCompleted().trySetResult(operationOk);
                                    currentOperation = null;
                                    currentOperationQueued = new TaskCompletionSource<>();
                                }

                        } else if (printerInformation.isBmpProtocol()) {

                            // For the bmp case we resend the full subscribe request packet over and over
                            // while the printer is present.
                            if (fullPiclSubscribeRequests != null && !userDisconnect.getTask().isComplete() && !systemDisconnect.getTask().isComplete()) {
                                // With no operation queued, a BMP connection resends the stored
                                // subscribe packet on every pass while neither disconnect signal
                                // is set. It is sent as stored, without compressPacket.
                                SendDataToPrinter(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, fullPiclSubscribeRequests, null);
                            } else if (userDisconnect.getTask().isComplete()) {
                                // Marking the disconnect first keeps the finally block from
                                // disconnecting the GATT a second time.
                                disconnectWasCalled = true;
                                onDisconnectImplementation();
                                result = userDisconnect.getTask().getResult();
                                ok = false;
                            } else if (systemDisconnect.getTask().isComplete()) {
                                disconnectWasCalled = true;
                                onDisconnectImplementation();
                                result = systemDisconnect.getTask().getResult();
                                // A system disconnect is reported as OwnershipTakenAway when the
                                // disconnect request recorded an ownership disconnect; the success
                                // flag is kept.
                                if (wasOwnershipTakenAwayImplementation()) {
                                    result = new BleDisconnectResult(result.success, DisconnectReason.OwnershipTakenAway);
                                }
                                ok = false;
                            }
                        } else {
                            // Non-BMP connections only check the disconnect signals while idle,
                            // the user signal first.
                            if (userDisconnect.getTask().isComplete()) {
                                disconnectWasCalled = true;
                                onDisconnectImplementation();
                                result = userDisconnect.getTask().getResult();
                                ok = false;
                            } else if (systemDisconnect.getTask().isComplete()) {

                                disconnectWasCalled = true;
                                onDisconnectImplementation();
                                result = systemDisconnect.getTask().getResult();
                                if (wasOwnershipTakenAwayImplementation()) {
                                    result = new BleDisconnectResult(result.success, DisconnectReason.OwnershipTakenAway);
                                }
                                ok = false;
                            }
                        }
                    } catch (Exception e) {
                        //keep servicing the connection
                        synchronized (connectionLock) {
                            // Only an operation that was actually queued is failed and cleared
                            // here; the loop then carries on with its next pass.
                            if (currentOperation != null && currentOperationQueued.getTask().isComplete()) {
                                currentOperation.isCompleted().trySetResult(false);
                                currentOperation = null;
                                currentOperationQueued = new TaskCompletionSource<>();
                            }
                        }
                    }
                }
            } else {
                // A connection failure puts the specific BleConnectError on the connect source and
                // ConnectionError on the disconnect signals and the return value.
                connected.trySetResult(new BleConnectResult(false, bleConnectError.getValue(), null));
                trySetUserDisconnectResult(new BleDisconnectResult(false, DisconnectReason.ConnectionError));
                return new BleDisconnectResult(false, DisconnectReason.ConnectionError);
            }
            return result;

        } catch (ExecutionException | InterruptedException e) {
            // An interrupt or a failed setup future leads to null being returned after the finally
            // block, and mainConnectionTask reports null as Unknown.
            e.getMessage();
        } finally {
            // fire the event that we are completely disconnected
            try {
                // Skipped when the loop has already disconnected, so the GATT is disconnected once
                // on a normal exit.
                if (!disconnectWasCalled) {
                    onDisconnectImplementation();
                }
            } catch (Exception disconnectException) {
                System.out.println(disconnectException.getMessage());
            }

            try {
                // Close runs on every exit path, after the disconnect.
                onCloseImplementation();
            } catch (Exception closeException) {
                System.out.println(closeException.getMessage());
            }

            // From here new operations are refused with NotReady, and a caller still waiting on an
            // operation receives false.
            this.operationQueueReady = false;
            if (currentOperation != null) {
                currentOperation.isCompleted().trySetResult(false);
            }
        }
        return null;
    }//end of mainConnectionTaskImplementationAsync

    /**
     * Closes the stored GATT under apiLock, and does nothing when the connection step never stored
     * one.
     */
    private void onCloseImplementation() {
        synchronized (apiLock) {

            if (connectionContext == null) {
                return;
            }

            if (connectionContext.getBluetoothGatt() == null) {
                return;
            }

            AndroidBleApi.Close(context, connectionContext.getBluetoothGatt());
        }
    }//end of onCloseImplementation

    /**
     * True only when the disconnect request handed to the event handler has completed and recorded
     * an ownership disconnect.
     */
    private boolean wasOwnershipTakenAwayImplementation() {
        synchronized (apiLock) {
            if (connectionContext.getBleDisconnectRequest() == null) {
                return false;
            }
            if (connectionContext.getBleDisconnectRequest().isCompleted()) {
                return connectionContext.getBleDisconnectRequest().wasOwnershipDisconnect();
            }
            return false;
        }
    }//end of wasOwnershipTakenAwayImplementation

    /**
     * Disconnects the stored GATT under apiLock. A missing context or GATT makes it do nothing, so
     * failure paths can call it freely.
     */
    private void onDisconnectImplementation() {

        synchronized (apiLock) {
            if (connectionContext == null) {
                return;
            }

            if (connectionContext.getBluetoothGatt() == null) {
                return;
            }

            AndroidBleApi.Disconnect(context, connectionContext.getBluetoothGatt());
        }
    }//end of onDisconnectImplementation

    /**
     * Builds a one-entry property set request. For key K and value True the JSON is
     * {"PropertySetRequests":[{"ID": "K", "Value":"True" }]}, which buildJsonPiclPacket wraps and
     * which is then written to the request characteristic.
     */
    private boolean sendSetCommand(String key, String value) {

        StringBuilder bldr = new StringBuilder("{\"PropertySetRequests\":[");
        // The value is always placed between quotes, whatever its type.
        bldr.append(String.format("{\"ID\": \"%1$s\", \"Value\":%2$s%3$s%4$s }", key, "\"", value, "\""));
        bldr.append("]}");
        String json = bldr.toString();

        byte[] packet = JSONApolloPICLObject.buildJsonPiclPacket(json);
        return SendDataToPrinter(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, packet, null);
    }//end of sendSetCommand

    private boolean thePrinterIsBusy() {
        return false;
    }

    /**
     * Subscribes to 24 properties: the error flags, job status, battery, shutdown timeout, label
     * geometry, substrate type flags and id, remaining percent, job completion and firmware
     * version. The values come back later as compact packets that HandleIncomingPiclPacket merges
     * into bleBidi.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private boolean subscribeToTheDesiredPiclProperties() {
        final String incomingJson = "{\"PropertySubscribeRequests\":["
                + "{\"ID\": \"" + BlePiclState.PropertyKey.FatalError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.CutError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.MediaIsInvalid.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateRemainingOut.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.LowPowerError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.DismissibleError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateOutError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.PrintJobError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.PrintJobIdAndStatus.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.BatteryChargeStatus.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.BatteryACConnected.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.ShutdownTimeoutInMins.keyValue + "\"},"

                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstratePrintableWidth.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateLabelLinerLeftOffset.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstratePrintableHeight.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateVerticalOffset.keyValue + "\"},"

                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateIsBlackStriped.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateIsDieCut.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateIsPermasleeve.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateIsSelfLam.keyValue + "\" },"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateUniqueId.keyValue + "\" },"

                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateRemainingPercent.keyValue + "\" },"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.JobPrintingComplete.keyValue + "\" },"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.FirmwareVersion.keyValue + "\" }"
                + "]}";

        // Sent uncompressed in the packet that buildJsonPiclPacket builds; the caller waits for
        // the reply through the change events.
        byte[] packet = JSONApolloPICLObject.buildJsonPiclPacket(incomingJson);
        return SendDataToPrinter(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, packet, null);
    }//end of subscribeToTheDesiredPiclProperties

    /**
     * M511 form of the same 24-entry request. It keeps the first 16 entries, leaves out the
     * black-stripe, Permasleeve, self-lam and unique id entries, and adds the head open, stall,
     * leading edge and MediaYNumber entries.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private Boolean subscribeToTheDesiredPiclPropertiesM511() {
        final String incomingJson = "{\"PropertySubscribeRequests\":["
                + "{\"ID\": \"" + BlePiclState.PropertyKey.FatalError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.CutError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.MediaIsInvalid.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateRemainingOut.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.LowPowerError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.DismissibleError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateOutError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.PrintJobError.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.PrintJobIdAndStatus.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.BatteryChargeStatus.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.BatteryACConnected.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.ShutdownTimeoutInMins.keyValue + "\"},"

                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstratePrintableWidth.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateLabelLinerLeftOffset.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstratePrintableHeight.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateVerticalOffset.keyValue + "\"},"

                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateRemainingPercent.keyValue + "\" },"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateIsDieCut.keyValue + "\" },"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.HeadOpenErrorIdentifier.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.SubstrateStallErrorIdentifier.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.LeadingEdgeErrorIdentifier.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.MediaYNumberIdentifier.keyValue + "\"},"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.JobPrintingComplete.keyValue + "\" },"
                + "{\"ID\": \"" + BlePiclState.PropertyKey.FirmwareVersion.keyValue + "\" }"
                + "]}";

        byte[] packet = JSONApolloPICLObject.buildJsonPiclPacket(incomingJson);
        return SendDataToPrinter(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, packet, null);
    }//end of subscribeToTheDesiredPiclPropertiesM511

    /**
     * Completes both the instance user signal, which the loop acts on, and the static source that
     * Disconnect and getDisconnected read.
     */
    public void trySetUserDisconnectResult(BleDisconnectResult result) {
        userDisconnect.trySetResult(result);
        disconnected.trySetResult(result);
    }//end of trySetUserDisconnectResult

    /**
     * Only the system signal is set; the loop turns it into a disconnect on its next pass.
     */
    private void trySetSystemDisconnectResult(BleDisconnectResult result) {
        systemDisconnect.trySetResult(result);
    }//end of trySetSystemDisconnectResult

    /**
     * Two-stage setup for picl and BMP printers. It sends the boot packet that the picl service
     * built, waits until HandleIncomingFullPiclPacket has turned the printer's answer into
     * fullPiclSubscribeRequests, then sends those requests and waits up to 30 seconds for a
     * property update. The result is whether the sends succeeded; that final wait does not change
     * it.
     */
    @SuppressWarnings({"unused","UnnecessaryLocalVariable"})
    private Boolean setupPrinterAsync() {

        byte[] bootPacket = new byte[0];

        // Uses the helper's shared service instance and starts it off this thread with this
        // connection's context.
        PICLService picl = PrinterConnectionHelper.PICLServiceInstance();

        //start the picl service off this thread
        Future<Boolean> getBootPropertyRequests = ExecutorServiceInstance.instance().submit(() -> {

            //thread code
            return picl.StartPICLService(
                    context,
                    getPrinterInformation().getDriverName(),
                    getPrinterInformation().isPiclEnabled(),
                    connectionContext,
                    false,
                    true);

        });//end of executor service submit

        //wait for completion
        while (!getBootPropertyRequests.isDone()) {
            // Polled once per second; an interrupt only cuts one sleep short.
            try {
                Thread.sleep(defaultWait);
            } catch (InterruptedException ignored) {
            }
        }//end while !getBootPropertyRequests.isDone()

        //get the return value
        try {
            if (getBootPropertyRequests.get()) {
                // The boot packet stays empty when the service did not start.
                bootPacket = picl.GetBootPacket();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        //reset the subscription request
        fullPiclSubscribeRequests = null;

        //Send the packet directly to the printer to start the "server side" processing of the request
        boolean ok = SendDataToPrinter(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, compressPacket(bootPacket), null);
        // The static field was cleared just before the send, so the next full packet from the
        // printer counts as the boot answer. The spin below has no time limit and ends when that
        // answer has been parsed or any packet completes the internal event.
        if (ok) {

            //Wait until the incoming data has given us a subscription request
            while (fullPiclSubscribeRequests == null && (!piclChangedInternalManualResetEvent.getTask().isComplete())) {
            }

            //Clear out our current signal.
            piclChangedInternalManualResetEvent = new TaskCompletionSource<>();

            //Check to see if we got some incoming subscription requests back
            if (fullPiclSubscribeRequests != null) {
                // The subscribe requests go out compressed here, while the BMP idle loop later
                // resends the stored uncompressed copy.
                ok = SendDataToPrinter(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, compressPacket(fullPiclSubscribeRequests), null);

                int i = 0;
                boolean piclModification = false;

                while (!piclModification) {

                    // At most 30 one-second polls, about 30 seconds, for the first property update
                    // after subscribing.
                    if (i == 30) {
                        break;
                    }

                    piclModification = piclChangedInternalManualResetEvent.getTask().isComplete();

                    try {
                        Thread.sleep(defaultWait);
                        i++;
                    } catch (InterruptedException ex) {
                        // An interrupt during this wait escapes as a RuntimeException. The setup
                        // future then fails, and its get in the connection task throws
                        // ExecutionException.
                        throw new RuntimeException(ex);
                    }
                }
            } else {
                ok = false;
            }
        }//end of if true back from SendDataToPrinter

        return ok;
    }//end of setupPrinterAsync

    /**
     * Only picl printers compress; others get the input back unchanged. The first 20 bytes of the
     * input are left out, the rest is LZ4 compressed, and a 10-byte header goes in front: two
     * version bytes, then the compressed length plus 4 and the uncompressed length, each as a
     * little-endian int.
     */
    private byte[] compressPacket(byte[] data) {

        if (!printerInformation.isPiclEnabled()) {
            //just return the original data
            return data;
        }

        //use the lz4 compressor factory
        LZ4Factory factory = LZ4Factory.fastestInstance();
        LZ4Compressor compressor;

        //set the variables
        int compressedLength;
        int uncompressedLength = data.length;

        //create a compressor
        compressor = factory.fastCompressor();

        //create the compressed byte array
        byte[] comp = new byte[compressor.maxCompressedLength(uncompressedLength)];

        //compress the data, skipping its 20 byte header
        compressedLength = compressor.compress(data, 20, uncompressedLength - 20, comp, 0, comp.length);

        // Keeps only the used part of the worst-case sized output.
        byte[] theFinalDataToBeSent = new byte[compressedLength];
        System.arraycopy(comp, 0, theFinalDataToBeSent, 0, compressedLength);

        byte PrintCompCellVersion = (byte) 0x8F;
        byte PrintMainCompCellVersion = (byte) 0x99;

        // Example: a 120-byte input compresses its last 100 bytes. If that gives 60 bytes, the
        // result is 70 bytes, with 64 stored at offset 2 and 100 at offset 6.
        byte[] result = new byte[compressedLength + 10];
        final int DATA_START = 10;

        //set the version and type bytes in the header
        result[0] = PrintCompCellVersion;
        result[1] = PrintMainCompCellVersion;

        // Eight bytes hold both lengths. After the second putInt the whole buffer is copied again,
        // which writes the same value over bytes 2 to 5 and fills bytes 6 to 9.
        ByteBuffer bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        //set the size of the compressed data
        int compSize = compressedLength + 4;
        bb.putInt(compSize);
        System.arraycopy(bb.array(), 0, result, 2, 4);

        //set the size of the ulitimate size of the decompressed data
        bb.putInt(data.length - 20);
        System.arraycopy(bb.array(), 0, result, 2, 2 * 4);

        //copy the compressed data
        System.arraycopy(theFinalDataToBeSent, 0, result, DATA_START, compressedLength);

        //return the result
        return result;

    }//end of compressPacket

    /**
     * Runs the GATT steps in order, each only if the one before succeeded: connect, discover
     * services, look up the service and five characteristics, enable notifications, write the
     * indication descriptor and request an MTU of 255. Before each asynchronous step a new request
     * is installed on the event handler so that the callback completes that request. Returns the
     * error of the step that failed, or null.
     */
    private BleConnectResult.BleConnectError makeBleConnectionImplementation() {

        BleDeviceEventHandler gattEventHandler;
        BleRequest request;

        //preset result
        boolean result = false;

        // The disconnect request completes systemDisconnect, and incoming indications go to
        // HandleIncomingPiclPacketData.
        BleDisconnectRequest disconnectRequest = new BleDisconnectRequest(systemDisconnect);
        gattEventHandler = new BleDeviceEventHandler(disconnectRequest, this::HandleIncomingPiclPacketData);
        BluetoothGatt bluetoothGatt;
        BluetoothGattService bluetoothGattService;
        BluetoothGattCharacteristic sessionOwnershipCharacteristic = null;
        BluetoothGattCharacteristic printJobCharacteristic = null;
        BluetoothGattCharacteristic piclRequestCharacteristic = null;
        BluetoothGattCharacteristic piclResponseCharacteristic = null;
        BluetoothGattCharacteristic ippPrintJobCharacteristic = null;
        BluetoothGattDescriptor piclResponseCharacteristicDescriptor;

        BleConnectResult.BleConnectError connectError = null;

        request = new BleConnectRequest();
        gattEventHandler.setBleRequest(request);

        BluetoothDevice device = connectionContext.getBluetoothDevice();
        // This fixed address returns success at once, before any GATT call, and leaves the
        // context's GATT and characteristics unset.
        if (device.getAddress().equals("11:22:33:44:55:66")) {
            return null;
        }

        //Connect to the BLE device
        bluetoothGatt = AndroidBleApi.ConnectGatt(context, device, gattEventHandler);
        if (bluetoothGatt == null) {
            result = false;
            connectError = BleConnectResult.BleConnectError.BluetoothGattNull;
        } else {
            // WaitForRequestToComplete has no deadline of its own, so false here means the request
            // completed without success; it is reported as ConnectionTimeout.
            if (!WaitForRequestToComplete(request)) {
                //unable to connect
                result = false;
                connectError = BleConnectResult.BleConnectError.ConnectionTimeout;
            } else {
                result = true;
            }
        }//end of if not bluetoothGatt is null

        //Check for a connection to the BLE device prerequisite
        if (result) {

            //Discover the services provided by the BLE device
            request = new DiscoverBleServicesRequest();
            gattEventHandler.setBleRequest(request);
            result = AndroidBleApi.DiscoverServices(context, bluetoothGatt);
            if (!result) {
                connectError = BleConnectResult.BleConnectError.CouldNotStartDiscoveringServices;
            } else {
                if (!WaitForRequestToComplete(request)) {
                    //Could Not Discover Services
                    result = false;
                    connectError = BleConnectResult.BleConnectError.CouldNotDiscoverServices;
                }
            }
        }

        //Check For Discovered Services prerequisite
        if (result) {
            //Get the print service
            bluetoothGattService = AndroidBleApi.GetService(bluetoothGatt, APOLLO_SERVICE_UUID);

            //Get the characteristic that holds session ownership id for current session
            sessionOwnershipCharacteristic = AndroidBleApi.GetCharacteristic(bluetoothGattService,
                    APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID);

            //Get the characteristic for print jobs
            printJobCharacteristic = AndroidBleApi.GetCharacteristic(bluetoothGattService,
                    APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID);

            //Get the characteristic that is used for sending picl requests
            piclRequestCharacteristic = AndroidBleApi.GetCharacteristic(bluetoothGattService,
                    APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID);

            //Get the characteristic that is used for reading picl responses
            piclResponseCharacteristic = AndroidBleApi.GetCharacteristic(bluetoothGattService,
                    APOLLO_SERVICE_PICL_RESPONSE_CHARACTERISTIC_UUID);

            //Get the characteristic that IPP print data is written to
            ippPrintJobCharacteristic = AndroidBleApi.GetCharacteristic(bluetoothGattService,
                    BleDeviceConnectionAdapter.IPP_RX_CHARACTERISTIC_UUID);
        }

        //Check For getting the service providers prerequisite
        if (result) {
            //Enable the picl notifications
            boolean doEnable = false;
            //the connect permission is only checked from API level 31 on
            if (Build.VERSION.SDK_INT < 31) {
                // Below API level 31 no runtime permission is checked. From 31 on, a missing
                // BLUETOOTH_CONNECT grant skips the call and leaves result true from the step
                // before.
                doEnable = true;
            } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                doEnable = true;
            }

            if (doEnable) {
                result = bluetoothGatt.setCharacteristicNotification(piclResponseCharacteristic, true);
            }
            // Stores the string form of PERMISSION_WRITE as the characteristic's local value,
            // whether or not notifications were enabled.
            piclResponseCharacteristic.setValue(String.valueOf(BluetoothGattCharacteristic.PERMISSION_WRITE));
            //if the set was okay
            if (!result) {
                connectError = BleConnectResult.BleConnectError.CouldNotEnableNotification;
            }
        }

        //Check for characteristic notification enable prerequisite
        if (result) {
            //Get the current picl notification descriptor information
            piclResponseCharacteristicDescriptor = AndroidBleApi.GetDescriptor(piclResponseCharacteristic,
                    APOLLO_SERVICE_PICL_RESPONSE_CONFIG_DESCRIPTOR_UUID);
            //Enable the indication on the specified descriptor
            piclResponseCharacteristicDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

            //Write the currently set value back to the BLE device
            request = new BleDescriptorWriteRequest();
            gattEventHandler.setBleRequest(request);

            // Writing ENABLE_INDICATION_VALUE to the descriptor turns on indications for the
            // response characteristic, and the installed BleDescriptorWriteRequest confirms the
            // write.
            result = AndroidBleApi.WriteDescriptor(context, bluetoothGatt, piclResponseCharacteristicDescriptor);
            if (result) {

                if (!WaitForRequestToComplete(request)) {
                    result = false;
                    connectError = BleConnectResult.BleConnectError.WriteDescriptorTimeout;
                }
            } else {
                connectError = BleConnectResult.BleConnectError.CouldNotWriteDescriptor;
            }
        }

        //Check for writing discriptor to BLE prerequisite
        if (result) {
            //request an MTU of 255
            request = new BleMtuRequest();
            gattEventHandler.setBleRequest(request);
            // 255 is only the size asked for; the printer may agree to less, and getMtu reports
            // the agreed value.
            result = AndroidBleApi.RequestMtu(context, bluetoothGatt, 255);
            if (result) {
                if (!WaitForRequestToComplete(request)) {
                    // unable to request mtu
                    result = false;
                    connectError = BleConnectResult.BleConnectError.CouldNotSetMTU;
                } else {
                    // An agreed MTU below 50 keeps result true but returns MTUIsTooSmall and
                    // leaves MTU unchanged. The caller treats any non-null error as a failed
                    // connection.
                    result = true;
                    // MTU modifications
                    if (((BleMtuRequest) request).getMtu() < 50)
                        connectError = BleConnectResult.BleConnectError.MTUIsTooSmall;
                    else {
                        MTU = ((BleMtuRequest) request).getMtu();
                    }
                }
            } else {
                result = false;
                connectError = BleConnectResult.BleConnectError.CouldNotRequestMTU;
            }//end of if request mtu
        }

        //save the new context data...
        connectionContext.setBleDisconnectRequest(disconnectRequest);
        // The context is filled even after a failed step, so the finally block of the connection
        // task can still disconnect and close a GATT stored here. Characteristics that were never
        // looked up stay null.
        connectionContext.setBluetoothGatt(bluetoothGatt);
        connectionContext.setPrintJobCharacteristic(printJobCharacteristic);
        connectionContext.setSessionCharacteristic(sessionOwnershipCharacteristic);
        connectionContext.setPiclRequestCharacteristic(piclRequestCharacteristic);
        connectionContext.setPiclResponseCharacteristic(piclResponseCharacteristic);
        connectionContext.setIppPrintJobCharacteristic(ippPrintJobCharacteristic);
        // Writes reach the handler through the context to install their own requests.
        connectionContext.setBleDeviceEventHandler(gattEventHandler);

        return connectError;
    }//end of makeBleConnectionImplementation

    /**
     * Spins without sleeping until the request completes, then reports its ok flag.
     */
    private boolean WaitForRequestToComplete(BleRequest request) {
        while (!request.isCompleted()) {
        }//block until the task is complete
        return request.isCompleted() && request.isOk();
    }//end of WaitForRequestToComplete

    /**
     * Writes the id with a response and sets haveOwnership from the GATT status. Status 0 grants
     * ownership, while any other status, including -1 for a write that was never sent, leaves
     * none. The return value only says whether the write reported success.
     */
    private boolean WriteSessionOwnershipUuid(byte[] sessionUid) {
        //Write the session id to the session id characteristic; a gatt status of 0 means
        //that we own the printer.
        ArrayList<Object> writeResult = WriteCharacteristicValueImplementation(APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID,
                sessionUid, true,
                //future callback
                task -> {

                    try {
                        // Polls up to 10 times, one second apart, so the ownership write gets
                        // about 10 seconds.
                        boolean isTaskComplete = task.isComplete();
                        //while the task is not complete wait up to 10 seconds
                        for (int i = 0; !isTaskComplete && i < 10; i++) {
                            isTaskComplete = task.isComplete();
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                    }
                    //return true of the task is complete
                    return task.isComplete();
                });

        //unpack the result for the caller
        boolean writeOk = (boolean) writeResult.get(0);
        int bGattResponse = (int) writeResult.get(1);
        this.haveOwnership = bGattResponse == 0;

        return writeOk;

    }//end of WriteSessionOwnershipUuid

    /**
     * Starts the connection task and waits up to 30 seconds for a connect result. It holds
     * connectionLock the whole time, so operations and Disconnect wait behind it. The returned
     * task may still be pending when the wait runs out.
     */
    public Task<BleConnectResult> Connect() {
        // Created before the task starts, so every path through the connection task can complete
        // this source.
        this.connected = new TaskCompletionSource<>();
        synchronized (this.connectionLock) {
            try {
                this.connectionTask = ExecutorServiceInstance.instance().submit(this::mainConnectionTask);
                int i = 0;
                while (!connectionTask.isDone() && !connected.getTask().isComplete() && i < 30) {
                    try {
                        Thread.sleep(1000);
                        i++;
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                // getResult throws while the task is pending, and any exception disconnects the
                // GATT before the task is returned.
                connected.getTask().getResult();

            } catch (Exception ex) {
                onDisconnectImplementation();
            }
            return connected.getTask();
        }
    }//end of Connect

    public final ClearBlePrinterSessionIdentifierOperation clearSessionIdentifier() {

        BlePrinterOperation currentOperation = startAsyncPrinterOperation(() ->
                new ClearBlePrinterSessionIdentifierOperation(BlePrinterOperationRequestResult.Accepted));

        // A refused request comes back as a plain BlePrinterOperation, which this check turns into
        // null.
        if (currentOperation instanceof ClearBlePrinterSessionIdentifierOperation) {
            return (ClearBlePrinterSessionIdentifierOperation) currentOperation;
        }

        return null;

    }//end of clearSessionIdentifier

    // PrintJobOperation Methods
    public final PrintJobOperation print(Supplier<ArrayList<Object>> printJobGenerator) {

        // Blocks until every job the generator yields has been handled by the connection loop,
        // which calls the generator once per job from the connection thread.
        return (PrintJobOperation) startAsyncPrinterOperation(() ->
                new PrintJobOperation(BlePrinterOperationRequestResult.Accepted, printJobGenerator));
    }

    public final SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(int printerShutdownTimeout) {

        // The timeout is sent as a string set request on ShutdownTimeoutInMins.
        return (SetPrinterShutdownTimeoutOperation) startAsyncPrinterOperation(() ->
                new SetPrinterShutdownTimeoutOperation(BlePrinterOperationRequestResult.Accepted, printerShutdownTimeout));

    }//end of setPrinterShutdownTimeout

    public final CutLabelOperation cutLabel() {
        // Sets CutButtonIdentifier to True on the printer and blocks until it is written.
        return (CutLabelOperation) startAsyncPrinterOperation(() ->
                new CutLabelOperation(BlePrinterOperationRequestResult.Accepted));
    }

    public final FeedLabelOperation feedLabel() {
        // Sets FeedButtonIdentifier to True on the printer and blocks until it is written.
        return (FeedLabelOperation) startAsyncPrinterOperation(() ->
                new FeedLabelOperation(BlePrinterOperationRequestResult.Accepted));
    }//end of feedLabel

    /**
     * Sends data to the characteristic named by UUID through the operation queue and waits for it;
     * true only when the operation was accepted and every packet was written.
     */
    public Boolean sendDataToCharacteristic(String characteristicUuid, byte[] data) {
        BlePrinterOperation operation = startAsyncPrinterOperation(() ->
                new IppWriteOperation(BlePrinterOperationRequestResult.Accepted, characteristicUuid, data, true));
        return operation.wasAccepted() && operation.isCompleted().getTask().getResult();
    }

    public final ClearDismissableErrorsOperation clearDismissableErrors() {
        // Sets SubstrateOutError to False on the printer and blocks until it is written.
        return (ClearDismissableErrorsOperation) startAsyncPrinterOperation(() ->
                new ClearDismissableErrorsOperation(BlePrinterOperationRequestResult.Accepted));
    }//end of clearDismissableErrors

    /**
     * Ends the session from the caller's side and returns the disconnect result. It holds
     * connectionLock, so it waits behind a Connect that is still waiting. It does not wait for the
     * loop to tear down; it returns the first result placed on the static source, normally the
     * UserDisconnect it sets here.
     */
    public final BleDisconnectResult Disconnect() {

        synchronized (connectionLock) {
            // A repeated call neither signals again nor completes the connect source again.
            boolean wasAlreadyDisconnected = disconnectWasCalled;
            disconnectWasCalled = true;

            //Stop the picl service for this printer.
            if (this.piclService != null) {
                // Stopped on every call, including a repeated one.
                this.piclService.StopService(false, true);
            }

            if (!wasAlreadyDisconnected) {
                trySetUserDisconnectResult(new BleDisconnectResult(true, DisconnectReason.UserDisconnect));
            }

            //Clear out any picl variable information for this printer/device
            bleBidi.clearPiclResponses();

            // A null task means Connect never ran. The connect source is completed with
            // DisconnectBeforeConnect, and the call returns NoConnection.
            if (connectionTask == null) {
                //Someone Called Disconnect Without Connecting First
                if (!wasAlreadyDisconnected) {
                    connected.trySetResult(new BleConnectResult(true, BleConnectResult.BleConnectError.DisconnectBeforeConnect, null));
                    disconnected.trySetResult(new BleDisconnectResult(true, DisconnectReason.NoConnection));
                }
                return new BleDisconnectResult(true, DisconnectReason.NoConnection);
            }

            try {
                //At this point, we are disconnected from the printer
                BleDisconnectResult bleDisconnectResult = disconnected.getTask().getResult();
                return bleDisconnectResult;
            } catch (Exception ignored) {
                disconnected.trySetResult(new BleDisconnectResult(true, DisconnectReason.UserDisconnect));
                return disconnected.getTask().getResult();
            }
        }
    }//end of Disconnect

    /**
     * Exposes the source itself, so callers can complete it as well as wait on it.
     */
    public final TaskCompletionSource<BleConnectResult> getConnected() {
        return connected;
    }//end of getConnected

    /**
     * The static source is replaced at the start of every connection attempt, so this returns the
     * task that is current at the time of the call.
     */
    public final Task<BleDisconnectResult> getDisconnected() {
        return disconnected.getTask();
    }//end of getDisconnected

    public final BleGenericPrinterInformation getPrinterInformation() {
        return printerInformation;
    }//end of getPrinterInformation

    /**
     * Re-arms the external event and copies the state in one locked step, so an update that
     * arrives afterwards completes the new event instead of being missed.
     */
    public BlePiclState getBlePiclStateAndRearm() {

        synchronized (bleBidi) {
            piclChangedExternalManualResetEvent = new TaskCompletionSource<>();
            return bleBidi.Clone();
        }

    }//end of getBlePiclStateAndRearm

    /**
     * Callers wait on this task, then call getBlePiclStateAndRearm to read the values and arm the
     * next wait.
     */
    public Task<Boolean> getBlePiclStateChangedEvent() {
        synchronized (bleBidi) {
            return piclChangedExternalManualResetEvent.getTask();
        }
    }//end of getBlePiclStateChangedEvent

    public void trySetConnectResult(BleConnectResult value) {
        connected.trySetResult(value);
    }//end of trySetConnectResult

    /**
     * Maps the latest property values to the error that blocks printing. Later checks override
     * earlier ones, giving the order FatalError, LowPowerError, CutError, MediaIsInvalid, then
     * SubstrateRemainingOut. With both a cut and a low power error set, the result is
     * LowPowerError.
     */
    public PrintJobOperation.PrintJobErrorDetail thereAreShowStoppingPrinterErrors() {
        PrintJobOperation.PrintJobErrorDetail result = PrintJobOperation.PrintJobErrorDetail.None;

        synchronized (bleBidi) {
            try {
                boolean cutError = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.CutError);
                boolean fatalError = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.FatalError);
                boolean lowPowerError = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.LowPowerError);
                boolean mediaIsInvalid = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.MediaIsInvalid);

                if (bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.SubstrateRemainingOut)) {
                    result = PrintJobOperation.PrintJobErrorDetail.SubstrateRemainingOut;
                }

                //Check for specific error here, the later checks take precedence.
                if (mediaIsInvalid) {
                    result = PrintJobOperation.PrintJobErrorDetail.MediaIsInvalid;
                }

                if (cutError) {
                    result = PrintJobOperation.PrintJobErrorDetail.CutError;
                }

                if (lowPowerError) {
                    result = PrintJobOperation.PrintJobErrorDetail.LowPowerError;
                }

                if (fatalError) {
                    result = PrintJobOperation.PrintJobErrorDetail.FatalError;
                }
            } catch (Exception ignored) {
                // Every lookup runs before any assignment, so an exception always yields None.
                return result;
            }
        }

        return result;
    }//end of thereAreShowStoppingPrinterErrors


    //The main connection task for a bluetooth connection
    public void mainConnectionTask() {

        //get the bluetooth adapter service
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        //get the bluetooth adapter from the manager
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Resolves the printer from its connection token. A null device fails the connect and
        // disconnect sources at once, but the method still goes on to the registration below.
        bluetoothDevice = AndroidBleApi.GetRemoteDevice(bluetoothAdapter, this.printerInformation.getConnectionToken());

        if (bluetoothDevice == null) {
            trySetConnectResult(new BleConnectResult(false, BleConnectResult.BleConnectError.NullBluetoothDevice, null));
            trySetDisconnectResult(new BleDisconnectResult(false, DisconnectReason.InvalidBleDevice));
        } else {
            connectionContext = new BleDeviceConnectionContext(bluetoothDevice);
        }

        //Get an updated reference on if the com-pack is not connected
        BluetoothBroadcastReceiver br = new BluetoothBroadcastReceiver(intent -> {

            //Get a reference to the bluetooth device
            BluetoothDevice device = bluetoothDevice;

            //If there is no connect printer then bail out
            if (device == null) {
                // The broadcast fires for any device's ACL disconnect, so this printer's GATT
                // state is asked from the OS. Only STATE_DISCONNECTED completes the static source
                // with SystemDisconnect; the loop's own signals are left alone.
                return;
            }

            //Get the state of the printer from the operating system
            int state = AndroidBleApi.getConnectionState(context, bluetoothManager, device, BluetoothProfile.GATT);

            //if there is no connected device
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                //set the result to successful disconnect for the OS
                trySetDisconnectResult(new BleDisconnectResult(true, DisconnectReason.SystemDisconnect));
            }
        });

        // The receiver is registered only for the life of this method and unregistered in the
        // finally block.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            this.context.registerReceiver(br, filter);
            //Instance Bluetooth Context
            connectionContext = new BleDeviceConnectionContext(bluetoothDevice);

            //Call the main implementation... this is just a wrapper to get a Future/Task to work in
            // the android world of non-native tasks.

            //Get a reference to the completable future
            CompletableFuture<BleDisconnectResult> discoonectResult = CompletableFuture.supplyAsync(this::mainConnectionTaskImplementationAsync);
            // supplyAsync runs the implementation on the common pool, while this thread spins on
            // isDone without sleeping.
            CompletableFuture<BleDisconnectResult> future = discoonectResult;

            //preset variable
            BleDisconnectResult disconnectResult = null;
            //if future is not null
            if (future != null) {
                //while the future is incomplete
                while (!future.isDone()) {
                    //no op
                }

                // An exception from the implementation leaves disconnectResult null, which is
                // reported below as Unknown.
                try {
                    //get the future's return value
                    disconnectResult = future.get();
                } catch (Exception ignored) {
                    //treated as an unknown disconnect below
                }
            }


            //check for null disconnect result
            if (disconnectResult == null) {
                //pass the unknown failure up
                disconnectResult = new BleDisconnectResult(false, DisconnectReason.Unknown);
            }

            //pass the disconnect result up
            trySetDisconnectResult(disconnectResult);

        } finally {
            // Pairs with the registration above, on every exit.
            this.context.unregisterReceiver(br);
            // Completes the connect source if nothing did earlier, so a caller waiting on it gets
            // an answer once the task ends.
            connected.trySetResult(new BleConnectResult(false, BleConnectResult.BleConnectError.DisconnectBeforeConnect, haveOwnership));
        }//end of finally

    }//end of mainConnectionTask

    /**
     * Entry point for indication data from the event handler; all handling runs under the bleBidi
     * lock. BMP data is taken as one full packet per chunk. Other data is pushed into the shared
     * processor and every complete packet is taken out: compact ones go to
     * HandleIncomingPiclPacket and the rest to HandleIncomingFullPiclPacket. An exception stops
     * the draining for that call.
     */
    public void HandleIncomingPiclPacketData(byte[] data) {

        synchronized (bleBidi) {

            if (printerInformation.isBmpProtocol()) {
                HandleIncomingFullPiclPacket(data);
            } else {
                //Feed the data into the processor and handle every complete picl packet.
                piclDataProcessor.PushData(data);

                try {
                    while (true) {
                        byte[] packetAvailable = piclDataProcessor.getNextPiclPacket();
                        if (packetAvailable == null) {
                            break;
                        }

                        if (piclDataProcessor.getHeaderType() == PiclDataProcessor.PICLType.Compact) {
                            HandleIncomingPiclPacket(packetAvailable);
                        } else {
                            HandleIncomingFullPiclPacket(packetAvailable);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }//end of HandleIncomingPiclPacketData

    /**
     * Decodes a compact JSON packet and merges its property values into bleBidi, then completes
     * both change events. A failed merge returns before either event is touched.
     */
    public void HandleIncomingPiclPacket(byte[] packetPayload) {

        JSONApolloPICLObject piclResponse = JSONApolloPICLObject.unpackJsonPiclPacket(packetPayload);

        // Locking again is harmless when called from HandleIncomingPiclPacketData, because Java
        // monitors are reentrant.
        synchronized (bleBidi) {
            try {
                //Send this over to our picl Json interface;
                bleBidi.addOrUpdatePiclValues(piclResponse.getPropertyGetResponses());
            } catch (Exception ignored) {
                return;
            }

            //Let the listeners know that we have new values for the properties sent over bluetooth.
            piclChangedExternalManualResetEvent.trySetResult(true);
            piclChangedInternalManualResetEvent.trySetResult(true);

        }//end of lock

    }//end of HandleIncomingPiclPacket method

    /**
     * The first full packet after fullPiclSubscribeRequests is cleared is parsed as boot
     * properties and turned into subscribe requests; every later one is dispatched to the picl
     * service. Both cases complete only the internal event that the setup waits poll.
     */
    public void HandleIncomingFullPiclPacket(byte[] packetPayload) {

        //the first full packet holds the boot properties, later ones are dispatched to the picl service
        if (fullPiclSubscribeRequests == null) {
            fullPiclSubscribeRequests = PrinterConnectionHelper.PICLServiceInstance()
                    .parseBootPropertiesAndBuildSubscribeRequests(packetPayload);
        } else {
            PrinterConnectionHelper.PICLServiceInstance().DispatchPacket(packetPayload);
        }

        piclChangedInternalManualResetEvent.trySetResult(true);

    }//end of HandleIncomingFullPiclPacket

    /**
     * Writes one value to the characteristic named by UUID and reports the outcome as a three
     * element list. A UUID outside the four handled ones writes nothing.
     */
    public ArrayList<Object> WriteCharacteristicValueImplementation(String sharedCharacteristicUUID,
                                                                    byte[] sharedCharacteristicData,
                                                                    boolean waitLongerForStallPacket,
                                                                    Function<Task<Boolean>, Boolean> func) {

        // The lock covers choosing the characteristic, installing the request, starting the write
        // and the callback's wait, so only one write is ever in progress.
        synchronized (apiWriteLock) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = null;

            // The string switch compares with equals. An unknown UUID leaves the characteristic
            // null and falls through to the default result.
            switch (sharedCharacteristicUUID) {
                case APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID:

                    bluetoothGattCharacteristic = connectionContext.getSessionCharacteristic();
                    break;

                case APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID:

                    bluetoothGattCharacteristic = connectionContext.getPiclRequestCharacteristic();
                    break;

                case APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID:

                    bluetoothGattCharacteristic = connectionContext.getPrintJobCharacteristic();

                    break;

                case BleDeviceConnectionAdapter.IPP_RX_CHARACTERISTIC_UUID:

                    bluetoothGattCharacteristic = connectionContext.getIppPrintJobCharacteristic();
                    break;
            }

            if (bluetoothGattCharacteristic != null) {
                //setup the characteristic fields
                bluetoothGattCharacteristic.setValue(sharedCharacteristicData);
                if (waitLongerForStallPacket) {
                    //Force a response here.
                    bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else {
                    //standard write command
                    bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                BleWriteRequest bleWriteRequest = new BleWriteRequest();
                // Installed before the write starts, so the write callback completes this request
                // and not an earlier one.
                connectionContext.getBleDeviceEventHandler().setBleRequest(bleWriteRequest);

                boolean writeSuccess = AndroidBleApi.WriteCharacteristic(context,
                        connectionContext.getBluetoothGatt(), bluetoothGattCharacteristic);

                if (writeSuccess) {

                    // The callback decides how long to wait. It must return only after the task
                    // completes, because getResult on the next statement throws for a pending
                    // task.
                    boolean isOk = func.apply(bleWriteRequest.getCompletedTask());
                    Boolean writeResult = bleWriteRequest.getCompletedTask().getResult();

                    //get the bluetooth adapter service
                    BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
                    //get the bluetooth adapter from the manager
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    //get the bluetooth device
                    BluetoothDevice bluetoothDevice = AndroidBleApi.GetRemoteDevice(bluetoothAdapter, this.printerInformation.getConnectionToken());

                    // The device is looked up again and its current GATT state is asked from the
                    // OS. If the lookup fails, the callback's verdict stands.
                    if (bluetoothDevice != null) {
                        //get the state of the printer from the OS
                        int state = AndroidBleApi.getConnectionState(this.context, bluetoothManager, bluetoothDevice, BluetoothProfile.GATT);
                        //the write does not count if the device is no longer connected
                        if (state != BluetoothProfile.STATE_CONNECTED) {
                            isOk = false;
                        }
                    }

                    // Layout of the result: index 0 holds the write request's reported result, 1
                    // the GATT status, and 2 the callback's verdict, turned to false when the link
                    // is down.
                    ArrayList<Object> result = new ArrayList<>();
                    result.add(writeResult);
                    result.add(bleWriteRequest.getGattStatus());
                    result.add(isOk);
                    return result;
                }//end of if writeSuccess

            }//end of if null != bluetoothGattCharacteristic

            //By default return false
            ArrayList<Object> defaultResult = new ArrayList<>();
            // Returned for an unknown UUID or a write the API refused to start; the -1 tells
            // SendDataToPrinter that the write was never sent.
            defaultResult.add(false);
            defaultResult.add(-1); //indicate the write was not sent
            defaultResult.add(false);
            return defaultResult;
        }
    }//end of WriteCharacteristicValueImplementation

}//end of BleDeviceConnection class
