package com.garderio.printengine.monitoringengine;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import android.content.Context;
import android.util.Log;

import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printinginterface.InternalPrinterConnectionListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * Owns at most one current PICL session and the caches filled from its callbacks. The session
 * reference and the caches are read and written under _piclServiceStateLock. Every callback
 * carries its session's id and is ignored once that session is no longer current.
 */
public class PICLService {
    private final Lock _piclServiceStateLock = new ReentrantLock();

    PiclServiceSession _currentPiclServiceSession = null;

    /**
     * These maps are replaced wholesale when a new session starts, so they are volatile.
     */
    private volatile Map<String, PropertyGetResponse> _piclPropertiesDictionary = new HashMap<>();
    private volatile Map<String, PropertyGetResponse> _bidiDictionary = new HashMap<>();
    private BMPData _bmpData;
    private volatile Map<String, PrintQueueEntry> _printQueue = new HashMap<>();

    private List<InternalPrinterConnectionListener> internalPrinterConnectionListeners = new CopyOnWriteArrayList<>();

    private final Semaphore _piclServiceConnectionSemaphore = new Semaphore(1);


    /**
     * Called by helpers that read _currentPiclServiceSession. The cast relies on the lock field
     * being a ReentrantLock, which it always is.
     */
    private void CheckServiceStateLock() {
        if (((ReentrantLock) _piclServiceStateLock).isHeldByCurrentThread())
            return;

        throw new IllegalArgumentException("CheckServiceStateLock - The Required Lock Was Not Taken");
    }

    private boolean hasCurrentPiclServiceSession() {
        return _currentPiclServiceSession != null;
    }

    /// <summary>
    /// Determine if a new PICL session should be started, or if an existing connection attempt should be used (possibly
    /// an already existing session), etc.
    /// A lock should already be taken for <see cref="_piclServiceStateLock"/>, as this depends on checking the exact state
    /// of <see cref="_currentPiclServiceSession"/>.
    /// </summary>
    private EnumSet<PiclSessionStartupMode> DetermineStartupMode(ConnectionContext connectionContext) {
        // Throws if the caller does not hold the state lock, because the decision reads
        // _currentPiclServiceSession.
        CheckServiceStateLock();

        EnumSet<PiclSessionStartupMode> startupAction = EnumSet.noneOf(PiclSessionStartupMode.class);

        if (hasCurrentPiclServiceSession()) {
            // A session is reused only if it has the same context and its connection is still
            // active. A session with the same context but a dead connection is closed and replaced
            // like one with a different context.
            if (_currentPiclServiceSession.IsSameConnectionContext(connectionContext) && _currentPiclServiceSession.isConnectionActive()) {
                // new connection attempt with same context, and the old one isn't dead yet
                Log.i(getClass().getName(), "Connection attempt already in progress - using cached connection task");
                startupAction.add(PiclSessionStartupMode.WaitForExistingSession);
            }
            else {
                // connect to the new context
                // (and if the old one isn't closed, close it)
                startupAction = EnumSet.of(PiclSessionStartupMode.CloseExistingSession,PiclSessionStartupMode.StartNewSession);
            }
        }
        else {
            // current session isn't defined, so no need to close anything
            startupAction.add(PiclSessionStartupMode.StartNewSession);
        }

        return startupAction;
    }

    private static boolean StartNewPiclServiceSession(PiclServiceSession sessionToClose, PiclServiceSession sessionToStart)
    {
        String LOG_TAG = PICLService.class.getName();

        if (sessionToClose != null) {
            try {
                // A failing disconnect of the old session is only logged, so the new session is
                // still started.
                sessionToClose.DisconnectAsync("StartNewPiclServiceSession", null, false);
            }
            catch (Exception except) {
                Log.e(LOG_TAG, "StartNewPiclServiceSession - disconnect error", except);
            }
        }

        try {
            // If Start returns false, the code throws, and the catch block turns that into a
            // logged error and a false result.
            if (!sessionToStart.Start())
                throw new Exception("could not start picl service session");
        }
        catch (Exception except) {
            Log.e(LOG_TAG, "{nameof(StartNewPiclServiceSession)} - unexpected error", except);
            return false;
        }

        return true;
    }

    /// <summary>
    /// A session GUID should not be re-used.  Thus it can be used to check if a session's update callback is still
    /// applicable.
    /// We don't need to look at the connection context GUID, as each connection attempt uses a new session GUID.
    /// </summary>
    /// <param name="sessionId"></param>
    /// <returns></returns>
    private boolean matchesCurrentPiclSessionGuid(UUID sessionId) {
        CheckServiceStateLock();

        if (!hasCurrentPiclServiceSession())
            return false;

        // It should match the same session; if it's a different GUID it means we
        // shouldn't bother updating the outer state since it's an old session.
        //
        return _currentPiclServiceSession.getSessionId() == sessionId;
    }

    // ideally, all these callbacks are a try/catch to prevent cross-contamination
    // between threads / callback handlers
    // (plus, if we know when it's no longer valid, we don't have to update our state,
    // and reduce MT issues)
    //
    private void ExecuteUpdateSessionStateCallback(UUID sessionId, PICLSessionState updatedState)
    {
        _piclServiceStateLock.lock();
        try {
            // A return inside this try still runs the finally block, and then leaves the method.
            // Updates from a session that is no longer current therefore never reach the
            // listeners.
            if (!matchesCurrentPiclSessionGuid(sessionId))
                return;
        } finally {
            _piclServiceStateLock.unlock();
        }
        try {
            // Listeners are called after the state lock is released, so a listener that calls back
            // into this service's getters cannot block the session thread. One exception ends the
            // loop, and later listeners miss that notification.
            for (InternalPrinterConnectionListener listener : internalPrinterConnectionListeners){
                listener.ServiceStatusChanged();
            }
        }
        catch (Exception except) {
            Log.e(getClass().getName(), "{nameof(ExecuteUpdateSessionStateCallback)} - ServiceStatusChanged error", except);
        }
    }

    public PICLSessionState getServiceState() {
        _piclServiceStateLock.lock();
        try {
            if (hasCurrentPiclServiceSession())
                return _currentPiclServiceSession.getSessionState();

            // With no session the service reports ReadyToConnect, not a disconnected state.
            return PICLSessionState.ReadyToConnect;
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public ConnectionContext ConnectionContext() {
        _piclServiceStateLock.lock();
        try {
            if (!hasCurrentPiclServiceSession())
                return null;

            return _currentPiclServiceSession.getConnectionContext();
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public String PrinterSerialNumber() {
        _piclServiceStateLock.lock();
        try {
            // With no session this returns an empty string, not null.
            if (!hasCurrentPiclServiceSession())
                return "";

            return _currentPiclServiceSession.getPrinterSerialNumber();
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public Integer getPrinterDpi() {
        _piclServiceStateLock.lock();
        try {
            if (!hasCurrentPiclServiceSession())
                return null;

            return _currentPiclServiceSession.getPrinterDpi();
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public PostPrintAccessoryType getPostPrintAccessoryType() {
        _piclServiceStateLock.lock();
        try {
            if (!hasCurrentPiclServiceSession())
                return null;

            return _currentPiclServiceSession.getPostPrintAccessoryType();
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    /// <summary>
    /// Are we already connected to the printer using the given context?
    /// </summary>
    public boolean isAlreadyConnected(ConnectionContext connectionContext)
    {
        _piclServiceStateLock.lock();
        try {
            if (!hasCurrentPiclServiceSession())
                return false;

            if (connectionContext == null)
                return false;

            if (!_currentPiclServiceSession.IsSameConnectionContext(connectionContext))
                return false;

            // Only FullyConnected counts. A matching context that is still connecting returns
            // false.
            return (_currentPiclServiceSession.getSessionState() == PICLSessionState.FullyConnected);
                // ignore pending states
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    /// <summary>
    /// Start service to get BiDi updates, print queue information, and general status.
    /// </summary>
    /// <param name="_appContext">The application context.</param>
    /// <param name="_clientName">The Client Name to be passed to the PICL service session.
    /// Settable from client (application that uses this SDK).</param>
    /// <param name="_BPL">A value indicating whether acting as BPL; selects which property callbacks are registered.</param>
    public boolean StartPICLService(Context _appContext, String _clientName, boolean _BPL, ConnectionContext connectionContext, boolean clearCachedConnection, boolean waitForConnectionTask) {
        String LOG_TAG = getClass().getName();

        EnumSet<PiclSessionStartupMode> startupModes;

        PiclServiceSession sessionToClose = null;
        PiclServiceSession sessionToStart = null;
        boolean permitAcquired = false;

        // wait for any prior connection attempts to complete (b/c we may use the cached task, or stop the prior session, etc.)
        try {
            // The one-permit semaphore lets only one StartPICLService run at a time. The state
            // lock is held only while choosing and installing the session. Start and
            // WaitForConnection run after it is released, so getters and session callbacks are not
            // held up by a connection attempt.
            _piclServiceConnectionSemaphore.acquire();
            permitAcquired = true;

            _piclServiceStateLock.lock();
            try {
                if (clearCachedConnection) {
                    // allow connectionContext to be null, deal with that in a moment
                    if (hasCurrentPiclServiceSession()) {
                        startupModes = EnumSet.of(PiclSessionStartupMode.StartNewSession,PiclSessionStartupMode.CloseExistingSession);
                        // A forced reconnect without a context reuses the current session's one.
                        if (connectionContext == null)
                            connectionContext = _currentPiclServiceSession.getConnectionContext();
                    }
                    else {
                        startupModes = EnumSet.of(PiclSessionStartupMode.StartNewSession);
                    }

                    // With no session and no usable context, nothing can be reconnected. Returning
                    // here still releases the lock and the semaphore through the finally blocks.
                    if (connectionContext == null && !waitForConnectionTask) {
                        Log.i(LOG_TAG, "Unable to reconnect PICL service: No cached connection context");
                        return false;
                    }
                }
                else {
                    startupModes = DetermineStartupMode(connectionContext);
                }

                if (startupModes.contains(PiclSessionStartupMode.WaitForExistingSession)) {
                    // using existing session
                    sessionToStart = _currentPiclServiceSession;
                }
                else {
                    // starting new session

                    _piclPropertiesDictionary = new HashMap<>();
                    _bidiDictionary = new HashMap<>();
                    _printQueue = new HashMap<>();

                    if (startupModes.contains(PiclSessionStartupMode.CloseExistingSession)) {
                        // current session is replaced below, so remember it for closing
                        sessionToClose = _currentPiclServiceSession;
                    }

                    // the callbacks are bound to the new session's id, so updates from an older session
                    // are filtered out in the callbacks

                    PiclServiceSessionHandlers handlers = new PiclServiceSessionHandlers();

                    sessionToStart = new PiclServiceSession(
                            _appContext, connectionContext, handlers,
                            _clientName, _BPL
                    );

                    // The new session becomes current before Start runs, so state and property
                    // callbacks it fires during Start carry its id, pass the session-id check and
                    // are not dropped as stale.
                    _currentPiclServiceSession = sessionToStart;

                    // The id is captured in a local so each lambda stays bound to this session,
                    // even after _currentPiclServiceSession changes.
                    UUID sessionId = sessionToStart.getSessionId();

                    // The handlers object is given to the constructor empty, because the lambdas
                    // need the session id, which exists only once the session is built. They are
                    // all filled in here, before Start is called after the lock is released.
                    handlers.UpdateSessionState = (PICLSessionState updatedState) -> {
                        ExecuteUpdateSessionStateCallback(sessionId, updatedState);
                    };

                    if (_BPL) {
                        handlers.UpdatePiclProperties = (ArrayList<PropertyGetResponse> propertyGetResponses) -> {
                            ExecuteUpdatePiclPropertiesCallback(sessionId, propertyGetResponses);
                        };

                        handlers.UpdateBidiProperties = (ArrayList<PropertyGetResponse> propertyGetResponses) -> {
                            ExecuteUpdateBidiPropertiesCallback(sessionId, propertyGetResponses);
                        };

                        handlers.UpdatePrintQueueProperties = (ArrayList<PropertyGetResponse> propertyGetResponses) -> {
                            ExecuteUpdatePrintQueuePropertiesCallback(sessionId, propertyGetResponses);
                        };
                    } else {
                        handlers.UpdateBMPBidiProperties = (BMPData bmpData) -> {
                            ExecuteUpdateBMPBidiPropertiesCallback(sessionId, bmpData);
                        };
                    }
                }
            } finally {
                _piclServiceStateLock.unlock();
            }

            // With waitForConnectionTask, the chosen or newly created session is registered as
            // current but is neither started nor awaited here. The caller only learns that a
            // session is in place.
            if (waitForConnectionTask) {
                if (sessionToClose != null) {
                    try {
                        sessionToClose.DisconnectAsync("StartPICLService", null, false);
                    }
                    catch (Exception except) {
                        Log.e(LOG_TAG, "StartPICLService - disconnect error", except);
                    }
                }
                return true; // managed to match up the connection task
            }

            if (startupModes.contains(PiclSessionStartupMode.WaitForExistingSession)) {
                // if an existing connection attempt is happening, our goal is to wait until that's done
                // or else return false if we can't do so
                //
                // (the presumption is that we are waiting for the connection task that is already progress)
                return sessionToStart.WaitForConnection();
            } else {
                // otherwise, we start a *new* connection attempt for the current context
                // after stopping the old one
                //
                return StartNewPiclServiceSession(sessionToClose, sessionToStart);
            }
        }
        catch (
                InterruptedException e
        ) {
            System.out.println(e.getMessage());
            Thread.currentThread().interrupt();
        }
        finally {
            if (permitAcquired)
                _piclServiceConnectionSemaphore.release();
        }

        // only reached when interrupted
        //
        return false;
    }

    /// <summary>
    /// Stop service.  This is, of course, used in a similar way to <see cref="StartPICLService"/>.
    /// There is no ability to overwrite anything, it just stops any existing connection.
    /// Currently, there's no combination of arguments to do anything different.
    /// </summary>
    /// <param name="clearCachedConnection"> TRUE if the <see cref="_currentPiclServiceSession"/> should be flushed.  Otherwise,
    /// no change is done to the <see cref="_currentPiclServiceSession"/> (i.e. this can be used to disconnect a failed
    /// handshake, for example).</param>
    /// <param name="disconnectAsync">If disconnecting, <b>true</b> indicates whether to disconnect asynchronously or synchronously.
    /// Set to <b>true</b> if disconnecting due to backgrounding/cancellation or unexpected disconnections.
    /// Set to <b>false</b> if disconnecting a connection attempt from the background thread.</param>
    public void StopService(boolean clearCachedConnection, boolean disconnectAsync) {
        String LOG_TAG = this.getClass().getName();

        PiclServiceSession sessionToClose = null;

        _piclServiceStateLock.lock();
        try {
            if (hasCurrentPiclServiceSession()) {
                sessionToClose = _currentPiclServiceSession;

                // connection is found to be closed, so no print monitoring or printing allowed
                _bmpData = null;
            }
        } finally {
            _piclServiceStateLock.unlock();
        }

        // disconnect
        try {
            if (sessionToClose != null) {
                if (disconnectAsync)
                    sessionToClose.DisconnectAsync("StopService",null,false);
                else
                    sessionToClose.SynchronousDisconnectWithoutUsingAwait("StopService", null);
            }
        }
        catch (
                Exception excep
        ) {
            Log.e(LOG_TAG, "Disconnect error", excep);
        }

        if (clearCachedConnection)
        {
            // clear out the current connection it is the one we shut down
            // (otherwise it may be a subsequent one due to an intervening connection attempt)
            _piclServiceStateLock.lock();
            try
            {
                if (_currentPiclServiceSession == sessionToClose)
                {
                    _currentPiclServiceSession = null;

                    // Clearing the cached connection also drops every registered listener. Callers
                    // must add them again with addInternalPrinterConnectionListeners after the
                    // next start.
                    internalPrinterConnectionListeners = new CopyOnWriteArrayList<>();
                }
            } finally {
                _piclServiceStateLock.unlock();
            }
        }
    }

    /// <summary>
    /// Stop the service and clear out the cached connection.
    /// </summary>
    public void StopServiceAndClearCachedConnection (boolean disconnectAsync)
    {
        StopService((true), disconnectAsync);
    }


    /// <summary>
    /// Send print data to the printer.
    /// The message is not queued, but instead, simply sent immediately - so it's only on a
    /// reply that you should send the next message.
    /// </summary>
    /// <param name="data">Data to send.</param>
    /// <param name="noBlocking">Special case to allow printing of multiple labels; does not
    /// block or wait on printer status updates (i.e. does not require print data to be sent immediately after receiving
    /// the response of the prior request).</param>
    /// <returns><b>true</b> if queued successfully, <b>false</b> otherwise.</returns>
    public boolean SendPrintData(byte[] data, boolean noBlocking) {
        _piclServiceStateLock.lock();
        try {
            if (!hasCurrentPiclServiceSession())
                return false; // can't send anything if there's no session

            // must be fully connected for us to start accepting print data
            if (_currentPiclServiceSession.getSessionState() != PICLSessionState.FullyConnected)
            {
                Log.i(this.getClass().getName(), "Unable to send print data, PICL Service not fully connected");
                return false;
            }

            // The state lock stays held while the data is handed to the session. Getters and
            // callbacks wait until SendPrintData returns.
            return _currentPiclServiceSession.SendPrintData(data, noBlocking);
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    /// <summary>
    /// Get the latest BiDi properties received from the printer.
    /// If there's no PICL service session, an empty array is returned; if there are
    /// no BiDi properties to return, then <c>null</c> is returned.
    /// </summary>
    public PropertyGetResponse[] GetLatestBidiProperties() {
        _piclServiceStateLock.lock();
        try {
            // No session gives an empty array. A session with no BiDi data yet gives null. Callers
            // must handle both cases.
            if (!hasCurrentPiclServiceSession()) {
                return new PropertyGetResponse[0];
            }

            if (_bidiDictionary == null)
                return null;

            // sanity check: don't return any empty/invalid data if the relevant service part isn't
            // set up yet
            if (_bidiDictionary.isEmpty())
                return null;

            // The array is sized and filled under the same lock, so its length matches the values
            // copied. The order follows the HashMap and is unspecified.
            PropertyGetResponse[] array = new PropertyGetResponse[_bidiDictionary.size()];
            System.arraycopy(_bidiDictionary.values().toArray(), 0, array, 0, array.length);

            return array;
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public BMPData getLatestBMPBidiProperties() {
        _piclServiceStateLock.lock();

        try {
            if (!hasCurrentPiclServiceSession())
                return null;

            return _bmpData;
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public PropertyGetResponse[] RequestPartInformation()
    {
        _piclServiceStateLock.lock();
        try {
            // service must be started at the moment
            if (!hasCurrentPiclServiceSession())
                return new PropertyGetResponse[0];

            return _currentPiclServiceSession.RequestPartInformation();
        } finally {
            _piclServiceStateLock.unlock();
        }
    }


    public List<PrintQueueEntry> GetLatestPrintQueue() {
        _piclServiceStateLock.lock();
        try {
            if (_printQueue == null)
                return null;

            List<PrintQueueEntry> queue = new ArrayList<>();
            queue.addAll(_printQueue.values());

            // return a sorted copy so callers don't see later changes to the queue

            return queue.stream().sorted().collect(Collectors.toList());
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public void ExecuteUpdatePrintQueuePropertiesCallback(UUID sessionId, ArrayList<PropertyGetResponse> updatedPrintQueueProperties) {
        _piclServiceStateLock.lock();
        try {
            if (!matchesCurrentPiclSessionGuid(sessionId))
                return;

            // Loop through the printQueueProperties
            for (PropertyGetResponse response : updatedPrintQueueProperties) {
                if (response.GetPropertyGroupId().equals("D3BDA7E5-BDC4-46E4-85F9-286A2602048D")) {
                    // System service group
                    // Property name is the GroupId for the new queue item
                    // Property value is the id of the new queue item
                    if (response.getStatus().equals("Property No Longer Available")) {
                        // The job is no longer available - remove the entry from the print queue
                        if (_printQueue.containsKey(response.getValue()))
                            _printQueue.remove(response.getValue());
                        else
                            Log.w(this.getClass().getName(), response.getValue() + " not removed from queue - could not be found");

                        // A removal needs no entry, so the creation step below is skipped.
                        continue;
                    } else if (response.GetPropertyNameId().startsWith("Job "))  {
                        // New Job in the System Service Group. Subscribe to BiDi updates for updating print queue.
                        ArrayList<PICLProperty> requests = new ArrayList<>();
                        // These property name ids must match the cases of the switch in the second
                        // pass. A job property not subscribed here never reaches its setter, and
                        // one subscribed without a case is ignored.
                        requests.add(new PICLProperty("External Job Status", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "B32A3258-62D1-4E43-8D73-3B352B61B6C8", true));
                        requests.add(new PICLProperty("Job Creator", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "CC969A1D-1E79-416A-8644-8EFFC63F87A3", true));
                        requests.add(new PICLProperty("Job External ID", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "09ADF412-B765-4E71-A202-E93762F4442F", true));
                        requests.add(new PICLProperty("Job ID", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "2F46CD7D-FA0F-40C9-87FE-6128F9DD2BD5", true));
                        requests.add(new PICLProperty("Job Name", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "BD3B1263-94AB-47E6-82AB-3146D000EBE6", true));
                        requests.add(new PICLProperty("Job Time", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "2FDFC795-7E7B-4BFE-801C-F4B65F976DD3", true));
                        requests.add(new PICLProperty("Job Number of Pages", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", response.GetPropertyNameId(), "9420F174-13FC-4788-89FC-D270F6AC4B9D", true));

                        _currentPiclServiceSession.SendSubscriptionRequest(requests);

                        continue;
                    }
                    try {
                        String jobGroupId = response.getValue();

                        if (!_printQueue.containsKey(jobGroupId))
                            _printQueue.put(jobGroupId, new PrintQueueEntry());
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "Error when adding new PrintQueueEntry to print queue", ex);
                    }
                } else if (response.GetPropertyGroupId().startsWith("Job ")) {
                    // Property of a specific job group
                    // Property name is the specific property we requested
                    // PropertyValue is the value of that specific property name
                    String jobGroupId = response.GetPropertyGroupId();

                    if (response.getStatus().equals("Property No Longer Available")) {
                        // The job is no longer available - remove the entry from the print queue
                        if (_printQueue.containsKey(jobGroupId))
                            _printQueue.remove(jobGroupId);

                        continue;
                    }

                    try {
                        if (!_printQueue.containsKey(jobGroupId))
                            _printQueue.put(jobGroupId, new PrintQueueEntry());
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "Error when adding new PrintQueueEntry to print queue", ex);
                    }
                }
            }

            // Loop again through the printQueueProperties
            for (PropertyGetResponse response : updatedPrintQueueProperties) {
                String jobGroupId = response.GetPropertyGroupId();

                if (_printQueue.containsKey(jobGroupId)) {
                    PrintQueueEntry entry = _printQueue.get(jobGroupId);
                    switch (response.GetPropertyNameId()) {
                        case "B32A3258-62D1-4E43-8D73-3B352B61B6C8": // External Job Status

                            PrintJobStatus jobStatus;

                            switch (response.getValue()) {
                                case "Print Pending":
                                    jobStatus = PrintJobStatus.PrintPending;

                                    break;
                                case "Print Complete":
                                    jobStatus = PrintJobStatus.PrintComplete;
                                    break;
                                case "Printing":
                                    jobStatus = PrintJobStatus.Printing;

                                    break;
                                case "Print Error":
                                    jobStatus = PrintJobStatus.PrintError;
                                    break;
                                default:
                                    jobStatus = PrintJobStatus.Unknown;

                                    break;
                            }

                            entry.setJobStatus(jobStatus);

                            break;
                        case "CC969A1D-1E79-416A-8644-8EFFC63F87A3": // Job Creator
                            entry.setJobCreator(response.getValue());

                            break;
                        case "09ADF412-B765-4E71-A202-E93762F4442F": // Job External ID
                            entry.setJobExternalId(response.getValue());

                            break;
                        case "2F46CD7D-FA0F-40C9-87FE-6128F9DD2BD5": // Job ID
                            if (Integer.valueOf(response.getValue()) != null) {
                                entry.setJobId(Integer.valueOf(response.getValue()));
                            }

                            break;
                        case "BD3B1263-94AB-47E6-82AB-3146D000EBE6": // Job Name
                            entry.setJobName(response.getValue());

                            break;
                        case "2FDFC795-7E7B-4BFE-801C-F4B65F976DD3": // Job Time
                            // The value must be exactly 14 digits: four-digit year, then month,
                            // day, hour, minute and second. Anything else makes
                            // LocalDateTime.parse throw DateTimeParseException. A non-numeric Job
                            // ID or page count throws NumberFormatException from Integer.valueOf
                            // in the same way. Either one ends the method: the rest of the batch
                            // is skipped and listeners are not notified, though the finally block
                            // still releases the lock.
                            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.ROOT);
                            LocalDateTime dt = LocalDateTime.parse(response.getValue(), dtf);

                            if (dt != null) {
                                entry.setJobTime(dt);
                            }

                            break;
                        case "9420F174-13FC-4788-89FC-D270F6AC4B9D": // Job Number of Pages
                            if (Integer.valueOf(response.getValue()) != null) {
                                entry.setJobNumberOfPages(Integer.valueOf(response.getValue()));
                            }

                            break;
                    }

                    // The entry was changed in place. Putting it back under the same key leaves
                    // the map contents the same.
                    _printQueue.put(jobGroupId, entry);
                }
            }
        } finally {
            _piclServiceStateLock.unlock();
        }

        try {
            for (InternalPrinterConnectionListener listener : internalPrinterConnectionListeners){
                listener.PrintQueueChanged();
            }
        }
        catch (Exception except) {
            // listener errors are ignored
        }
    }
    public void ExecuteUpdatePiclPropertiesCallback(UUID sessionId, ArrayList<PropertyGetResponse> updatedPiclProperties) {
        _piclServiceStateLock.lock();
        try {
            if (!matchesCurrentPiclSessionGuid(sessionId))
                return; // another PICL session is active, OK to throw away the context values for the old session

            for (PropertyGetResponse response : updatedPiclProperties) {
                // Entries are keyed by property guid, so a later response replaces an earlier one.
                // This callback notifies no listeners.
                _piclPropertiesDictionary.put(response.getGuid(), response);
            }
        } finally {
            _piclServiceStateLock.unlock();
        }
    }

    public void ExecuteUpdateBidiPropertiesCallback(UUID sessionId, ArrayList<PropertyGetResponse> updatedBidiProperties) {
        _piclServiceStateLock.lock();
        try {
            if (!matchesCurrentPiclSessionGuid(sessionId))
                return; // another PICL session is active, OK to throw away the context values for the old session

            for (PropertyGetResponse response : updatedBidiProperties) {
                _bidiDictionary.put(response.getGuid(), response);

                // Each TotalJobsQueued update asks the session for the whole jobs group again. The
                // answers arrive through the print queue callback.
                if (response.EqualTo(PICLProperties.TotalJobsQueued)){
                    _currentPiclServiceSession.RequestAllJobsGroup();
                }
            }

        } finally {
            _piclServiceStateLock.unlock();
        }



        try {
            for (InternalPrinterConnectionListener listener : internalPrinterConnectionListeners){

                listener.BiDiPropertiesChanged();
            }
        }
        catch (Exception except) {
            Log.e(getClass().getName(), "{nameof(ExecuteUpdateBidiPropertiesCallback)} - BiDiPropertiesChanged error", except);
        }


    }


    /**
     * Registered only when not acting as BPL. In that case, this is the only BiDi data the service
     * keeps.
     */
    public void ExecuteUpdateBMPBidiPropertiesCallback(UUID sessionId, BMPData _bmpDataInfo) {
        _piclServiceStateLock.lock();
        try {
            if (!matchesCurrentPiclSessionGuid(sessionId))
                return; // another PICL session is active, OK to throw away the context values for the old session

                _bmpData = _bmpDataInfo;
        } finally {
            _piclServiceStateLock.unlock();
        }
        try {
            for (InternalPrinterConnectionListener listener : internalPrinterConnectionListeners){
                listener.BMPBiDiPropertiesChanged();
            }
        }
        catch (Exception except) {
            Log.e(getClass().getName(), "{nameof(ExecuteUpdateBidiPropertiesCallback)} - BiDiPropertiesChanged error", except);
        }
    }



    /// <summary>
    /// Add InternalBradyPrinterConnectionListeners to receive callbacks from this.
    /// The PiclService calls into <see cref="InternalPrinterConnectionListener"/>,
    /// which in turn calls any client-attached <see cref="IBradyPrinterConnectionListener"/>s.
    /// </summary>
    /// <param name="iPrinterConnectionListeners"></param>
    public void addInternalPrinterConnectionListeners(List<InternalPrinterConnectionListener> iPrinterConnectionListeners) {
        // Appends without the state lock and without removing duplicates. A listener added twice
        // is called twice.
        internalPrinterConnectionListeners.addAll(iPrinterConnectionListeners);
    }

    public byte[] GetBootPacket()
    {
        // service must be active to get a new boot packet
        PiclServiceSession session = _currentPiclServiceSession;
        if (session != null)
            return session.getBootPacket();
        else
            return null;
    }

    public byte[] parseBootPropertiesAndBuildSubscribeRequests(byte[] bootResponseData)
    {
        // service must be active to parse boot properties and get new subscribe requests
        PiclServiceSession session = _currentPiclServiceSession;
        if (session != null)
            return session.parseBootPropertiesAndBuildSubscribeRequests(bootResponseData);
        else
            return null;
    }

    /// <summary>
    /// Core packet handler for PICL Service (and the <see cref="_currentPiclServiceSession"/>
    /// more specifically).
    /// If there's no active session then the packet is ignored.
    /// </summary>
    /// <param name="packetData"></param>
    public void DispatchPacket(byte[] packetData)
    {
        // Packets are dropped when there is no session. The field is read once, so the check and
        // the dispatch use the same session.
        PiclServiceSession session = _currentPiclServiceSession;
        if (session != null)
            session.DispatchPacket(packetData);
    }


}
