/*
 * Adapts NsdManager resolve callbacks to a WifiResolveListener. It logs each outcome and forwards
 * both success and failure unchanged.
 */
package com.garderio.printengine.printerservices;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

class NetworkServiceDiscoveryResolveListener implements NsdManager.ResolveListener {

    WifiResolveListener wifiResolveListener;

    public NetworkServiceDiscoveryResolveListener(WifiResolveListener wifiResolveListener) {
        this.wifiResolveListener = wifiResolveListener;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.d(this.getClass().getName(), "Wifi IResolveListener resolve for service " + serviceInfo.getServiceName() + " failed with error " + errorCode);
        // The NSD error code is passed through as received, for the listener to interpret.
        wifiResolveListener.onWifiServiceResolveFailed(serviceInfo, errorCode);
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        // The log line reads host and port, so a resolved service is expected to carry a host.
        Log.d(this.getClass().getName(), "Wifi IResolveListener resolved service " + serviceInfo.getServiceName() + " at host " + serviceInfo.getHost().getHostAddress() + " on port " + serviceInfo.getPort());
        wifiResolveListener.onWifiServiceResolved(serviceInfo);
    }

}
