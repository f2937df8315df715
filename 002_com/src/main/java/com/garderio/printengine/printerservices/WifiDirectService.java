package com.garderio.printengine.printerservices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Manages WiFi Direct connections to printers.
 * Connecting requires Android 10+ (NetworkSpecifier API).
 */
public class WifiDirectService implements AutoCloseable {
    
    private static final String TAG = "WifiDirectService";
    
    private final Context _context;
    private WifiP2pManager _wifiP2pManager;
    private WifiP2pManager.Channel _channel;
    
    /**
     * This becomes true only after bindProcessToNetwork succeeds, and false only in disconnect.
     */
    private boolean _isConnected;
    
    private WifiDirectStateChangedListener _stateChangedListener;
    private ConnectionEstablishedListener _connectionEstablishedListener;
    
    private CompletableFuture<Boolean> _connectionTcs;
    private ConnectivityManager.NetworkCallback _activeNetworkCallback;
    private Network _activeNetwork;
    
    // Store the last connection parameters to detect duplicates
    private String _lastConnectedSsid;
    private String _lastConnectedPassphrase;
    
    /**
     * Interface for WiFi Direct state change notifications.
     */
    public interface WifiDirectStateChangedListener {
        void onStateChanged(boolean isEnabled);
    }
    
    /**
     * Interface for connection establishment notifications.
     */
    public interface ConnectionEstablishedListener {
        void onConnectionEstablished(WifiPrinterInformation printerInfo);
    }
    
    /**
     * Network callback for monitoring Wi-Fi Direct network availability (Android 10+).
     * Forwards availability, unavailability and loss of the network to the given handlers.
     */
    public static class WiFiDirectNetworkCallback extends ConnectivityManager.NetworkCallback {
        private final Consumer<Network> _onAvailable;
        private final Runnable _onUnavailable;
        private final Consumer<Network> _onLost;
        
        /**
         * Constructs a new WiFiDirectNetworkCallback with callback handlers.
         * 
         * @param onAvailable Called when the Wi-Fi Direct network becomes available
         * @param onUnavailable Called when the network request times out or is rejected
         * @param onLost Called when the Wi-Fi Direct network is lost
         */
        public WiFiDirectNetworkCallback(Consumer<Network> onAvailable, Runnable onUnavailable, Consumer<Network> onLost) {
            _onAvailable = onAvailable;
            _onUnavailable = onUnavailable;
            _onLost = onLost;
        }
        
        /**
         * Called when the Wi-Fi Direct network becomes available.
         */
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            if (_onAvailable != null) {
                _onAvailable.accept(network);
            }
        }
        
        /**
         * Called when the network request times out or is rejected by the user.
         */
        @Override
        public void onUnavailable() {
            super.onUnavailable();
            if (_onUnavailable != null) {
                _onUnavailable.run();
            }
        }
        
        /**
         * Called when the Wi-Fi Direct network is lost.
         */
        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            if (_onLost != null) {
                _onLost.accept(network);
            }
        }
    }
    
    /**
     * Initializes a new instance of the WifiDirectService.
     * 
     * @param context The application context
     */
    public WifiDirectService(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        
        // The application context is kept so the service holds no reference to a shorter-lived
        // context such as an Activity.
        _context = context.getApplicationContext();
        
        // Initialize WiFi P2P Manager
        _wifiP2pManager = (WifiP2pManager) _context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (_wifiP2pManager != null) {
            try {
                // Channel events are delivered on the main looper. No listener is registered for
                // the channel being lost.
                _channel = _wifiP2pManager.initialize(_context, _context.getMainLooper(), null);
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException initializing WifiP2pManager, missing permissions: " + e.getMessage());
                // After a SecurityException the service behaves as if P2P were absent:
                // isWifiDirectAvailable returns false and every connect completes with false.
                _wifiP2pManager = null;
                _channel = null;
            }
        }
        
        // Log the current default network
        ConnectivityManager connectivityManager = null;
        if ((connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
            Network defaultNetwork = connectivityManager.getActiveNetwork();
            Log.d(TAG, "WiFi Direct Service initialized - Default Internet Network: " + defaultNetwork);
        }
    }
    
    /**
     * Checks if WiFi Direct (P2P) is available on the device.
     * 
     * @return True if WiFi Direct is available
     */
    public boolean isWifiDirectAvailable() {
        return _wifiP2pManager != null;
    }
    
    /**
     * Gets whether a WiFi Direct connection is currently active.
     * 
     * @return True if connected
     */
    public boolean isConnected() {
        return _isConnected;
    }
    
    /**
     * Sets the state changed listener.
     * 
     * @param listener The listener to notify of state changes
     */
    public void setStateChangedListener(WifiDirectStateChangedListener listener) {
        _stateChangedListener = listener;
    }
    
    /**
     * Sets the connection established listener.
     * 
     * @param listener The listener to notify when connection is established
     */
    public void setConnectionEstablishedListener(ConnectionEstablishedListener listener) {
        _connectionEstablishedListener = listener;
    }
    
    /**
     * Checks if device meets P2P prerequisites.
     * 
     * @return Future that completes with true if Wi-Fi and location services are enabled,
     *         WiFi P2P is available and the required permissions are granted
     */
    public CompletableFuture<Boolean> checkP2pPrerequisitesAsync() {
        // Check if WiFi is enabled
        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            Log.e(TAG, "WiFi is not enabled");
            return CompletableFuture.completedFuture(false);
        }
        
        // Check if location services are enabled
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled is enough.
        if (locationManager == null || 
            (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
             !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            Log.e(TAG, "Location services not enabled");
            return CompletableFuture.completedFuture(false);
        }
        
        // Check if P2P is available
        if (_wifiP2pManager == null) {
            Log.e(TAG, "P2P Manager not available");
            return CompletableFuture.completedFuture(false);
        }
        
        // This only checks permissions that are already granted; no prompt is shown.
        return requestWifiDirectPermissionsAsync();
    }
    
    /**
     * Connects to a printer's WiFi Direct network, reusing a cached connection when possible.
     * 
     * @param ssid The WiFi Direct network SSID
     * @param passphrase The WiFi Direct network passphrase
     * @param ipAddress The printer's IP address
     * @return Future that completes with true if connection successful
     */
    public CompletableFuture<Boolean> connectToPrinterWithSsidAsync(String ssid, String passphrase, String ipAddress) {
        // Check if we're already connected to this same network
        return tryReuseExistingConnectionAsync(ssid, passphrase, ipAddress).thenCompose(reused -> {
            if (reused) {
                return CompletableFuture.completedFuture(true);
            }
            
            // Not reusing existing connection, proceed with full connection flow
            return connectToPrinterWithSsidFullAsync(ssid, passphrase, ipAddress);
        });
    }
    
    /**
     * Tries to reuse an existing connection if we're already connected to the target network,
     * so no new connection dialog is needed.
     * 
     * @param ssid The WiFi Direct network SSID
     * @param passphrase The WiFi Direct network passphrase
     * @param ipAddress The printer's IP address
     * @return True if connection was reused successfully
     */
    private CompletableFuture<Boolean> tryReuseExistingConnectionAsync(String ssid, String passphrase, String ipAddress) {
        // Check if we have an active network with matching SSID/passphrase
        if (_activeNetwork == null || 
            _lastConnectedSsid == null || 
            !_lastConnectedSsid.equals(ssid) ||
            _lastConnectedPassphrase == null || 
            !_lastConnectedPassphrase.equals(passphrase)) {
            Log.d(TAG, "No cached network available for reuse");
            return CompletableFuture.completedFuture(false);
        }
        
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) 
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager == null) {
                return CompletableFuture.completedFuture(false);
            }
            
            // Verify the network is still valid
            LinkProperties linkProperties = connectivityManager.getLinkProperties(_activeNetwork);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(_activeNetwork);
            
            // The network counts as still valid only when the system returns both link properties
            // and capabilities for it.
            if (linkProperties != null && capabilities != null) {
                Log.d(TAG, "Reusing cached network - no dialog needed");
                // Here the listener is called on the caller's thread before the future is
                // returned, unlike the full flow, where it runs from the network callback.
                if (connectivityManager.bindProcessToNetwork(_activeNetwork)) {
                    _isConnected = true;
                    // These values must stay in step with the printer information built in the
                    // full connection flow: port 9102, driver name "M811J", and the SSID used as
                    // the name.
                    WifiPrinterInformation printerInfo = new WifiPrinterInformation();
                    printerInfo.setId(UUID.randomUUID());
                    printerInfo.setName(ssid);
                    printerInfo.setInitialPrinterName(ssid);
                    printerInfo.setIpAddress(ipAddress);
                    printerInfo.setPort(9102);
                    printerInfo.setDriverName("M811J");
                    printerInfo.setIsWifiDirect(true);
                    printerInfo.setPiclEnabled(true);
                    printerInfo.setSupportsCopiesAndCollating(true);
                    printerInfo.setIsBmpProtocol(false);
                    
                    Log.d(TAG, "Reconnected using cached network - IP: " + ipAddress);
                    
                    if (_connectionEstablishedListener != null) {
                        _connectionEstablishedListener.onConnectionEstablished(printerInfo);
                    }
                    
                    return CompletableFuture.completedFuture(true);
                } else {
                    Log.d(TAG, "Failed to bind to cached network");
                    // Clearing the cached network makes the next connect call take the full flow.
                    _activeNetwork = null;
                }
            } else {
                Log.w(TAG, "Cached network no longer valid");
                _activeNetwork = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error reusing cached network connection", ex);
            _activeNetwork = null;
        }
        
        return CompletableFuture.completedFuture(false);
    }
    
    /**
     * Internal method that performs the full connection flow without caching checks.
     * This is called by connectToPrinterWithSsidAsync after it determines no cached connection exists.
     * 
     * @param ssid The WiFi Direct network SSID
     * @param passphrase The WiFi Direct network passphrase
     * @param ipAddress The printer's IP address
     * @return Future that completes with true if connection successful
     */
    private CompletableFuture<Boolean> connectToPrinterWithSsidFullAsync(String ssid, String passphrase, String ipAddress) {
        // The connection itself goes through ConnectivityManager, but it is still refused when the
        // P2P manager or channel failed to initialize.
        if (_wifiP2pManager == null || _channel == null) {
            Log.e(TAG, "WiFi P2P Manager not available");
            return CompletableFuture.completedFuture(false);
        }
        
        // Request permissions first
        return requestWifiDirectPermissionsAsync()
            .thenCompose(permissionsGranted -> {
                if (!permissionsGranted) {
                    return CompletableFuture.completedFuture(false);
                }
                
                return connectWithSsidAndPassphraseAsync(ssid, passphrase, ipAddress);
            })
            .exceptionally(ex -> {
                Log.e(TAG, "Error in connectToPrinterWithSsidFullAsync", ex);
                return false;
            });
    }
    
    /**
     * Checks that the permissions needed for WiFi Direct are granted.
     * Fine location is always required; NEARBY_WIFI_DEVICES on API 33+.
     * 
     * @return Future that completes with true if all required permissions are granted
     */
    private CompletableFuture<Boolean> requestWifiDirectPermissionsAsync() {
        try {
            if (ContextCompat.checkSelfPermission(_context, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Location permission denied - required for WiFi Direct");
                return CompletableFuture.completedFuture(false);
            }
            
            // NEARBY_WIFI_DEVICES exists only from API 33. Earlier versions need fine location
            // alone.
            if (Build.VERSION.SDK_INT >= 33
                    && ContextCompat.checkSelfPermission(_context, "android.permission.NEARBY_WIFI_DEVICES")
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "NEARBY_WIFI_DEVICES permission denied");
                return CompletableFuture.completedFuture(false);
            }
            
            return CompletableFuture.completedFuture(true);
        } catch (Exception ex) {
            Log.e(TAG, "Error checking permissions", ex);
            return CompletableFuture.completedFuture(false);
        }
    }
    
    /**
     * Connects to an existing printer WiFi Direct network.
     * Requires Android 10+; on older versions the future completes with false.
     * 
     * @param ssid The network SSID
     * @param passphrase The network passphrase
     * @param ipAddress The printer's IP address
     * @return Future that completes with true if connection successful
     */
    public CompletableFuture<Boolean> connectWithSsidAndPassphraseAsync(String ssid, String passphrase, String ipAddress) {
        Log.d(TAG, "Connecting to persistent WiFi Direct group as standard WiFi network\n" +
              "SSID: " + ssid);
        
        try {
            WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.e(TAG, "WifiManager not available");
                return CompletableFuture.completedFuture(false);
            }
            
            // Use modern API (Android 10+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return connectUsingNetworkSpecifierAsync(ssid, passphrase, ipAddress);
            } else {
                // Android 9 and below is not supported
                Log.e(TAG, "WifiNetworkSpecifier requires Android Q (API 29) or higher.");
                return CompletableFuture.completedFuture(false);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception in connectWithSsidAndPassphraseAsync", ex);
            return CompletableFuture.completedFuture(false);
        }
    }
    
    /**
     * Connect using NetworkSpecifier API (Android 10+).
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private CompletableFuture<Boolean> connectUsingNetworkSpecifierAsync(String ssid, String passphrase, String ipAddress) {
        try {
            // Remember the credentials so the connection can be reused
            _lastConnectedSsid = ssid;
            _lastConnectedPassphrase = passphrase;
            
            // 1. Create WifiNetworkSpecifier
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(passphrase)
                    .build();
            
            // 2. Build NetworkRequest with WifiNetworkSpecifier
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
            
            // 3. Use ConnectivityManager.requestNetwork()
            ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Log.e(TAG, "ConnectivityManager not available");
                return CompletableFuture.completedFuture(false);
            }
            
            // Create a CompletableFuture that we'll complete when network becomes available
            CompletableFuture<Boolean> connectionTcs = new CompletableFuture<>();
            // An earlier attempt still waiting fails now, which withdraws its request, so its
            // timeout cannot later unbind the network this attempt binds.
            if (_connectionTcs != null) {
                _connectionTcs.complete(false);
            }
            // The field lets the callbacks complete this attempt once and then null it, so later
            // events cannot complete it again. The timeout captures the local variable, so it can
            // still fail this attempt after the field has been cleared.
            _connectionTcs = connectionTcs;
            
            // Create new network callback
            ConnectivityManager finalConnectivityManager = connectivityManager;
            WiFiDirectNetworkCallback callback = new WiFiDirectNetworkCallback(
                    // onAvailable: Called when Wi-Fi Direct network becomes available
                    (network) -> {
                        Log.d(TAG, "Wi-Fi Direct network available: " + network);
                        synchronized (WifiDirectService.this) {
                            // An attempt that has already failed ignores a late availability.
                            if (Boolean.FALSE.equals(connectionTcs.getNow(null))) {
                                return;
                            }
                            // This is stored before binding because cleanupNetworkCallback only
                            // unbinds the process when it is non-null. tryReuseExistingConnectionAsync
                            // also needs it to find the network again.
                            _activeNetwork = network;
                            
                            // 4. Bind Process to Network
                            if (finalConnectivityManager.bindProcessToNetwork(network)) {
                                _isConnected = true;
                                Log.d(TAG, "Process NOW BOUND to Wi-Fi Direct network (local printer only, NO internet)");
                                
                                // Complete the connection task
                                if (_connectionTcs != null) {
                                    _connectionTcs.complete(true);
                                    _connectionTcs = null;
                                }
                                
                                // Create printer information
                                WifiPrinterInformation printerInfo = new WifiPrinterInformation();
                                printerInfo.setId(UUID.randomUUID());
                                printerInfo.setName(ssid);
                                printerInfo.setInitialPrinterName(ssid);
                                printerInfo.setIpAddress(ipAddress);
                                printerInfo.setPort(9102);
                                printerInfo.setDriverName("M811J");
                                printerInfo.setIsWifiDirect(true);
                                printerInfo.setSupportsCopiesAndCollating(true);
                                printerInfo.setPiclEnabled(true);
                                printerInfo.setIsBmpProtocol(false);
                                
                                Log.d(TAG, "Printer Information Created - IP: " + ipAddress + ", Port: 9102");
                                
                                // Notify connection-established listener
                                if (_connectionEstablishedListener != null) {
                                    _connectionEstablishedListener.onConnectionEstablished(printerInfo);
                                }
                            } else {
                                Log.e(TAG, "Failed to bind process to Wi-Fi Direct network");
                                _connectionTcs.complete(false);
                                _connectionTcs = null;
                            }
                        }
                    },
                    // onUnavailable: Called when network request times out or is rejected
                    () -> {
                        Log.e(TAG, "Network unavailable");
                        if (_connectionTcs != null) {
                            _connectionTcs.complete(false);
                            _connectionTcs = null;
                        }
                    },
                    // onLost: Called when Wi-Fi Direct network is lost
                    (network) -> {
                        Log.w(TAG, "Network lost: " + network);
                        // A lost network also clears the stored credentials, so the next connect
                        // shows the dialog again.
                        disconnect();
                    }
            );
            // An earlier request is withdrawn and its network released before the new one is made.
            if (_activeNetworkCallback != null) {
                _isConnected = false;
                cleanupNetworkCallback(connectivityManager, _activeNetworkCallback);
            }
            _activeNetworkCallback = callback;
            
            // This will trigger the Wi-Fi Direct connection dialog - user must accept
            Log.d(TAG, "Requesting network connection...");
            Log.d(TAG, "User will be prompted to accept the WiFi Direct connection");
            // With a network specifier the system shows a connection dialog. The outcome arrives
            // later through the callback, not on this call.
            connectivityManager.requestNetwork(request, callback);
            
            // Fail the connection if the network is not available within 60 seconds
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
            // After 60 seconds without any callback, the attempt completes with false and the
            // request is withdrawn.
            executor.schedule(() -> {
                synchronized (WifiDirectService.this) {
                    if (!connectionTcs.isDone()) {
                        Log.e(TAG, "Timeout - connection not established within 60 seconds");
                        connectionTcs.complete(false);
                        cleanupNetworkCallback(finalConnectivityManager, callback);
                    }
                }
            }, 60, TimeUnit.SECONDS);
            
            // Shut down the timeout executor when the connection completes
            return connectionTcs.whenComplete((result, throwable) -> {
                executor.shutdown();
            }).thenApply(result -> {
                Log.d(TAG, "Connection result: " + result);
                // A failed or declined attempt unregisters the request and unbinds the process, so
                // no request is left pending.
                if (!result) {
                    cleanupNetworkCallback(finalConnectivityManager, callback);
                }
                return result;
            });
            
        } catch (Exception ex) {
            Log.e(TAG, "Error in connectUsingNetworkSpecifierAsync", ex);
            // A callback is registered only once requestNetwork has been reached. If the failure
            // happens earlier, there is nothing to clean up.
            if (_activeNetworkCallback != null) {
                ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
                cleanupNetworkCallback(cm, _activeNetworkCallback);
            }
            return CompletableFuture.completedFuture(false);
        }
    }
    
    /**
     * Cleans up Wi-Fi Direct network callback and unbinds the process from the network.
     */
    private void cleanupNetworkCallback(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback callback) {
        if (connectivityManager == null || callback == null) {
            return;
        }
        
        try {
            Log.d(TAG, "Cleaning up network callback");
            
            // Unbind process from network if bound
            if (_activeNetwork != null) {
                // Passing null restores default routing for the whole process.
                connectivityManager.bindProcessToNetwork(null);
                Log.d(TAG, "Process unbound from network");
            }
            
            // Unregister the callback
            connectivityManager.unregisterNetworkCallback(callback);
            Log.d(TAG, "Network callback unregistered");
            
            // These fields are cleared only if unregistering succeeds. If it throws, they keep
            // their values.
            _activeNetworkCallback = null;
            _activeNetwork = null;
        } catch (Exception ex) {
            Log.e(TAG, "Error cleaning up network callback", ex);
        }
    }
    
    /**
     * Disconnects from the WiFi Direct network and cleans up the NetworkCallback.
     */
    public void disconnect() {
        try {
            Log.d(TAG, "Disconnecting WiFi Direct connection...");
            // This is cleared first, so isConnected reports false even while cleanup is still
            // running.
            _isConnected = false;
            
            // Clean up the network callback
            if (_activeNetworkCallback != null) {
                ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
                cleanupNetworkCallback(cm, _activeNetworkCallback);
            }
            
            // Clear stored connection parameters
            _lastConnectedSsid = null;
            _lastConnectedPassphrase = null;
        } catch (Exception ex) {
            Log.e(TAG, "Error disconnecting from WiFi Direct printer", ex);
        }
    }
    
    /**
     * Handles WiFi Direct state changes.
     * 
     * @param isEnabled The new state of WiFi Direct
     */
    public void onWifiDirectStateChanged(boolean isEnabled) {
        Log.d(TAG, "WiFi Direct state changed: " + (isEnabled ? "Enabled" : "Disabled"));
        
        if (_stateChangedListener != null) {
            _stateChangedListener.onStateChanged(isEnabled);
        }
    }
    
    /**
     * Cleans up resources.
     */
    @Override
    public void close() {
        // disconnect runs first so the callback is unregistered while the reference still exists.
        disconnect();
        if (_channel != null) {
            // Channel.close exists only from API 27. On older versions the reference is just
            // dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                _channel.close();
            }
            _channel = null;
        }
        _wifiP2pManager = null;
        _activeNetworkCallback = null;
        _activeNetwork = null;
        _lastConnectedSsid = null;
        _lastConnectedPassphrase = null;
    }
}
