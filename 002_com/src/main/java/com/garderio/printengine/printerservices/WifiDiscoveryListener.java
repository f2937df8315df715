package com.garderio.printengine.printerservices;

import android.net.nsd.NsdServiceInfo;

/**
 * Network service discovery events, as NetworkServiceDiscoveryListener passes them on.
 */
public interface WifiDiscoveryListener {
    void onWifiDiscoveryStarted();
    void onWifiDiscoveryStopped();
    void onServiceFound(NsdServiceInfo service);
    void onServiceLost(NsdServiceInfo service);
}
