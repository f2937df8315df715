package com.garderio.printengine.printerservices;

import android.net.nsd.NsdServiceInfo;

/**
 * Network service resolve results, as NetworkServiceDiscoveryResolveListener passes them on.
 */
public interface WifiResolveListener {
    void onWifiServiceResolveFailed(NsdServiceInfo serviceInfo, int errorCode);
    void onWifiServiceResolved(NsdServiceInfo serviceInfo);
}
