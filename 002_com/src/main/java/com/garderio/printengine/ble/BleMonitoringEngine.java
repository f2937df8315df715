/*
 * Monitors one BLE printer connection at a time, keeping all state in static fields guarded by a
 * single lock. StartMonitoring reuses or replaces the connection through SetupNewConnection, then
 * runs MainMonitoringTask on the shared executor. That task retries Connect until an attempt
 * connects or Disconnect ends monitoring; after a successful connect, a separate thread polls the
 * printer every second and notifies the internal listeners. When its strategy allows,
 * StopMonitoring cancels the stop token and sets stopMonitoringExecuted, and Disconnect reads that
 * flag and the connect result's ownership to either report a stopped state or set up a replacement
 * connection. Printer operations run on the current connection through
 * tryToRunAsyncPrinterOperation, and state handlers are invoked at most once between reads of the
 * matching getter.
 */
package com.garderio.printengine.ble;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garderio.AppContext;
import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.ble.Operations.BlePrinterOperationRequestResult;
import com.garderio.printengine.ble.Operations.ClearBlePrinterSessionIdentifierOperation;
import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printinginterface.InternalPrinterConnectionListener;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Keeps its state in static fields, so the process has at most one monitored connection at a time,
 * held in currentMonitoringEngineConnection.
 */
public class BleMonitoringEngine {

    //region Variables
    private static final Object bleMonitoringEngineLock = new Object();

    /**
     * The connection being monitored, or null when there is none. SetupNewConnection assigns it
     * and Disconnect clears it, and StopMonitoring and the printer operations treat null as
     * nothing to stop or run on.
     */
    public static BleDeviceConnection currentMonitoringEngineConnection;

    /**
     * Completed with the result of the latest connect attempt. MainMonitoringTask swaps in a
     * fresh, already completed source after each attempt, and Disconnect sets it to null, which
     * StartMonitoring reads as no running start.
     */
    private static TaskCompletionSource<BleConnectResult> monitoringStartedEvent = new TaskCompletionSource<>();
    /**
     * Completed by Disconnect with the connection's disconnect result when monitoring ends without
     * another attempt; SetupNewConnection recreates it.
     */
    private static TaskCompletionSource<BleDisconnectResult> monitoringStoppedEvent = new TaskCompletionSource<>();
    /**
     * Recreated for each new connection and cancelled by StopMonitoring or Disconnect.
     */
    private static CancellationTokenSource stopMonitoringEvent;
    /**
     * Set by StopMonitoring and cleared by SetupNewConnection. Disconnect reads it on the
     * monitoring thread, hence volatile, and while it is set no replacement connection is set up.
     */
    private static volatile boolean stopMonitoringExecuted;
    /**
     * Milliseconds MainMonitoringTask sleeps before each connect attempt: 1000 after an
     * app-initiated setup, otherwise 0.
     */
    private static int reconnectDelay = 0;
    /**
     * Updated by FireMonitoringEngineStateChanged on every call, even when the handler call is
     * suppressed.
     */
    private static MonitoringEngineState monitoringEngineState = MonitoringEngineState.Initial;
    /**
     * True once a state change has been sent to the handler and not yet read.
     * getMonitoringEngineState clears it, so the handler hears at most one change per read; for
     * example, Connecting then Connected with no read between gives one callback, and Connected is
     * the stored state.
     */
    private static boolean sentMonitoringEngineStateChanged;
    /**
     * The same gate for the PICL-state handler, cleared by getBlePiclState and by Disconnect.
     */
    private static boolean sentBlePiclStateChanged;
    /**
     * Last state fetched with getBlePiclStateAndRearm, refreshed on connect and on each poll.
     */
    private static BlePiclState blePiclState;
    /**
     * Iterated by the polling thread on each poll and once more after disconnection.
     */
    private static List<InternalPrinterConnectionListener> bleInternalPrinterConnectionListeners = new ArrayList<>();
    private final static Map<String, String> invalidSessionMap = new Map<String, String>() {
        @Override
        public int size() {return 0;}

        @Override
        public boolean isEmpty() {return false;}

        @Override
        public boolean containsKey(@Nullable Object o) {return false;}

        @Override
        public boolean containsValue(@Nullable Object o) {return false;}

        @Nullable
        @Override
        public String get(@Nullable Object o) {return null;}

        @Nullable
        @Override
        public String put(String key, String value) {return null;}

        @Nullable
        @Override
        public String remove(@Nullable Object o) {return null;}

        @Override
        public void putAll(@NonNull Map<? extends String, ? extends String> map) {}

        @Override
        public void clear() {}

        @NonNull
        @Override
        public Set<String> keySet() {return null;}

        @NonNull
        @Override
        public Collection<String> values() {return null;}

        @NonNull
        @Override
        public Set<Entry<String, String>> entrySet() {return null;}

        @Override
        public boolean equals(@Nullable Object o) {return false;}

        @Override
        public int hashCode() {return 0;}
    };

    /**
     * Handed to each BleDeviceConnection that SetupNewConnection creates; StartMonitoring
     * overwrites it on every call.
     */
    protected static PICLService currentPiclService;

    /**
     * Invoked through FireMonitoringEngineStateChanged with the printer information, while the
     * engine lock is held.
     */
    private static MonitoringAction<BleGenericPrinterInformation> MonitoringEngineStateChangedHandler;
    /**
     * Invoked through FireBlePiclStateChanged, gated by sentBlePiclStateChanged.
     */
    private static MonitoringAction<BleGenericPrinterInformation> MonitoringEngineBlePiclStateChangedHandler;
    //endregion

    //region Methods
    public static void addInternalPrinterConnectionListeners(List<InternalPrinterConnectionListener> listeners) {
        // Replaces rather than appends: earlier listeners are dropped, and a copy of the given
        // list is kept, so later changes to the caller's list don't reach the engine.
        bleInternalPrinterConnectionListeners = new ArrayList<>();
        bleInternalPrinterConnectionListeners.addAll(listeners);
    }

    /**
     * Decides under the lock whether to keep the current connection or set up a new one, then runs
     * MainMonitoringTask and waits for it. It returns at once with an error result when another
     * printer is monitored, and returns the task of an earlier start that already reports
     * Connected. When the loop ends by stopping, monitoringStartedEvent is null and the method
     * returns null.
     */
    public static Task<BleConnectResult> StartMonitoring(Context context, PrinterInformation printerInformation, PICLService piclService, Boolean appIniting) {
        BleGenericPrinterInformation bleGenericPrinterInformation = (BleGenericPrinterInformation) printerInformation;
        String initialBlePrinterName = printerInformation.getInitialPrinterName();
        // Text form of the session GUID bytes; for example, the bytes {1, 2} become "[1, 2]".
        String currentSessionOwnershipGuid = Arrays.toString(bleGenericPrinterInformation.SessionOwnershipGuidAsBytes());

        // Stored before the lock so that SetupNewConnection below passes this service to the new
        // connection.
        currentPiclService = piclService;

        synchronized (bleMonitoringEngineLock) {
            if (invalidSessionMap.get(initialBlePrinterName) != null && Objects.equals(invalidSessionMap.get(initialBlePrinterName), currentSessionOwnershipGuid)) {
                return Tasks.forResult((new BleConnectResult(false, BleConnectResult.BleConnectError.RemoteOwnershipWasPreviouslyTakenAway, Boolean.FALSE)));
            }

            // A non-null started event means a start has run with no Disconnect since.
            if (currentMonitoringEngineConnection != null && monitoringStartedEvent != null) {
                BleConnectResult MonitoringStartedResult;

                if (!currentMonitoringEngineConnection.getPrinterInformation().getInitialPrinterName().equals(initialBlePrinterName)) {
                    return Tasks.forResult(new BleConnectResult(false, BleConnectResult.BleConnectError.ConnectedToDifferentPrinter, Boolean.FALSE));
                }

                Task<BleConnectResult> monitoringStartedTask = monitoringStartedEvent.getTask();

                // getResult throws while the task is still incomplete, so a start in progress is
                // treated here as an Unknown, unconnected result.
                try {
                    MonitoringStartedResult = monitoringStartedTask.getResult();
                } catch (Exception e) {
                    MonitoringStartedResult = new BleConnectResult(false, BleConnectResult.BleConnectError.Unknown, Boolean.FALSE);
                }

                BleDisconnectResult disconnectedResult;

                try {
                    // The shared disconnected task also throws here while the connection has not
                    // disconnected, which leads to the catch below.
                    disconnectedResult = BleDeviceConnection.disconnected.getTask().getResult();
                } catch (Exception e) {
                    // A start still connecting is left to finish; this call reports not connected.
                    if (!monitoringStartedTask.isComplete()) {
                        return Tasks.forResult(new BleConnectResult(false, BleConnectResult.BleConnectError.Unknown, null));
                    }
                    if (monitoringStartedTask.isSuccessful() && monitoringStartedTask.getResult().bleConnectError.equals(BleConnectResult.BleConnectError.Connected)) {
                        return monitoringStartedTask;
                    }

                    // A finished start that did not connect is marked disconnected with
                    // NoConnection, so the check below sets up a fresh connection.
                    BleDeviceConnection.disconnected.trySetResult(new BleDisconnectResult(true, DisconnectReason.NoConnection));
                    disconnectedResult = BleDeviceConnection.disconnected.getTask().getResult();
                }

                // Example: the earlier start finished with connected false and no disconnection
                // recorded. The catch records NoConnection with success true, so a new connection
                // is set up. A connected start whose connection reports a failed disconnect keeps
                // the current connection.
                if (disconnectedResult.success || !MonitoringStartedResult.connected) {
                    bleGenericPrinterInformation.setAppIniting(appIniting);
                    SetupNewConnection(context, bleGenericPrinterInformation, appIniting);
                }
            } else {
                bleGenericPrinterInformation.setAppIniting(appIniting);
                SetupNewConnection(context, bleGenericPrinterInformation, appIniting);
            }
        }

        // Blocks the caller until MainMonitoringTask returns, and that loop leaves normally only
        // after a connect attempt reports connected or Disconnect ends monitoring.
        Future<?> task = ExecutorServiceInstance.instance().submit(BleMonitoringEngine::MainMonitoringTask);

        while (!task.isDone()) {
        }

        // Read once into a local because Disconnect may set the field to null on the monitoring
        // thread.
        TaskCompletionSource<BleConnectResult> startedEvent = monitoringStartedEvent;
        if (startedEvent != null && startedEvent.getTask().getResult() != null) {
            return startedEvent.getTask();
        } else {
            return null;
        }
    }

    /**
     * Applies the strategy against the current connection's printer name and session GUID. It does
     * not tear the connection down itself: it cancels the stop token, sets stopMonitoringExecuted
     * (which Disconnect later reads to end monitoring instead of reconnecting), and reports
     * UserDisconnect.
     */
    public static BleDisconnectResult StopMonitoring(String printerName, byte[] sessionOwnershipGuid, StopMonitoringStrategy stopMonitoringStrategy, boolean waitForPrinterToBePresentBeforeTimingOut) {
        synchronized (bleMonitoringEngineLock) {
            if (currentMonitoringEngineConnection == null) {
                return (new BleDisconnectResult(true, com.garderio.printengine.ble.DisconnectReason.NoConnection));
            }

            // The strategy decides whether the current connection is kept, depending on whether it matches the caller's printer and session
            String initialBlePrinterName = currentMonitoringEngineConnection.getPrinterInformation().getInitialPrinterName();
            byte[] currentSessionOwnershipGuid = currentMonitoringEngineConnection.getPrinterInformation().SessionOwnershipGuidAsBytes();

            // A null name never matches, so with DontStopIfNotBeingMonitored a call with a null
            // name is always ignored.
            boolean isSamePrinter = printerName == null ? false : printerName.equals(initialBlePrinterName);
            boolean isMatchingSession = Arrays.equals(sessionOwnershipGuid, currentSessionOwnershipGuid);

            boolean isStopMonitoringStrategyEqualToDontStopWhenBeingMonitored = stopMonitoringStrategy == StopMonitoringStrategy.DontStopIfBeingMonitored;
            boolean isStopMonitoringStrategyEqualToDontStopWhenNotBeingMonitored = stopMonitoringStrategy == StopMonitoringStrategy.DontStopIfNotBeingMonitored;

            // Example: DontStopIfBeingMonitored with the same printer and GUID gives
            // IgnoredSinceOk, while the same strategy with another GUID falls through and stops.
            // Always matches neither test.
            if ((isSamePrinter && isMatchingSession && isStopMonitoringStrategyEqualToDontStopWhenBeingMonitored) ||
                    (!(isSamePrinter && isMatchingSession) && isStopMonitoringStrategyEqualToDontStopWhenNotBeingMonitored)) {
                return (new BleDisconnectResult(true, com.garderio.printengine.ble.DisconnectReason.IgnoredSinceOk));
            }

            // The token is cancelled only on the first stop after a setup; repeated calls just
            // report UserDisconnect again.
            if (stopMonitoringExecuted == false) {
                stopMonitoringEvent.cancel();
            }

            stopMonitoringExecuted = true;

            return (new BleDisconnectResult(true, com.garderio.printengine.ble.DisconnectReason.UserDisconnect));
        }
    }

    /**
     * Retries connecting until an attempt reports connected, then hands monitoring to a polling
     * thread and returns. It also returns when Disconnect ends monitoring without reconnecting.
     */
    private static void MainMonitoringTask() {
        // Kept for the state events across retries, while each attempt reads
        // currentMonitoringEngineConnection afresh, since Disconnect may have replaced it.
        BleGenericPrinterInformation blePrinterInformation = currentMonitoringEngineConnection.getPrinterInformation();
        boolean retryConnection = true;

        while (retryConnection) {
            Task<BleConnectResult> connectedResult = null;
            try {
                // SetupNewConnection sets this delay; a retry set up by Disconnect resets it to 0.
                if (reconnectDelay > 0)
                    Thread.sleep(reconnectDelay);

                FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.Connecting);

                connectedResult = currentMonitoringEngineConnection.Connect();

            } catch (InterruptedException e) {
                System.out.println(e.getMessage());
            }

            // connectedResult stays null only when the sleep was interrupted, and the loop then
            // simply tries again.
            if (connectedResult != null) {
                // A new source per attempt, completed at once, so the final read in
                // StartMonitoring sees this attempt's result.
                monitoringStartedEvent = new TaskCompletionSource<>();
                monitoringStartedEvent.trySetResult(connectedResult.getResult());

                if (connectedResult.getResult().connected) {
                    retryConnection = false;
                    Log.i(BleMonitoringEngine.class.getName(), "Printer is connected successfully.");
                    FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.Connected);
                    // Refreshes the PICL state before the polling thread starts.
                    blePiclState = currentMonitoringEngineConnection.getBlePiclStateAndRearm();

                    // Polls the printer state every second until the connection is reported as disconnected
                    // The loop keeps this connection's disconnected task: a later connection
                    // replaces the shared source, and then this loop ends without reporting.
                    Task<BleDisconnectResult> connectionDisconnected = BleDeviceConnection.disconnected.getTask();
                    // Runs on its own thread so that MainMonitoringTask can return and release
                    // StartMonitoring while polling continues.
                    Runnable runnable = () -> {
                        while(true) {
                            try {
                                Thread.sleep(1000);
                                if (BleDeviceConnection.disconnected.getTask() != connectionDisconnected) {
                                    return;
                                }
                                if(connectionDisconnected.isSuccessful()) {
                                    break;
                                }
                                // Holds the engine lock while reading state and notifying, so
                                // listener calls are serialized with StopMonitoring, the getters
                                // and the Fire methods.
                                synchronized (bleMonitoringEngineLock){
                                    blePiclState = currentMonitoringEngineConnection.getBlePiclStateAndRearm();

                                    // Each listener gets one callback per poll, chosen by
                                    // protocol: PICL enabled calls BiDiPropertiesChanged,
                                    // otherwise BMP calls BMPBiDiPropertiesChanged, otherwise the
                                    // BLE variant is called with the fresh state.
                                    for (InternalPrinterConnectionListener listener : bleInternalPrinterConnectionListeners) {
                                        if (blePrinterInformation.isPiclEnabled()) {
                                            listener.BiDiPropertiesChanged();
                                        } else {
                                            if (blePrinterInformation.isBmpProtocol()) {
                                                listener.BMPBiDiPropertiesChanged();
                                            } else {
                                                listener.BleBiDiPropertiesChanged(blePrinterInformation, blePiclState);
                                            }
                                        }
                                    }

                                    // Reaches the handler only if getBlePiclState was called since
                                    // the last notification.
                                    FireBlePiclStateChanged(currentMonitoringEngineConnection.getPrinterInformation());
                                }

                            } catch (Exception exception){

                            }
                        }

                        // Reached only after this same connection disconnected successfully; the
                        // state event still depends on the sent flag. Then every listener gets
                        // ServiceStatusChanged.
                        FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.Disconnecting);
                        for (InternalPrinterConnectionListener listener : bleInternalPrinterConnectionListeners) {
                            listener.ServiceStatusChanged();
                        }
                    };

                    (new Thread(runnable)).start();

                } else {
                    FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.Disconnecting);
                    // When another party owns the printer, disconnectPicl is false, which makes
                    // Disconnect stop monitoring rather than retry.
                    boolean disconnectPicl = !(connectedResult.getResult().ownership == BleConnectResult.Ownership.OwnedBySomeoneElse);
                    // The loop continues only when Disconnect returns true, which it does after
                    // setting up a replacement connection.
                    retryConnection = Disconnect(connectedResult.getResult(), disconnectPicl);

                    Log.i(BleMonitoringEngine.class.getName(), "Printer is disconnecting...");
                }
            }
        }
    }

    /**
     * Disconnects the current connection, clears the shared state under the lock and decides
     * whether to retry. It returns true only after setting up a replacement connection; otherwise
     * it reports a stopped state and completes the stopped event with the disconnect result.
     */
    public static boolean Disconnect(BleConnectResult connectResult, boolean disconnectPicl) {
        BleGenericPrinterInformation blePrinterInformation = currentMonitoringEngineConnection.getPrinterInformation();

        String identifier = blePrinterInformation.getInitialPrinterName();
        BleDisconnectResult disconnectResult = null;

        try {
            // If this throws, disconnectResult stays null, the retry branch is skipped, and the
            // method returns false without completing the stopped event.
            disconnectResult = currentMonitoringEngineConnection.Disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        synchronized (bleMonitoringEngineLock) {
            // Kept in a local because the field is set to null below, and waiters on this source
            // must still be completed.
            TaskCompletionSource completionSource = monitoringStoppedEvent;

            currentMonitoringEngineConnection = null;
            monitoringStartedEvent = null;
            monitoringStoppedEvent = null;

            // Clearing both sent flags lets the next events reach the handlers, starting with the
            // PICL event just below.
            sentMonitoringEngineStateChanged = false;
            sentBlePiclStateChanged = false;
            FireBlePiclStateChanged(blePrinterInformation);

            if (stopMonitoringEvent != null) {
                try {
                    stopMonitoringEvent.cancel();
                } catch (Exception exception) {
                }
            }

            // A user stop or a foreign owner ends monitoring: OwnedBySomeoneElse in the connect
            // result selects the SomeoneElse stopped state, and anything else selects
            // MonitoringStopped.
            if (stopMonitoringExecuted || disconnectPicl == false) {
                if (connectResult != null && connectResult.ownership == BleConnectResult.Ownership.OwnedBySomeoneElse) {
                    FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.MonitoringStoppedOwnedBySomeoneElse);
                } else {
                    FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.MonitoringStopped);
                }

                completionSource.trySetResult(disconnectResult);
                return false;
            } else {
                if (disconnectResult != null) {
                    // Losing ownership ends monitoring with MonitoringStoppedLostOwnership and no
                    // retry.
                    if (disconnectResult.disconnectReason == com.garderio.printengine.ble.DisconnectReason.OwnershipTakenAway) {
                        FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.MonitoringStoppedLostOwnership);
                        completionSource.trySetResult(disconnectResult);

                        invalidSessionMap.put(identifier, blePrinterInformation.getSessionOwnershipGuid().toString());
                        return false;
                    } else {
                        if (connectResult != null && connectResult.ownership == BleConnectResult.Ownership.OwnedBySomeoneElse) {
                            FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.MonitoringStoppedOwnedBySomeoneElse);
                            completionSource.trySetResult(disconnectResult);
                            return false;
                        }

                        // Any other disconnect retries. The replacement uses appIniting false, so
                        // PreparedToConnect is reported, reconnectDelay is 0 and
                        // MainMonitoringTask connects again at once.
                        SetupNewConnection(AppContext.getContext(), blePrinterInformation, false);
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Reading the state re-arms the handler, so the next FireMonitoringEngineStateChanged call
     * invokes it again.
     */
    public static MonitoringEngineState getMonitoringEngineState() {
        synchronized (bleMonitoringEngineLock) {
            sentMonitoringEngineStateChanged = false;
            return monitoringEngineState;
        }
    }

    /**
     * Likewise re-arms the PICL-state handler for the next FireBlePiclStateChanged call.
     */
    public static BlePiclState getBlePiclState() {
        synchronized (bleMonitoringEngineLock) {
            sentBlePiclStateChanged = false;
            return blePiclState;
        }
    }

    /**
     * Resets the per-connection events, stop token and stop flag, then creates the connection; it
     * does not connect, which MainMonitoringTask does through Connect.
     */
    private static void SetupNewConnection(Context context, BleGenericPrinterInformation blePrinterInformation, boolean appIniting) {
        // App-initiated connections are treated as reconnects and start after a delay
        if (!appIniting) {
            FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.PreparedToConnect);
        } else {
            FireMonitoringEngineStateChanged(blePrinterInformation, MonitoringEngineState.PreparedToConnectAgain);
        }

        stopMonitoringExecuted = false;
        monitoringStartedEvent = new TaskCompletionSource<>();
        monitoringStoppedEvent = new TaskCompletionSource<>();
        stopMonitoringEvent = new CancellationTokenSource();

        if (!appIniting) {
            reconnectDelay = 0;
        } else {
            reconnectDelay = 1000;
        }
        currentMonitoringEngineConnection = new BleDeviceConnection(context, blePrinterInformation, currentPiclService);

        Log.i(BleMonitoringEngine.class.getName(), "New connection set up successfully...");
    }

    /**
     * No connection gives Busy, and a different printer name gives WrongPrinter, each built by
     * refused; only otherwise is the operation started on the connection and returned.
     */
    private static <T extends BlePrinterOperation> T tryToRunAsyncPrinterOperation(PrinterInformation blePrinterInformation, Function<BleDeviceConnection, T> blePrinterOperation, Function<BlePrinterOperationRequestResult, T> refused) {
        BleDeviceConnection connection;
        synchronized (bleMonitoringEngineLock) {
            // Copied to a local under the lock so that the operation below uses this connection
            // even if Disconnect clears the field meanwhile.
            connection = currentMonitoringEngineConnection;
            if (connection == null) {
                return refused.apply(BlePrinterOperationRequestResult.Busy);
            }

            if (!blePrinterInformation.getInitialPrinterName().equals(connection.getPrinterInformation().getInitialPrinterName())) {
                return refused.apply(BlePrinterOperationRequestResult.WrongPrinter);
            }
        }
        // Runs after the lock is released, so a slow operation does not block other engine calls.
        return blePrinterOperation.apply(connection);
    }

    public static ClearBlePrinterSessionIdentifierOperation clearSessionIdentifierOnPrinter(PrinterInformation blePrinterInformation) {
        return tryToRunAsyncPrinterOperation(blePrinterInformation, BleDeviceConnection::clearSessionIdentifier, ClearBlePrinterSessionIdentifierOperation::new);
    }

    public static PrintJobOperation print(PrinterInformation blePrinterInformation, Supplier<ArrayList<Object>> childLabels) {
        // The refused builder also receives the labels supplier, so a refused job carries the same
        // labels.
        return tryToRunAsyncPrinterOperation(blePrinterInformation, connection -> connection.print(childLabels), result -> new PrintJobOperation(result, childLabels));
    }

    public static CutLabelOperation cutLabel(PrinterInformation blePrinterInformation) {
        return tryToRunAsyncPrinterOperation(blePrinterInformation, BleDeviceConnection::cutLabel, CutLabelOperation::new);
    }

    public static FeedLabelOperation feedLabel(PrinterInformation blePrinterInformation) {
        return tryToRunAsyncPrinterOperation(blePrinterInformation, BleDeviceConnection::feedLabel, FeedLabelOperation::new);
    }

    public static ClearDismissableErrorsOperation clearDismissableErrors(PrinterInformation blePrinterInformation) {
        return tryToRunAsyncPrinterOperation(blePrinterInformation, BleDeviceConnection::clearDismissableErrors, ClearDismissableErrorsOperation::new);
    }

    public static SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(PrinterInformation blePrinterInformation, int timeout) {
        // The timeout likewise goes to both the operation and the refused result.
        return tryToRunAsyncPrinterOperation(blePrinterInformation, connection -> connection.setPrinterShutdownTimeout(timeout), result -> new SetPrinterShutdownTimeoutOperation(result, timeout));
    }

    /**
     * Sends at most one PICL-state event until getBlePiclState or Disconnect clears the flag. The
     * flag is set before the handler check, so an event with no handler also uses up the slot, and
     * handler exceptions are swallowed.
     */
    private static void FireBlePiclStateChanged(BleGenericPrinterInformation blePrinterInformation) {
        synchronized (bleMonitoringEngineLock) {
            if (!sentBlePiclStateChanged) {
                sentBlePiclStateChanged = true;
            } else {
                return;
            }

            MonitoringAction<BleGenericPrinterInformation> monitoringEngineBlePiclStateChangedHandler = getMonitoringEngineBlePiclStateChangedHandler();
            if (monitoringEngineBlePiclStateChangedHandler == null) {
                return;
            }

            try {
                monitoringEngineBlePiclStateChangedHandler.invoke(blePrinterInformation);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * The state is stored on every call, but the handler runs only for the first change after a
     * read. Since the handler receives printer information rather than the state, it reads the
     * state through getMonitoringEngineState, which re-arms it.
     */
    private static void FireMonitoringEngineStateChanged(BleGenericPrinterInformation blePrinterInformation, MonitoringEngineState monitoringEngineState) {
        synchronized (bleMonitoringEngineLock) {
            BleMonitoringEngine.monitoringEngineState = monitoringEngineState;

            if (!sentMonitoringEngineStateChanged) {
                sentMonitoringEngineStateChanged = true;
            } else {
                return;
            }

            MonitoringAction<BleGenericPrinterInformation> monitoringEngineStateChangedHandler = getMonitoringEngineStateChangedHandler();
            if (monitoringEngineStateChangedHandler == null) {
                return;
            }

            try {
                monitoringEngineStateChangedHandler.invoke(blePrinterInformation);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Read by FireMonitoringEngineStateChanged on each event; when it returns null, the event is
     * dropped after the sent flag is set.
     */
    public static MonitoringAction<BleGenericPrinterInformation> getMonitoringEngineStateChangedHandler() {
        return MonitoringEngineStateChangedHandler;
    }

    public static MonitoringAction<BleGenericPrinterInformation> getMonitoringEngineBlePiclStateChangedHandler() {
        return MonitoringEngineBlePiclStateChangedHandler;
    }

    //endregion

    //region enum
    public enum StopMonitoringStrategy {
        /**
         * Stops regardless of printer and session.
         */
        Always,
        /**
         * Ignores the stop when the current connection matches both the printer name and the
         * session GUID.
         */
        DontStopIfBeingMonitored,
        /**
         * Ignores the stop when either the printer name or the session GUID differs.
         */
        DontStopIfNotBeingMonitored
    }
    //endregion
}
