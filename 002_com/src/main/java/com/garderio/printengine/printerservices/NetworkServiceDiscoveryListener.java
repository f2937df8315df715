/*
 * Adapts NsdManager discovery callbacks to a WifiDiscoveryListener, logging each event. It tracks
 * whether discovery is running. Start and stop failures are only logged and are not forwarded.
 */
package com.garderio.printengine.printerservices;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

class NetworkServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    WifiDiscoveryListener wifiDiscoveryListener;
    /**
     * Changes only in the started and stopped callbacks, so it lags behind the actual start and
     * stop requests.
     */
    private boolean isDiscoveryRunning;

    public NetworkServiceDiscoveryListener(WifiDiscoveryListener wifiDiscoveryListener) {
        this.wifiDiscoveryListener = wifiDiscoveryListener;
    }

    public boolean isDiscoveryRunning(){
        return isDiscoveryRunning;
    }


    @Override
    public void onStartDiscoveryFailed(String regType, int errorCode) {
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener start discovery failed with error: " + errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String regType, int errorCode) {
        // The running flag is left unchanged here, so it can still read true after a failed stop.
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener stop discovery failed");
    }

    // Called as soon as service discovery begins
    @Override
    public void onDiscoveryStarted(String regType) {
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener started");
        isDiscoveryRunning = true;
        wifiDiscoveryListener.onWifiDiscoveryStarted();
    }

    @Override
    public void onDiscoveryStopped(String regType) {
        // The flag is cleared before the listener is notified, so the listener already sees
        // discovery as not running.
        isDiscoveryRunning = false;
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener stopped");
        wifiDiscoveryListener.onWifiDiscoveryStopped();
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        // A service was found; pass it on to the listener.
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener service found: " + service.getServiceName());
        // Services are passed on unresolved; host and port need a separate resolve step.
        wifiDiscoveryListener.onServiceFound(service);
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener service lost for service " + service.getServiceName());
        wifiDiscoveryListener.onServiceLost(service);
    }

}
