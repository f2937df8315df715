/*
 * Finds network printers over Wi-Fi with Android's NsdManager (DNS-SD) and reports the recognized
 * ones to registered PrinterDiscoveryListeners. startPrinterDiscovery takes a multicast lock and
 * starts a browse. Each service it finds is resolved, and onWifiServiceResolved maps the
 * service-name prefix to a model, builds a WifiPrinterInformation with a TcpConnectionContext, and
 * hands it to every listener. The discovery-listener field is the only record that a browse is
 * active: it is set on start and cleared only in the discovery-stopped callback. Lifetime hooks
 * register a Wi-Fi state receiver on resume, and on pause or destroy they unregister it and stop
 * discovery.
 */
package com.garderio.printengine.printerservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class WifiPrinterServices extends BroadcastReceiver implements
        IActivityLifetimeEventHandler, WifiDiscoveryListener, WifiResolveListener, IPrinterServices
{
    /**
     * The DNS-SD service type passed to discoverServices. It is also matched with contains()
     * before a found service is resolved.
     */
    final private String _printerDiscoveryServiceType = "_pdl-datastream._tcp.";
    final private String _bradyMacAddressPrefix = "88:8";
    private final Context _context;
    /**
     * Listeners are only added here, never removed. Every callback walks them in insertion order.
     */
    private final List<PrinterDiscoveryListener> printerDiscoveryListeners = new ArrayList<>();
    /**
     * One resolve listener per found service. It is kept so that a resolve failing with
     * FAILURE_ALREADY_ACTIVE can be retried with the same listener.
     */
    private final HashMap<NsdServiceInfo, NetworkServiceDiscoveryResolveListener>resolveListeners = new HashMap<>();
    private WifiManager _wifiManager;
    private NsdManager _nsdManager;
    private NetworkServiceDiscoveryListener _networkServiceDiscoveryListener;
    private WifiManager.MulticastLock _multicastLock;

    public WifiPrinterServices(Context context) {
        _context = context;
    }

    private WifiManager getWifiManagerInstance() {
        // lazy loading of WifiManager
        if (_wifiManager == null) {
            _wifiManager = (WifiManager) _context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return _wifiManager;
    }

    private NsdManager getNsdManager() {
        // lazy loading of NsdManager
        if (_nsdManager == null) {
            _nsdManager = (NsdManager) _context.getSystemService(Context.NSD_SERVICE);
        }
        return _nsdManager;
    }

    @Override
    public void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> discoveryListeners)
    {
        printerDiscoveryListeners.addAll(discoveryListeners);
    }

    public boolean isWifiEnabled() {
        boolean isWifiEnabled = false;
        // A null manager counts as Wi-Fi disabled.
        if (getWifiManagerInstance() != null) {
            isWifiEnabled = getWifiManagerInstance().isWifiEnabled();
        }
        return isWifiEnabled;
    }


    @Override
    public void startPrinterDiscovery() {

        // Check if a network service discovery listener is running currently. If it is,
        // then printer discovery is already running, so we shouldn't do anything.
        if (_networkServiceDiscoveryListener != null) {
            Log.d(this.getClass().getName(), "Printer discovery is already running, no action will be taken.");
            return;
        }

        // Android's Wi-Fi stack filters multicast packets unless a multicast lock is held, and
        // DNS-SD discovery relies on multicast. Reference counting is off, so the single release
        // in stopPrinterDiscovery frees the lock however many times acquire ran.
        _multicastLock = getWifiManagerInstance().createMulticastLock("multicastLock");
        _multicastLock.setReferenceCounted(false);
        _multicastLock.acquire();

        // Assigned before discoverServices, so a second start call returns at the guard above even
        // if the system has not yet reported that discovery started.
        _networkServiceDiscoveryListener = new NetworkServiceDiscoveryListener(this);

        Log.d(this.getClass().getName(), "Calling NsdManager.DiscoverServices");
        // Results arrive asynchronously. The listener is built with this object, which implements
        // the discovery and resolve callbacks below.
        getNsdManager().discoverServices(_printerDiscoveryServiceType, NsdManager.PROTOCOL_DNS_SD, _networkServiceDiscoveryListener);
    }

    @Override
    public void stopPrinterDiscovery() {
        // Stops only when the listener reports that discovery is running. The field is not cleared
        // here but in onWifiDiscoveryStopped, so startPrinterDiscovery stays blocked until that
        // callback arrives.
        if(_networkServiceDiscoveryListener != null && _networkServiceDiscoveryListener.isDiscoveryRunning()) {
            Log.i(this.getClass().getName(), "Calling NsdManager.StopServiceDiscovery");
            getNsdManager().stopServiceDiscovery(_networkServiceDiscoveryListener);
        } else {
            Log.i(this.getClass().getName(), "Printer discovery is already stopped, no action will be taken.");
        }

        // The lock is released even when no discovery was running. Nulling it makes a repeated
        // stop skip this step.
        if (_multicastLock != null) {
            _multicastLock.release();
            _multicastLock = null;
        }
    }

    @Override
    public void onWifiDiscoveryStarted() {
        for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
            printerDiscoveryListener.printerDiscoveryStarted();

        }
    }

    @Override
    public void onWifiDiscoveryStopped() {
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener stopped");
        Log.d(this.getClass().getName(), "Discovery stopped event received from the device. Cleaning up the network service discovery listener.");
        for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
            printerDiscoveryListener.printerDiscoveryStopped();
        }
        // Clearing the field is what lets startPrinterDiscovery run again. Until this callback
        // arrives, a new start is ignored.
        _networkServiceDiscoveryListener = null;
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        Log.d(this.getClass().getName(), "Service discovered with service name: " + service.getServiceName());
        NetworkServiceDiscoveryResolveListener listener = new NetworkServiceDiscoveryResolveListener(this);
        // The listener is stored before the type check, so the map entry already exists when
        // onWifiServiceResolveFailed looks it up for a retry.
        resolveListeners.put(service, listener);

        if(service.getServiceType().contains(_printerDiscoveryServiceType))
            getNsdManager().resolveService(service, listener);
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener service lost for service " + service.getServiceName());
    }

    /**
     * Registered in onResume for Wi-Fi state changes, but the body is empty, so those broadcasts
     * change nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent){}

    @Override
    public void onWifiServiceResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.d(this.getClass().getName(), "Wifi IResolveListener resolve for service " + serviceInfo.getServiceName() + " failed with error " + errorCode);

        // Try again to resolve this service
        if(errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
            // Only FAILURE_ALREADY_ACTIVE is retried, reusing the stored listener. Any other error
            // is only logged, and no printer is reported for that service.
            NsdServiceInfo originalService = serviceInfo;
            NetworkServiceDiscoveryResolveListener listener = resolveListeners.get(originalService);
            getNsdManager().resolveService(originalService, listener);
        }
    }

    @Override
    public void onWifiServiceResolved(NsdServiceInfo serviceInfo) {
        Log.d(this.getClass().getName(), "Wifi IResolveListener resolved service " + serviceInfo.getServiceName() + " at host " + serviceInfo.getHost().getHostAddress() + " on port " + serviceInfo.getPort());

        // The first matching prefix wins, checked in the order M611, M710, S3700, I5300, I7500. A
        // name that starts with none of them is logged and ignored. Each branch builds a fresh
        // printer with a random UUID, so a device that is resolved twice is reported under two
        // different ids.
        if(serviceInfo.getServiceName().startsWith(PrinterData.M611PrinterName))
        {
            // The connection context and the printer's address field both get the host name, and
            // only when the host address is non-null. This model uses port 9102 for both the
            // context and the printer.
            TcpConnectionContext piclConnectionContext = new TcpConnectionContext(
                    (serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName(), 9102);

            WifiPrinterInformation printer = new WifiPrinterInformation();
            printer.setId(UUID.randomUUID());
            printer.setName(serviceInfo.getServiceName());
            printer.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.Wifi);
            printer.setInitialPrinterName(serviceInfo.getServiceName());
            printer.setIpAddress((serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName());
            printer.setPort(9102);
            printer.setDriverName(PrinterData.M611PrinterName);
            printer.setPiclConnectionContext(piclConnectionContext);
            printer.setPiclEnabled(true);
            for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
                printerDiscoveryListener.printerDiscovered(printer);
            }
        }
        else if(serviceInfo.getServiceName().startsWith(PrinterData.M710PrinterName))
        {
            // This model differs from the others: it uses port 9101, PICL is disabled although a
            // context is still attached, and the BMP protocol flag is set.
            TcpConnectionContext piclConnectionContext = new TcpConnectionContext(
                    (serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName(), 9101);

            WifiPrinterInformation printer = new WifiPrinterInformation();
            printer.setId(UUID.randomUUID());
            printer.setName(serviceInfo.getServiceName());
            printer.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.Wifi);
            printer.setInitialPrinterName(serviceInfo.getServiceName());
            printer.setIpAddress((serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName());
            printer.setPort(9101);
            printer.setDriverName(PrinterData.M710PrinterName);
            printer.setPiclConnectionContext(piclConnectionContext);
            printer.setPiclEnabled(false);
            printer.setIsBmpProtocol(true);
            for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
                printerDiscoveryListener.printerDiscovered(printer);
            }
        }
        else if(serviceInfo.getServiceName().startsWith(PrinterData.S3700PrinterName))
        {
            // Same settings as the M611 branch, plus an explicit false BMP flag, which is also the
            // default.
            TcpConnectionContext piclConnectionContext = new TcpConnectionContext(
                    (serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName(), 9102);

            WifiPrinterInformation printer = new WifiPrinterInformation();
            printer.setId(UUID.randomUUID());
            printer.setName(serviceInfo.getServiceName());
            printer.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.Wifi);
            printer.setIpAddress((serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName());
            printer.setPort(9102);
            printer.setDriverName(PrinterData.S3700PrinterName);
            printer.setInitialPrinterName(serviceInfo.getServiceName());
            printer.setPiclConnectionContext(piclConnectionContext);
            printer.setPiclEnabled(true);
            printer.setIsBmpProtocol(false);
            
            for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
                printerDiscoveryListener.printerDiscovered(printer);
            }
        }

        else if(serviceInfo.getServiceName().startsWith(PrinterData.I5300PrinterName))
        {
            // Matches the S3700 branch except for the driver name; the I7500 branch below is the
            // same again.
            TcpConnectionContext piclConnectionContext = new TcpConnectionContext(
                    (serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName(), 9102);

            WifiPrinterInformation printer = new WifiPrinterInformation();
            printer.setId(UUID.randomUUID());
            printer.setName(serviceInfo.getServiceName());
            printer.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.Wifi);
            printer.setInitialPrinterName(serviceInfo.getServiceName());
            printer.setIpAddress((serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName());
            printer.setPort(9102);
            printer.setDriverName(PrinterData.I5300PrinterName);
            printer.setPiclConnectionContext(piclConnectionContext);
            printer.setPiclEnabled(true);
            printer.setIsBmpProtocol(false);
            for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
                printerDiscoveryListener.printerDiscovered(printer);
            }
        }
        else if(serviceInfo.getServiceName().startsWith(PrinterData.I7500PrinterName))
        {
            TcpConnectionContext piclConnectionContext = new TcpConnectionContext(
                    (serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName(), 9102);

            WifiPrinterInformation printer = new WifiPrinterInformation();
            printer.setId(UUID.randomUUID());
            printer.setName(serviceInfo.getServiceName());
            printer.setConnectionType(com.garderio.api.printerdiscovery.ConnectionType.Wifi);
            printer.setInitialPrinterName(serviceInfo.getServiceName());
            printer.setIpAddress((serviceInfo.getHost().getHostAddress() == null) ? null : serviceInfo.getHost().getHostName());
            printer.setPort(9102);
            printer.setDriverName(PrinterData.I7500PrinterName);
            printer.setPiclConnectionContext(piclConnectionContext);
            printer.setPiclEnabled(true);
            printer.setIsBmpProtocol(false);
            
            for(PrinterDiscoveryListener printerDiscoveryListener : printerDiscoveryListeners) {
                printerDiscoveryListener.printerDiscovered(printer);
            }
        } else {
            Log.i(this.getClass().getName(), "Wifi discovery ignoring [" + serviceInfo.getServiceName() + "]");
            // Returning here skips the removal below, so the resolve listener for an ignored
            // service stays in the map.
            return;
        }

        resolveListeners.remove(serviceInfo);
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws if the receiver is not registered, for example when onPause
        // runs without an earlier onResume. The exception is swallowed so that discovery is still
        // stopped.
        try {
            _context.unregisterReceiver(this);
        } catch(Exception ex) {
            // ignored
        }
        stopPrinterDiscovery();
    }

    @Override
    public void onResume() 
    {
        // Registers for Wi-Fi state broadcasts only. Resuming does not restart discovery, so
        // startPrinterDiscovery must be called again after a pause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        _context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            // If onPause already unregistered the receiver, this second call throws and the
            // exception is ignored.
            _context.unregisterReceiver(this);
        } catch(Exception ex) {
            // ignored
        }
        stopPrinterDiscovery();
    }
}
