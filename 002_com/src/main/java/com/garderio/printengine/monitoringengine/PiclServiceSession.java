/*
 * Runs one monitoring session with a printer, tracking it through the states ReadyToConnect,
 * Connecting, Connected, FullyConnected or PrinterNotResponding, Disconnecting and Disconnected,
 * with every transition made under _piclSessionStateLock. Start and WaitForConnection run the
 * setup on the shared executor: pick a connection client, connect, exchange the boot and subscribe
 * packets, dispatch the first property response, then launch background reader and writer loops.
 * Two one-shot latches tie the threads together: the connect latch releases callers waiting on
 * setup, and the disconnect latch releases the loops and any pending private request. Private
 * property requests are serialized, enqueued through the packet manager and matched to their reply
 * by a temporary handler. State changes are reported to the supplied handlers only while the state
 * still matches.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetRequest;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single-use session: both latches count down only once and Disconnected accepts no transition
 * back to connecting, so a disconnected instance can never connect again and a new instance is
 * needed.
 */
class PiclServiceSession
{
    // Bluetooth protocol helper
    private static final BluetoothProtocolHelper _bluetoothProtocolHelper = new BluetoothProtocolHelper();

    // The time to wait for responses to private requests
    private final int _waitForResponseTimeoutSeconds = 10;

    // Data Members
    private final UUID _sessionId;
    /**
     * Chooses the client factory during setup and is compared by IsSameConnectionContext.
     */
    private final ConnectionContext _connectionContext;
    /**
     * Written only through TransitionPiclSessionState while _piclSessionStateLock is held;
     * volatile so that the unlocked checks in the reader and writer loops see the latest value.
     */
    private volatile PICLSessionState _currentPiclSessionState;
    private final PiclServiceSessionHandlers _piclServiceCallbacks;
    private final IPacketManager _packetManager;
    /**
     * Fixed at construction; selects the packet manager type and is passed on when the connection
     * client is created.
     */
    private boolean _isPiclEnabled;
    /**
     * Passed to the client's Connect and SendPrintData calls; setup captures it in a local before
     * handing it to the executor.
     */
    private Context context;

    // Used to properly sequence access to the Picl session Service Status
    private final Lock _piclSessionStateLock = new ReentrantLock();

    // Used to make sure calls that destroy or create objects do not interfere with each other
    private final Lock _piclSessionConnectLock = new ReentrantLock();

    // Used to make sure requests are processed one at a time
    private final Lock _privatePiclRequestLock = new ReentrantLock();

    // Object used to ensure that events are processed and executed with proper ordering
    private final Object _statusChangedNotificationLock = new Object();

    // Workflow Tracking Data
    private final CountDownLatch _taskCompletionSourceForConnect;
    /**
     * Counted down once at the end of a disconnect; it wakes synchronous disconnect callers, ends
     * the writer's wait through GetNextOutputPacket, and makes a pending private request return
     * failure.
     */
    private final CountDownLatch _taskCompletionSourceForDisconnect;
    /**
     * Stays null until SetupPiclSession creates it, which is why DisconnectAsync checks for null
     * before disconnecting it.
     */
    private IConnectionClient _clientConnection = null;
    /**
     * Becomes true only after setup reaches FullyConnected and is reset to false by a disconnect;
     * callers blocked on the connect latch read it once they are released.
     */
    private volatile Boolean setupPiclSessionResult = Boolean.valueOf(false);
    /**
     * Set to true right before the disconnect latch is released, so anyone woken by that latch
     * reads true.
     */
    private volatile boolean disconnectResult = false;

    public UUID getSessionId()
    {
        return _sessionId;
    }

    /**
     * Takes the state lock so the read is ordered with transitions made by other threads.
     */
    public PICLSessionState getSessionState()
    {
        try
        {
            _piclSessionStateLock.lock();
            return _currentPiclSessionState;
        }
        finally
        {
            _piclSessionStateLock.unlock();
        }
    }

    public ConnectionContext getConnectionContext()
    {
        return _connectionContext;
    }

    /**
     * Reads the state without the lock; PrinterNotResponding falls to the default and counts as
     * inactive even though the session is still set up.
     */
    public boolean isConnectionActive()
    {
        switch (_currentPiclSessionState)
        {
            case Connecting:
                return true;

            case Connected:
                return true;

            case FullyConnected:
                return true;

            default:
                return false;
        }
    }

    /**
     * These three getters pass straight through to whichever packet manager the constructor built.
     */
    public String getPrinterSerialNumber()
    {
        return _packetManager.getPrinterSerialNumber();
    }

    public Integer getPrinterDpi()
    {
        return _packetManager.getPrinterDpi();
    }

    public PostPrintAccessoryType getPostPrintAccessoryType()
    {
        return _packetManager.getPostPrintAccessoryType();
    }

    /**
     * Throws InvalidArgumentException when piclServiceCallbacks is null; the session id, state,
     * latches, context and connection context are already assigned when that happens.
     */
    public PiclServiceSession(Context context, ConnectionContext connectionContext, PiclServiceSessionHandlers piclServiceCallbacks, String printerAddress, boolean isPiclEnable)
    {
        // A fresh random UUID each time, so two sessions for the same printer still have different
        // ids.
        _sessionId = UUID.randomUUID();
        _currentPiclSessionState = PICLSessionState.ReadyToConnect;

        // Both latches start at one, so one countDown is enough to release every waiter, and later
        // countDown calls have no effect.
        _taskCompletionSourceForConnect = new CountDownLatch(1);
        _taskCompletionSourceForDisconnect = new CountDownLatch(1);

        this.context = context;
        _connectionContext = connectionContext;

        if (piclServiceCallbacks == null)
        {
            throw new InvalidArgumentException("invalid picl service callbacks argument", "");
        }
        else
        {
            _piclServiceCallbacks = piclServiceCallbacks;
        }

        _isPiclEnabled = isPiclEnable;

        // With PICL enabled, the three parsed-property callbacks route PICL, bidi and print-queue
        // updates to the matching handlers below.
        if (_isPiclEnabled)
        {
            _packetManager = new PacketManager
                    (
                            parsedProperties -> UpdatePiclProperties(parsedProperties),
                            parsedProperties -> UpdateBidiProperties(parsedProperties),
                            parsedProperties -> UpdatePrintQueueProperties(parsedProperties)
                    );
        }
        else
        {
            // Otherwise a BMP packet manager is built with a single bidi callback, the printer
            // address and a flag that is true only for a Bluetooth connection context.
            _packetManager = new BMPPacketManager(
                    parsedProperties -> UpdateBMPBidiProperties(parsedProperties),
                    printerAddress,
                    connectionContext instanceof DroidBluetoothConnectionContext);
        }
    }

    /**
     * Unlocked check used by the background loops to decide whether an error or silence means they
     * should stop.
     */
    private boolean isDisconnectingOrDisconnected()
    {
        return _currentPiclSessionState == PICLSessionState.Disconnecting ||
                _currentPiclSessionState == PICLSessionState.Disconnected;
    }

    /**
     * Shared by Start and WaitForConnection. The first caller in ReadyToConnect runs the setup;
     * later callers wait on the connect latch, or on the disconnect latch while disconnecting. Any
     * exception ends up in DisconnectAsync and the call returns false.
     */
    private boolean StartOrWait()
    {
        CountDownLatch tcsToAwait = null;
        CountDownLatch disconnectTcsToAwait = null;

        try
        {
            try
            {
                _piclSessionStateLock.lock();

                // The state is only inspected and changed under the lock; all waiting happens
                // after the lock is released, so other threads can keep changing the state
                // meanwhile.
                switch (_currentPiclSessionState)
                {
                    case ReadyToConnect:
                    {
                        // Moving from ReadyToConnect to Connecting always succeeds, so the throw
                        // below runs only if that table changes. An IllegalStateException is not
                        // caught by the inner catch and reaches the outer handler, which
                        // disconnects.
                        if (!TransitionPiclSessionState(PICLSessionState.Connecting))
                        {
                            ThrowIfDisconnectingOrDisconnected();
                        }

                        break;
                    }
                    // A setup is already running, so this caller shares its outcome through the
                    // connect latch instead of starting a second one.
                    case Connecting:
                    case Connected:
                    {
                        tcsToAwait = _taskCompletionSourceForConnect;

                        break;
                    }
                    // Already set up; PrinterNotResponding counts as connected here because the
                    // transport is still open.
                    case PrinterNotResponding:
                    case FullyConnected:
                    {
                        return true;
                    }
                    // Waits for the running disconnect to finish and then reports failure.
                    case Disconnecting:
                    {
                        disconnectTcsToAwait = _taskCompletionSourceForDisconnect;

                        break;
                    }
                    case Disconnected:
                    {
                        return false;
                    }

                    default:
                    {
                        throw new InvalidOperationException("invalid state");
                    }
                }

            }
            catch (InvalidOperationException e)
            {
                // Only the message of an InvalidOperationException is printed; tcsToAwait and
                // disconnectTcsToAwait are then both null and the method goes on to start a setup.
                System.out.println(e.getMessage());
            }
            finally
            {
                _piclSessionStateLock.unlock();
            }

            // The disconnect wait is checked first; each branch sets at most one of the two
            // latches.
            if (disconnectTcsToAwait != null)
            {
                disconnectTcsToAwait.await();
                return false;
            }

            // Released either when setup finishes or when a disconnect counts the latch down, so
            // setupPiclSessionResult tells which of the two happened.
            if (tcsToAwait != null)
            {
                tcsToAwait.await();
                return setupPiclSessionResult;
            }

            // Sent only if the state is still Connecting, because FireStatusChangedEvent drops
            // stale notifications.
            FireStatusChangedEvent(PICLSessionState.Connecting);

            final Context context = this.context;

            // Setup runs on the shared executor while this thread blocks in future.get, so Start
            // returns only once the handshake has succeeded or failed.
            Future<Boolean> future = ExecutorServiceInstance.instance().submit(() -> SetupPiclSession(context));
            Boolean result = future.get();
            return result.booleanValue();
        }
        catch (Exception ex)
        {
            Log.e(getClass().getName(), "{nameof(StartOrWait)} Connection error", ex);

            // Non-synchronous disconnect: if another disconnect is already in progress, this call
            // does not wait for it.
            DisconnectAsync("StartOrWait", ex, false);
        }
        return false;
    }

    /**
     * Called between the handshake steps so a disconnect that arrives mid-setup stops it at the
     * next check. The exception is turned into an IllegalStateException so it can leave methods
     * that do not declare checked exceptions.
     */
    private void ThrowIfDisconnectingOrDisconnected()
    {
        try
        {
            if (_currentPiclSessionState == PICLSessionState.Disconnected ||
                    _currentPiclSessionState == PICLSessionState.Disconnecting)
            {
                throw new Exception("Connection Aborted Due To Disconnect");
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Performs the handshake in a fixed order: connect, report Connected, write the boot packet,
     * read its response, write the subscribe requests built from that response, read and dispatch
     * the first property response, then start the loops. Whatever happens, the connect latch is
     * counted down in finally, so waiters in StartOrWait always wake up.
     */
    private Boolean SetupPiclSession(Context context)
    {
        try
        {
            DroidBluetoothConnectionClientFactory droidBluetoothClientFactory = new DroidBluetoothConnectionClientFactory();
            DroidTcpConnectionClientFactory tcpConnectionClientFactory = new DroidTcpConnectionClientFactory();
            List<IConnectionClientFactory> ConnectionClientFactories = new ArrayList<IConnectionClientFactory>(Arrays.asList(droidBluetoothClientFactory, tcpConnectionClientFactory));
            // The Bluetooth factory is asked before the TCP one and the first factory that accepts
            // the context wins; if neither does, get() throws NoSuchElementException, the outer
            // catch logs it and the result stays false.
            IConnectionClientFactory clientFactory = ConnectionClientFactories.stream().filter(cf -> cf.canCreateClient(_connectionContext)).findFirst().get();

            try
            {
                // Client creation and Connect hold the connect lock as one step; the disconnect
                // check between them stops a connect attempt once a disconnect has begun.
                _piclSessionConnectLock.lock();

                _clientConnection = clientFactory.createConnectionClient(_connectionContext, _isPiclEnabled);

                ThrowIfDisconnectingOrDisconnected();

                _clientConnection.Connect(context, _bluetoothProtocolHelper.GetNextSessionId());
            }
            finally
            {
                _piclSessionConnectLock.unlock();
            }

            // Report connected state
            TransitionPiclSessionStateWithNotification(PICLSessionState.Connected);

            // Checked again because FireStatusChangedEvent released the state lock and a
            // disconnect may have started in between.
            ThrowIfDisconnectingOrDisconnected();

            // Only a BMP packet manager can switch to the new packet format; the PICL manager
            // always reads with the older framing.
            boolean usenewProtocol = false;

            if(_packetManager instanceof BMPPacketManager)
            {
                BMPPacketManager packetManager = (BMPPacketManager) _packetManager;

                usenewProtocol = packetManager.isNewPacketFormat();
            }

            // Send the boot packet and read its response
            byte[] bootPacket = _packetManager.GetBootPacket();
            _clientConnection.Write(bootPacket);

            // The first Read flag is true only for BMP, so the boot response is read with the BMP
            // framing; the subscribe and property reads later pass false.
            byte[] bSubscribeResponse =
                    _clientConnection.Read(_packetManager instanceof BMPPacketManager,usenewProtocol);
            // A null read means the printer did not answer the boot packet; throwing leaves
            // setupPiclSessionResult false.
            if (bSubscribeResponse == null)
            {
                Log.w("SetupPiclSession", "No response from boot packet");
                throw new Exception("No response from boot packet");
            }

            ThrowIfDisconnectingOrDisconnected();
            // The subscribe requests depend on what the printer put in its boot response, so this
            // step must follow the boot read.
            byte[] payload = _packetManager.GetSubscribeRequests(bSubscribeResponse);

            _clientConnection.Write(payload);

            // Read the property response packet
            byte[] inputBuffer = _clientConnection.Read(false,usenewProtocol);
            // A null read here also aborts the setup before anything is dispatched or any loop
            // starts.
            if (inputBuffer == null)
            {
                throw new Exception("No initial property response");
            }

            ThrowIfDisconnectingOrDisconnected();

            // Parse the initial property response
            _packetManager.DispatchPacket(inputBuffer);

            // The read loop is picked to match the packet manager: BMP sessions poll with repeated
            // boot reads, PICL sessions just read packets.
            Callable<Runnable> task = null;

            try{

                // Holding the state lock while moving to FullyConnected and submitting both loops
                // means no disconnect can slip in between the final check and the loops starting.
                _piclSessionStateLock.lock();

                ThrowIfDisconnectingOrDisconnected();

                if(_packetManager instanceof BMPPacketManager){
                    task = this::TaskActionThatReadsBmpData;
                }
                else{
                    task = this::TaskActionThatReadsPiclPackets;
                }

                Callable<Runnable> writeTask = this::TaskActionThatWritesPiclPackets;
                // The transition happens before the loops are submitted, so the first pass of the
                // reader already sees FullyConnected.
                TransitionPiclSessionState(PICLSessionState.FullyConnected);

                try
                {
                    // A failed submission is only logged; setup still reports success even if a
                    // loop did not start.
                    ExecutorServiceInstance.instance().submit(task);
                }
                catch (Exception e)
                {
                    Log.e(PiclServiceSession.class.getName(), "Read task error", e);
                }

                try
                {
                    ExecutorServiceInstance.instance().submit(writeTask);
                }
                catch (Exception e)
                {
                    Log.e(PiclServiceSession.class.getName() + e.getMessage(), "Write task error", e);
                }
            }
            finally{
                _piclSessionStateLock.unlock();
            }

            // FullyConnected is reported and success recorded only if no disconnect began after
            // the lock was released.
            ThrowIfDisconnectingOrDisconnected();
            FireStatusChangedEvent(PICLSessionState.FullyConnected);

            setupPiclSessionResult = Boolean.valueOf(true);
        }
        catch (Exception ex)
        {
            Log.e(getClass().getName(), "Connection error", ex);
        }
        finally
        {
            // In finally so that a failed setup also releases every StartOrWait caller waiting on
            // the latch; those callers then read false.
            _taskCompletionSourceForConnect.countDown();
        }


        try{
             // The latch is already at zero at this point, so this await returns at once.
             _taskCompletionSourceForConnect.await();
        }
        catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
        return setupPiclSessionResult;
    }

    private void LogInvalidPiclSessionStateTransition(PICLSessionState newPiclSessionState)
    {
        Log.w(getClass().getName(), "Cannot Transition from " + _currentPiclSessionState.toString() + " to " + newPiclSessionState.toString());
    }

    /**
     * Holds the session's transition table and must be called with _piclSessionStateLock held. It
     * returns true when the state was changed (or Disconnected was asked for again), false when
     * the change is refused. For example, from Connected a request for PrinterNotResponding is
     * refused and logged, while Disconnecting is accepted.
     */
    private boolean TransitionPiclSessionState(PICLSessionState piclSessionState)
    {
        // If the lock is not held, the check only prints a message and the transition still goes
        // ahead.
        CheckPiclSessionServiceStateLock();

        switch (_currentPiclSessionState)
        {
            case ReadyToConnect:
            {
                switch (piclSessionState)
                {
                    case Connecting:
                    case Disconnecting:
                    {
                        _currentPiclSessionState = piclSessionState;
                        return true;
                    }
                    default:
                    {
                        LogInvalidPiclSessionStateTransition(piclSessionState);
                        return false;
                    }
                }
            }
            case Connecting:
            {
                if (piclSessionState == PICLSessionState.Connected ||
                        piclSessionState == PICLSessionState.Disconnecting)
                {
                    _currentPiclSessionState = piclSessionState;
                    return true;
                }
                else
                {
                    LogInvalidPiclSessionStateTransition(piclSessionState);
                    return false;
                }
            }
            case Connected:
            {
                if (piclSessionState == PICLSessionState.FullyConnected ||
                        piclSessionState == PICLSessionState.Disconnecting)
                {
                    _currentPiclSessionState = piclSessionState;
                    return true;
                }
                else
                {
                    LogInvalidPiclSessionStateTransition(piclSessionState);
                    return false;
                }
            }
            // A move from FullyConnected to FullyConnected returns true, so every successful read
            // in the loops reports FullyConnected again; from PrinterNotResponding the same call
            // marks the printer as responsive again.
            case PrinterNotResponding:
            case FullyConnected:
            {
                if (piclSessionState == PICLSessionState.FullyConnected ||
                        piclSessionState == PICLSessionState.Disconnecting ||
                        piclSessionState == PICLSessionState.PrinterNotResponding)
                {
                    _currentPiclSessionState = piclSessionState;
                    return true;
                }
                else
                {
                    LogInvalidPiclSessionStateTransition(piclSessionState);
                    return false;
                }
            }

            // Once disconnecting, only Disconnected is accepted; connection progress from setup or
            // the loops is ignored without a log entry.
            case Disconnecting:
            {
                switch (piclSessionState)
                {
                    case Disconnected:
                    {
                        _currentPiclSessionState = piclSessionState;
                        return true;
                    }
                    case Connecting:
                    case Connected:
                    case FullyConnected:
                    case PrinterNotResponding:
                    {
                        // Ignoring - User has already called disconnect
                        return false;
                    }
                    default:
                    {
                        LogInvalidPiclSessionStateTransition(piclSessionState);
                        return false;
                    }
                }
            }
            case Disconnected:
            {
                switch (piclSessionState)
                {
                    // Asking for Disconnected again returns true without changing anything, which
                    // keeps repeated disconnect paths harmless.
                    case Disconnected:
                    {
                        return true;
                    }
                    case Connecting:
                    case Connected:
                    case FullyConnected:
                    case PrinterNotResponding:
                    {
                        // Ignoring - User has already called disconnect
                        return false;
                    }
                    default:
                    {
                        LogInvalidPiclSessionStateTransition(piclSessionState);
                        return false;
                    }
                }
            }
            // An unknown state is logged and the method falls through to the unconditional
            // assignment below.
            default:
            {
                Log.e(getClass().getName(), "unexpected state");
                break;
            }
        }

        _currentPiclSessionState = piclSessionState;

        return true;
    }

    /**
     * Serialized by its own monitor so handlers are called one at a time and in order. The event
     * is dropped if the state has already moved on, so listeners never receive a state the session
     * has already left; handler exceptions are logged and swallowed.
     */
    private void FireStatusChangedEvent(PICLSessionState piclSessionState)
    {
        synchronized (_statusChangedNotificationLock)
        {
            // Compared outside the state lock, so a transition made just after this check can
            // still be reported late.
            if (_currentPiclSessionState == piclSessionState)
            {
                try
                {
                    _piclServiceCallbacks.UpdateSessionState.accept(piclSessionState);
                }
                catch (Exception ex)
                {
                    Log.e(getClass().getName(), "ServiceStatusChanged error", ex);
                }
            }
        }
    }

    /**
     * The transition happens under the state lock, but the notification is sent after the lock is
     * released so that handlers cannot block transitions; it is sent only if the transition was
     * accepted.
     */
    private void TransitionPiclSessionStateWithNotification(PICLSessionState newPiclSessionState)
    {
        boolean isTransitioned = false;
        try
        {
            _piclSessionStateLock.lock();

            isTransitioned = TransitionPiclSessionState(newPiclSessionState);
        }
        finally
        {
            _piclSessionStateLock.unlock();
        }

        // A refused transition, for example FullyConnected arriving after Disconnecting, sends no
        // event at all.
        if (isTransitioned)
        {
            FireStatusChangedEvent(newPiclSessionState);
        }
    }

    /**
     * The packet manager must pass an ArrayList; any other List type makes this cast throw
     * ClassCastException inside the dispatch.
     */
    private void UpdatePiclProperties(List<PropertyGetResponse> printerProperties)
    {
        _piclServiceCallbacks.UpdatePiclProperties.accept((ArrayList<PropertyGetResponse>) printerProperties);
    }

    private void UpdateBidiProperties(List<PropertyGetResponse> printerProperties)
    {
        _piclServiceCallbacks.UpdateBidiProperties.accept((ArrayList<PropertyGetResponse>) printerProperties);
    }

    /**
     * BMP data is passed through without any conversion.
     */
    private void UpdateBMPBidiProperties(BMPData printerProperties)
    {
        _piclServiceCallbacks.UpdateBMPBidiProperties.accept(printerProperties);
    }

    private void UpdatePrintQueueProperties(List<PropertyGetResponse> printerProperties)
    {
        _piclServiceCallbacks.UpdatePrintQueueProperties.accept((ArrayList<PropertyGetResponse>) printerProperties);
    }

    /**
     * BMP read loop: every pass sleeps, reads a response with the BMP framing, builds subscribe
     * requests from it, writes them and reads the reply. It stops on interruption, on a disconnect
     * noticed after repeated silence, or on any error, and errors disconnect the session
     * synchronously first.
     */
    private Runnable TaskActionThatReadsBmpData(){
        boolean disconnectedHandled = false;

        // Read again on each pass, because the BMP manager can change packet format after the
        // session has started.
        boolean usenewProtocol = false;

        while (true)
        {
            try
            {
                // Sets the polling period; an interrupt during the sleep ends the loop at once and
                // returns null without disconnecting.
                Thread.sleep(3000);

                if(_packetManager instanceof BMPPacketManager){
                    BMPPacketManager packetManager = (BMPPacketManager) _packetManager;

                    usenewProtocol = packetManager.isNewPacketFormat();
                }
            }
            catch (Exception ex)
            {
                return null;
            }

            try{

                boolean isResponsive = false;
                byte[] bSubscribeResponse = null;

                // With no boot packet, bSubscribeResponse stays null and GetSubscribeRequests
                // receives null.
                if (_packetManager.GetBootPacket() != null)
                {
                    // The client connection is responsible for reading the actual response from the boot packet
                    bSubscribeResponse = _clientConnection.
                            Read(
                                    _packetManager instanceof BMPPacketManager,
                                    usenewProtocol
                            );

                    if (bSubscribeResponse == null)
                    {
                        throw new Exception(("No Response from boot packet"));
                    }
                }

                // A null payload is treated as a failed exchange and falls to the throw below,
                // which disconnects the session.
                byte[] payload = _packetManager.GetSubscribeRequests(bSubscribeResponse);

                if(payload != null)
                {
                    // The client connection is responsible for writing the actual packet
                    _clientConnection.Write(payload);

                    // A null or empty buffer, or one made only of zero bytes, counts as silence;
                    // for example {0,0,0} is silence, while {0,7} dispatches the whole buffer
                    // once.
                    final byte[] buffer = _clientConnection.Read(false,usenewProtocol);

                    // A buffer of only zero bytes counts as no response
                    if (null != buffer && buffer.length != 0)
                    {
                        for (byte piclPacketByte : buffer)
                        {
                            if (piclPacketByte != 0)
                            {
                                disconnectedHandled = false;
                                isResponsive = true;

                                _packetManager.DispatchPacket(buffer);

                                // Reported after every dispatch, which also moves a
                                // PrinterNotResponding session back to FullyConnected.
                                TransitionPiclSessionStateWithNotification(PICLSessionState.FullyConnected);
                                break;
                            }
                        }
                    }
                    // Silence is handled in two steps: the first silent pass sends a heartbeat and
                    // sets disconnectedHandled; a second silent pass in a row marks
                    // PrinterNotResponding. With the 3000 ms sleep this takes at least two sleep
                    // periods; any non-zero reply resets the flag.
                    if (!isResponsive)
                    {
                        if (!disconnectedHandled)
                        {
                            _packetManager.SendHeartbeat();

                            disconnectedHandled = true;
                        }
                        else
                        {
                            // Once a disconnect has started, the loop stops here instead of
                            // reporting PrinterNotResponding.
                            if (isDisconnectingOrDisconnected())
                            {
                                break;
                            }
                            else
                            {
                                // Refused by the transition table unless the state is
                                // FullyConnected or PrinterNotResponding, so silence seen during
                                // disconnect sends no event.
                                TransitionPiclSessionStateWithNotification(PICLSessionState.PrinterNotResponding);
                            }
                        }
                    }
                }
                else
                {
                    throw new Exception("Null response from boot packet.");
                }
            }
            catch (Exception ex)
            {
                try
                {
                    // Errors are logged only when no disconnect is in progress, since a read
                    // failing because the connection is being closed is expected.
                    if (!isDisconnectingOrDisconnected())
                    {
                        Log.e(getClass().getName(), "Read error", ex);
                    }

                    // Synchronous, so the loop ends only after the disconnect has finished or, if
                    // another thread is already disconnecting, after waiting on its latch.
                    SynchronousDisconnectWithoutUsingAwait("read task", ex);
                    break;
                }
                catch (Exception e)
                {
                    break;
                }
            }
        }

        return null;
    }

    /**
     * PICL read loop: same rules for silence, heartbeat and errors as the BMP loop, but each pass
     * just reads one packet with the older framing and dispatches it, with no boot or subscribe
     * exchange.
     */
    private Runnable TaskActionThatReadsPiclPackets(){

        boolean disconnectedHandled = false;
        Log.i(getClass().getName(), "Entering TaskActionThatReadsPiclPackets.");

        try
        {
            while (true) {
                try
                {
                    // An interrupt during the sleep ends the loop without disconnecting the
                    // session.
                    Thread.sleep(3000);
                }
                catch (Exception ex)
                {
                    break;
                }

                try{
                    Log.d(getClass().getName(), "TaskActionThatReadsPiclPackets - waiting for response");
                    // Both flags are false: no BMP framing and no new packet format on a PICL
                    // session.
                    final byte[] buffer = _clientConnection.Read(false, false);

                    boolean isResponsive = false;

                    // A buffer of only zero bytes counts as no response
                    if(null != buffer && buffer.length != 0)
                    {
                        for (byte piclPacketByte : buffer)
                        {
                            if (piclPacketByte != 0)
                            {
                                disconnectedHandled = false;
                                isResponsive = true;

                                _packetManager.DispatchPacket(buffer);

                                TransitionPiclSessionStateWithNotification(PICLSessionState.FullyConnected);
                                break;
                            }
                        }
                    }
                    // The first silent pass sends a heartbeat; a second silent pass in a row
                    // either ends the loop during a disconnect or marks the printer as not
                    // responding.
                    if (!isResponsive)
                    {
                        if (!disconnectedHandled)
                        {
                            _packetManager.SendHeartbeat();

                            disconnectedHandled = true;
                        }
                        else
                        {
                            if (isDisconnectingOrDisconnected())
                            {
                                break;
                            }
                            else
                            {
                                TransitionPiclSessionStateWithNotification(PICLSessionState.PrinterNotResponding);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    try
                    {
                        if (!isDisconnectingOrDisconnected())
                        {
                            Log.e(getClass().getName(), "Read error", ex);
                        }
                        // Runs the full disconnect on this thread before the loop breaks, so the
                        // latches are released and the handlers have been notified before the
                        // reader exits.
                        SynchronousDisconnectWithoutUsingAwait("read task", ex);
                        break;
                    }
                    catch (Exception e)
                    {
                        break;
                    }
                }
            }
        }
        finally
        {
            Log.i(getClass().getName(), "Exiting TaskActionThatReadsPiclPackets.");
        }

        return null;
    }

    /**
     * Writer loop: every 3000 ms it takes the next queued packet from the packet manager and
     * writes it to the client. The disconnect latch is passed along so the packet manager can take
     * the session's disconnect into account.
     */
    private Runnable TaskActionThatWritesPiclPackets(){

        Log.i(getClass().getName(), "Entering TaskActionThatWritesPiclPackets.");
        try
        {
            while (true)
            {
                try
                {
                    Thread.sleep(3000);
                }
                catch (Exception ex)
                {
                    break;
                }

                try{
                    // Private requests and subscription requests queued through EnqueuePiclPacket
                    // are taken from here.
                    byte[] packet = _packetManager.GetNextOutputPacket(_taskCompletionSourceForDisconnect);

                    // Checked after the packet is fetched, so a packet obtained while a disconnect
                    // is running is dropped instead of written.
                    if (isDisconnectingOrDisconnected())
                    {
                        break;
                    }

                    if (packet != null)
                    {
                        // The client connection is responsible for
                        // writing the packet
                        _clientConnection.Write(packet);
                    }
                }
                catch (Exception ex)
                {
                    try
                    {
                        if (!isDisconnectingOrDisconnected())
                        {
                            Log.e(getClass().getName(), "Write thread error", ex);
                        }
                        // Unlike the readers, the writer does not break here; the next pass ends
                        // the loop once the state check sees Disconnecting or Disconnected. It
                        // only breaks at once if the disconnect itself throws.
                        SynchronousDisconnectWithoutUsingAwait("write task", ex);
                    }
                    catch (Exception e)
                    {
                        break;
                    }
                }
            }
        }
        finally
        {
            Log.i(getClass().getName(), "Exiting TaskActionThatWritesPiclPackets.");
        }

        return null;
    }

    /**
     * Precondition check for TransitionPiclSessionState. The cast assumes the lock is a
     * ReentrantLock, which holds for the field as constructed.
     */
    private void CheckPiclSessionServiceStateLock()
    {
        try{
            if (!((ReentrantLock) _piclSessionStateLock).isHeldByCurrentThread())
            {
                throw new InvalidOperationException("Picl Session State Lock");
            }
        }
        catch (InvalidOperationException e)
        {
            // The missing lock is only printed, not thrown further.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Runs the private request on the shared executor through two nested tasks and blocks until it
     * finishes. Every failure path, including an interruption, an execution error or an exception
     * in the body, yields (false, empty list), so callers always get a non-null list.
     */
    private Pair<Boolean, List<PropertyGetResponse>> StartPrivatePiclRequestTask(List<PropertyGetRequest> piclPropertyGetRequests)
    {
        // Unwraps the body's result; an exception thrown inside the body arrives here as an
        // ExecutionException and becomes the failure pair.
        Callable<Pair<Boolean,List<PropertyGetResponse>>> privatePiclRequestCallable = () ->
        {
            try
            {

                Future<Pair<Boolean, List<PropertyGetResponse>>> future = ExecutorServiceInstance
                        .instance().submit(() -> TaskBodyForMakingPrivatePiclRequest(piclPropertyGetRequests));

                Pair<Boolean, List<PropertyGetResponse>> result = future.get();
                return result;
            }
            catch (ExecutionException ex)
            {
                Throwable baseException = ex.getCause();

                Log.e(getClass().getName(), "PiclRequestTask error", ex);
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "PiclRequestTask error", ex);
            }

            Pair<Boolean, List<PropertyGetResponse>> result = new Pair(false, new ArrayList<PropertyGetResponse>()
            {
            });

            return result;
        };

        // Default result returned if submitting or waiting on the outer task fails.
        Pair<Boolean, List<PropertyGetResponse>> unwrappedResponse = Pair.create(false, new ArrayList<PropertyGetResponse>() { });

        try
        {
            Future<Pair<Boolean, List<PropertyGetResponse>>> future = ExecutorServiceInstance
                    .instance().submit(() -> privatePiclRequestCallable.call());

            unwrappedResponse = future.get();
        }
        catch (Exception e1)
        {
            System.out.println(e1.getMessage());
        }

        return unwrappedResponse;
    }

    /**
     * Sends one private property request and waits for its reply. Requests are serialized by
     * _privatePiclRequestLock, allowed only in FullyConnected or PrinterNotResponding, and matched
     * through a handler installed on a PICL packet manager. It returns (true, the matched response
     * list) on success and (false, empty list) on a wrong state, a disconnect, a timeout or an
     * interruption.
     */
    private Pair<Boolean,List<PropertyGetResponse>> TaskBodyForMakingPrivatePiclRequest(final List<PropertyGetRequest> piclPropertyGetRequests)
    {
        // Written by the handler on the dispatching thread and read here after the semaphore is
        // acquired, so an AtomicReference is used to pass the list across threads.
        AtomicReference<List<PropertyGetResponse>> parsedPiclPacketProperties = new AtomicReference<List<PropertyGetResponse>>();

        try
        {
            // Make sure the requests are serial

            _privatePiclRequestLock.lock();

            try
            {
                // The state lock is held only for the check; the wait for the reply happens after
                // it is released so transitions and disconnects can proceed meanwhile.
                _piclSessionStateLock.lock();

                switch (_currentPiclSessionState)
                {
                    case FullyConnected:
                    case PrinterNotResponding:
                    {
                        // Valid state, connection and ready, so proceed
                        break;
                    }
                    default:
                    {
                        // Only FullyConnected or PrinterNotResponding may proceed. On this early
                        // return the list element is empty, since nothing has been stored yet.
                        return Pair.create(false, new ArrayList<PropertyGetResponse>());
                    }
                }
            }
            finally
            {
                _piclSessionStateLock.unlock();
            }

            // Starts with no permits; the handler releases one when the matching response arrives.
            final Semaphore packetReceivedEvent = new Semaphore(0);

            try
            {
                // Returns the request packet together with the property whose response identifies
                // the reply.
                Pair<Byte[], PICLProperty> responseProperties = _packetManager.GeneratePrivatePropertyRequest(piclPropertyGetRequests);

                Byte[] piclRequestPacket = responseProperties.first;
                final PICLProperty requestedProperty = responseProperties.second;
                // The boxed Byte[] is copied into a primitive buffer; for example {1,2} becomes
                // {1,2}. A null element would throw NullPointerException while unboxing, which
                // ends in the failure pair through the outer task.
                byte[] piclRequestBuffer = new byte[piclRequestPacket.length];


                // Only the PICL packet manager gets a handler. With any other packet manager
                // nothing releases the semaphore, so the request ends with the timeout result.
                if (_packetManager instanceof PacketManager)
                {
                    PacketManager piclPacketManager = (PacketManager) _packetManager;


                    // The handler is installed before the packet is enqueued so a fast reply
                    // cannot arrive before there is anything to receive it.
                    piclPacketManager.OnPrivatePiclRequestAction=(List<PropertyGetResponse> propertyList) ->
                    {
                        for (PropertyGetResponse propertyGetResponse : propertyList)
                        {
                            // The whole list is kept as soon as any entry matches the requested
                            // property; later entries are not checked.
                            if (propertyGetResponse.EqualTo(requestedProperty))
                            {
                                parsedPiclPacketProperties.set(propertyList);

                                packetReceivedEvent.release();

                                break;
                            }
                        }
                    };
                }



                for (int i = 0; i < piclRequestPacket.length; i++) {
                    piclRequestBuffer[i] = piclRequestPacket[i];
                }

                // Only enqueued here; the writer loop writes it on a later pass.
                _packetManager.EnqueuePiclPacket(piclRequestBuffer);

                //Waiting for packet to be received or disconnect.
                Duration timeout = Duration.ofMillis(_waitForResponseTimeoutSeconds);

                // Returning true means a disconnect completed during the wait, so the request
                // fails straight away; otherwise the second wait gives the handler its own
                // timeout.
                if (_taskCompletionSourceForDisconnect.await(_waitForResponseTimeoutSeconds,TimeUnit.MILLISECONDS))
                {
                    return Pair.create(false, new ArrayList<PropertyGetResponse>());
                }
                else
                {
                    // A timeout without a matching reply gives (false, empty list).
                    if (!packetReceivedEvent.tryAcquire(_waitForResponseTimeoutSeconds,TimeUnit.MILLISECONDS))
                    {
                        return Pair.create(false, new ArrayList<PropertyGetResponse>());
                    }
                }
            }
            catch (InterruptedException e)
            {
                System.out.println(e.getMessage());
                return Pair.create(false, new ArrayList<PropertyGetResponse>());
            }
            finally
            {
                // The handler is removed on every exit path so a late reply cannot write into a
                // finished request. The semaphore is local to this call, so the extra release in
                // finally affects no other request.
                if (_packetManager instanceof PacketManager)
                {
                    PacketManager piclPacketManager = (PacketManager) _packetManager;

                    piclPacketManager.OnPrivatePiclRequestAction = null;
                }

                packetReceivedEvent.release();
            }


            // Reached only after a permit was acquired, which happens only after the handler
            // stored the list, so the list is non-null here.
            return Pair.create(true, parsedPiclPacketProperties.get());
        }
        finally
        {
            // Released last so the next private request starts only after this one's handler has
            // been removed.
            _privatePiclRequestLock.unlock();
        }
    }

    /*
     * Command Requests
     */

    public boolean Start()
    {
        // Start and WaitForConnection behave the same: whichever call arrives first in
        // ReadyToConnect runs the setup, and the others wait for its outcome.
        return StartOrWait();
    }

    public boolean WaitForConnection()
    {
        return StartOrWait();
    }

    /**
     * Used by the background loops, which must not exit before the disconnect has finished.
     */
    public boolean SynchronousDisconnectWithoutUsingAwait(String reason, Exception ex)
    {
        return DisconnectAsync(reason, ex, true);
    }

    /**
     * Safe to call more than once: the first call moves the state to Disconnecting and performs
     * the shutdown, later calls either return true at once (already Disconnected) or wait on the
     * disconnect latch. The order of the steps matters: the Disconnecting event is sent, the
     * client disconnects, the state moves to Disconnected, the connect latch releases setup
     * waiters with a false result, the disconnect latch releases the loops and requests, and
     * finally Disconnected is reported.
     */
    public boolean DisconnectAsync(String reason, Exception ex, boolean synchronous)
    {
        Log.d(getClass().getName(), "Entering {nameof(DisconnectAsync)}() " + reason);


        CountDownLatch localTCS = null;

        try
        {
            try
            {
                _piclSessionStateLock.lock();

                // The state decides under the lock whether this call performs the shutdown or
                // waits for one already in progress, so only one thread ever runs the shutdown
                // steps.
                switch (_currentPiclSessionState)
                {
                    case Disconnecting:
                    {
                        localTCS = _taskCompletionSourceForDisconnect;
                        break;
                    }
                    case Disconnected:
                    {
                        return true;
                    }
                    // Every other state, ReadyToConnect included, accepts Disconnecting, so this
                    // transition always succeeds.
                    default:
                    {
                        Log.i(getClass().getName(), "Starting Disconnection Process -  " + reason);
                        TransitionPiclSessionState(PICLSessionState.Disconnecting);
                        break;
                    }
                }
            }
            finally
            {
                _piclSessionStateLock.unlock();
            }

            // A non-null latch means another thread is already running the shutdown.
            if (localTCS != null)
            {
                if (ex == null)
                {
                    // Disconnect Called On Purpose
                    Log.w(getClass().getName(), "Disconnection Triggered By Exception - " + reason);
                }
                else
                {
                    String message = ex.getMessage();
                    Log.i(getClass().getName(), "Waiting For Disconnection Process To Finish - " + reason + " [" + message + "]");

                }

                // A synchronous caller blocks until the other shutdown finishes and then returns
                // disconnectResult, which is true by then.
                if (synchronous)
                {
                    localTCS.await();
                    return disconnectResult;
                }

                // A non-synchronous caller hands the wait to the executor and returns true at once
                // without waiting.
                final CountDownLatch latchCopy = localTCS;
                ExecutorServiceInstance.instance().submit(() -> {
                    latchCopy.await();
                    return disconnectResult;
                }
                );
                return true;
            }

            // Sent after the state lock is released so a listener cannot block transitions.
            FireStatusChangedEvent(PICLSessionState.Disconnecting);

            if (ex != null)
            {
                String message = ex.getMessage();
                Log.w(getClass().getName(), "Disconnection Triggered By Exception - " + reason + " [" + message + "]");
            }

            try
            {
                // Null when the disconnect happens before setup created a client; any error from
                // the client is logged and the shutdown continues.
                if (_clientConnection != null)
                {
                    _clientConnection.Disconnect();
                }
            }
            catch (Exception e)
            {
                Log.e(getClass().getName(), "Client Connection Disconnect error", e);
            }

            // Made under the lock because TransitionPiclSessionState requires it; from
            // Disconnecting this always succeeds.
            try{
                _piclSessionStateLock.lock();
                TransitionPiclSessionState(PICLSessionState.Disconnected);
            }
            finally{
                _piclSessionStateLock.unlock();
            }

            // Reset before the connect latch is released, so a StartOrWait caller woken by the
            // disconnect reads false.
            setupPiclSessionResult = false;

            // Release anyone waiting for the connection to finish
            _taskCompletionSourceForConnect.countDown();

            disconnectResult = true;

            // Important to allow reader and writer threads to return
            _taskCompletionSourceForDisconnect.countDown();

            // The last step; the event reaches listeners only if the state is still Disconnected.
            FireStatusChangedEvent(PICLSessionState.Disconnected);
        }
        catch (InterruptedException e)
        {
            System.out.println(e.getMessage());
            // The interrupt flag is restored so the caller's thread can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
            return false;
        }
        finally
        {
            Log.d(getClass().getName(), "Exiting {nameof(DisconnectAsync)}() [" + reason + "]");

        }
        return true;
    }

    /**
     * Returns an empty array when the request fails, since the failure pair always carries an
     * empty list.
     */
    public PropertyGetResponse[] RequestPartInformation()
    {
        Pair<Boolean,List<PropertyGetResponse>> responseProperties = StartPrivatePiclRequestTask(_packetManager.GetPartDefinitionPropertyRequests());

        List<PropertyGetResponse> list = responseProperties.second;

        PropertyGetResponse[] array = new PropertyGetResponse[0];

        return list.toArray(array);
    }

    /**
     * Blocks until the private request succeeds, fails or times out; the response pair is not
     * returned to the caller.
     */
    public void RequestAllJobsGroup()
    {
        Pair<Boolean,List<PropertyGetResponse>> responseProperties = StartPrivatePiclRequestTask(_packetManager.GetAllJobsGroupRequests());
    }

    /**
     * Only a FullyConnected session accepts print data; PrinterNotResponding and every other state
     * return false without sending. The send happens outside the state lock, and with
     * disconnectImmediately set a non-synchronous disconnect follows whether or not the send
     * succeeded.
     */
    public boolean SendPrintData(byte[] printData, boolean disconnectImmediately)
    {
        Log.i(getClass().getName(), "Entering {nameof(SendPrintData)}");

        boolean didSendSucceed = false;
        try
        {
            try
            {
                _piclSessionStateLock.lock();

                // The state is checked under the lock, but it can change between this check and
                // the send below.
                if (_currentPiclSessionState != PICLSessionState.FullyConnected)
                {
                    Log.i(getClass().getName(), "Unable to send print data - The PICL Service Session is not fully connected");

                    return false;
                }
            }
            finally
            {
                _piclSessionStateLock.unlock();
            }

            // Sent directly through the client instead of the writer queue, so it does not wait
            // for the writer's polling period.
            didSendSucceed = _clientConnection.SendPrintData(context, printData);

            if (disconnectImmediately)
            {
                DisconnectAsync("SendPrintData", null, false);
            }

            return didSendSucceed;
        }
        finally
        {
            Log.i(getClass().getName(), "Exiting {nameof(SendPrintData)}");
        }
    }

    /**
     * The subscription packet is queued and sent by the writer loop on a later pass, not written
     * here.
     */
    public void SendSubscriptionRequest(List<PICLProperty> properties)
    {
        byte[] piclSubscriptionRequestPacket = _packetManager.BuildSubscribeRequests(properties);

        _packetManager.EnqueuePiclPacket(piclSubscriptionRequestPacket);
    }

    /**
     * Compared with the context's own equals method; a null argument is passed straight to equals.
     */
    public boolean IsSameConnectionContext(ConnectionContext connectionContext)
    {
        return _connectionContext.equals(connectionContext);
    }

    /**
     * The last three methods give outside callers direct access to the packet manager's boot,
     * subscribe and dispatch steps, the same ones setup uses.
     */
    public byte[] getBootPacket(){
        return _packetManager.GetBootPacket();
    }

    public byte[] parseBootPropertiesAndBuildSubscribeRequests(byte[] propertyResponsePacket){
        return _packetManager.GetSubscribeRequests(propertyResponsePacket);
    }

    public void DispatchPacket(byte[] data){
        _packetManager.DispatchPacket(data);
    }
}
