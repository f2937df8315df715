/*
 * Finds M611 and I5300 Bluetooth printers and reports them to registered
 * PrinterDiscoveryListeners. startPrinterDiscovery first replays already-paired devices and, only
 * when paired-only mode is off, starts a classic scan. Scan results arrive as ACTION_FOUND
 * broadcasts in onReceive. Both paths go through OnBluetoothDeviceDiscovered, which filters by
 * name prefix and builds the info via ExtensionMethods. Receiver registration is tied to the
 * activity lifecycle through onResume, onPause and onDestroy.
 */
package com.garderio.printengine.printerservices;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.common.PrinterData;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrinterServices extends BroadcastReceiver implements IActivityLifetimeEventHandler, IPrinterServices {

    /**
     * Subscribes to six adapter and device actions, but onReceive acts only on ACTION_FOUND.
     */
    private final IntentFilter _receiverIntentFilter;
    private final Context _context;
    private final List<PrinterDiscoveryListener> printerDiscoveryListeners = new ArrayList<>();

    private boolean showPairedPrintersOnly;
    private List<PrinterInformation> bondedDevices;

    public BluetoothPrinterServices(Context context) {
        // Defaults to paired-only mode, so no radio scan happens until a caller turns it off.
        setShowPairedPrintersOnly(true);
        _context = context;
        _receiverIntentFilter = new IntentFilter();
        _receiverIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        _receiverIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        _receiverIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        _receiverIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        _receiverIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        _receiverIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    }

    /**
     * Appends without de-duplication; adding the same listener twice makes it receive each event
     * twice.
     */
    public void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> listeners) {
        printerDiscoveryListeners.addAll(listeners);
    }

    public void registerReceiver() {
        _context.registerReceiver(this, _receiverIntentFilter);
    }

    public void unregisterReceiver() {
        _context.unregisterReceiver(this);
    }

    /**
     * Checks for an adapter before isEnabled, so devices without Bluetooth report false instead of
     * failing.
     */
    public boolean getIsBluetoothEnabled() {
        return (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    public boolean getShowPairedPrintersOnly() {
        return showPairedPrintersOnly;
    }

    public void setShowPairedPrintersOnly(boolean showPairedPrintersOnly) {
        this.showPairedPrintersOnly = showPairedPrintersOnly;
    }

    /**
     * Three outcomes: an empty list when Bluetooth is off, null when neither connect permission is
     * granted, otherwise the matching paired printers.
     */
    public List<PrinterInformation> getBondedDevices() {
        List<PrinterInformation> list = new ArrayList<>();

        if (!getIsBluetoothEnabled()) return list;
        // Accepts BLUETOOTH_CONNECT on Android 12 (S) and later, or the legacy BLUETOOTH
        // permission on any version.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                || ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            for (BluetoothDevice temp : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                // Unnamed devices cannot be prefix-matched, so they are skipped.
                if (temp.getName() == null) continue;
                // The M611 prefix is tested before I5300, so a name matching both is treated as
                // M611.
                if (temp.getName().startsWith(PrinterData.M611PrinterName)) {
                    BluetoothPrinterInformation i = ExtensionMethods.DeviceToInformation(_context, temp, PrinterData.M611PrinterName, true);
                    list.add(i);
                } else if (temp.getName().startsWith(PrinterData.I5300PrinterName)) {
                    BluetoothPrinterInformation i = ExtensionMethods.DeviceToInformation(_context, temp, PrinterData.I5300PrinterName, true);
                    list.add(i);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    public void startPrinterDiscovery() {
        if (!getIsBluetoothEnabled()) return;
        // Listeners hear "started" before the permission check, so they may get a start with no
        // results if permission is missing.
        for (PrinterDiscoveryListener l : printerDiscoveryListeners) {
            l.printerDiscoveryStarted();
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                || ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            // Bonded devices are reported immediately through the same filter used for scan
            // results, so paired printers appear even without a scan.
            for (BluetoothDevice currentDevice : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                OnBluetoothDeviceDiscovered(this, currentDevice);
            }

            // Scans only outside paired-only mode and, on Android 12 (S) or later, only with
            // BLUETOOTH_SCAN granted.
            if (!getShowPairedPrintersOnly()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                // Cancels any running discovery before starting a new one, so repeated calls
                // restart the scan.
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                }
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
        }
    }

    public void stopPrinterDiscovery() {
        // With Bluetooth off there is nothing to cancel, but listeners are still told discovery
        // stopped.
        if (!getIsBluetoothEnabled()) {
            for (PrinterDiscoveryListener l : printerDiscoveryListeners) {
                l.printerDiscoveryStopped();
            }
            return;
        }

        if (!getShowPairedPrintersOnly()) {
            if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            }
        }

        // "Stopped" is sent whether or not a scan was actually cancelled.
        for (PrinterDiscoveryListener l : printerDiscoveryListeners) {
            l.printerDiscoveryStopped();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_FOUND is handled; the other filtered actions arrive here and are ignored.
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            OnBluetoothDeviceDiscovered(this, device);
        }
    }

    /**
     * sender is not used. Each matching device yields one info object, and that same instance goes
     * to every listener.
     */
    public void OnBluetoothDeviceDiscovered(Object sender, BluetoothDevice device) {
        if (device == null) return;
        // Repeats the connect-permission check because this can be reached from a broadcast,
        // independent of startPrinterDiscovery.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                || ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            if (device.getName() != null && device.getName().startsWith(PrinterData.M611PrinterName)) {
                BluetoothPrinterInformation info = ExtensionMethods.DeviceToInformation(_context, device, PrinterData.M611PrinterName, true);
                for (PrinterDiscoveryListener l : printerDiscoveryListeners) {
                    l.printerDiscovered(info);
                }
            } else if (device.getName() != null && device.getName().startsWith(PrinterData.I5300PrinterName)) {
                BluetoothPrinterInformation info = ExtensionMethods.DeviceToInformation(_context, device, PrinterData.I5300PrinterName, true);
                for (PrinterDiscoveryListener l : printerDiscoveryListeners) {
                    l.printerDiscovered(info);
                }
            }
        }
    }


    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws, so the failure is swallowed to
        // allow pause after an earlier unregister.
        try {
            _context.unregisterReceiver(this);
        } catch (Exception exc) {

        }
    }

    @Override
    public void onResume() {
        // Registers unconditionally; the pairing with onPause keeps registration balanced across
        // the activity lifecycle.
        _context.registerReceiver(this, _receiverIntentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            _context.unregisterReceiver(this);
        } catch (Exception exc) {

        }
    }

}
