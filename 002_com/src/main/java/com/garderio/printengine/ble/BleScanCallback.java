/*
 * Receives Android BLE scan results, keeps those whose advertised name contains one of the known
 * printer names, and hands them to the discovery service. Single and batch callbacks both go
 * through HandleScanResults. That method tags each match with a printer name and group flags, then
 * calls bleImpl.HandleDiscoveredBleDevices with the lists built so far.
 */
package com.garderio.printengine.ble;

import android.Manifest;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.printerservices.ExtensionMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BleScanCallback extends ScanCallback {
    private final Context context;
    private final BleDiscoveryService.BleDiscoveryServiceImplementation bleImpl;

    public BleScanCallback(Context context, BleDiscoveryService.BleDiscoveryServiceImplementation bleImpl) {
        this.context = context;
        this.bleImpl = bleImpl;
    }

    /**
     * The two lists accumulate over the whole batch and are passed on after each matching result,
     * so a batch with three printers produces three calls, with discovery lists of one, two and
     * three entries.
     */
    public void HandleScanResults(List<ScanResult> results) {
        List<BleDevice> bleDevices = new ArrayList<>();
        List printerDiscoveryInformationList = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            ScanResult result = results.get(i);
            if (result != null) {
                // A result without a scan record throws here, and results with no advertised name
                // are skipped.
                String deviceName = Objects.requireNonNull(result.getScanRecord()).getDeviceName();
                if (deviceName != null && !deviceName.isEmpty()) {
                    String PrinterName = null;
                    boolean isGroupOne = false, isGroupTwo = false, isGroupThree = false;
                    boolean foundPrinter = false;
                    // The checks run in this order and the first contained name wins, so a name
                    // containing two of the constants is classed by the earlier one. An M211 match
                    // sets no group flag.
                    if (deviceName.contains(PrinterData.M511PrinterName)) {
                        PrinterName = PrinterData.M511PrinterName;
                        foundPrinter = true;
                        isGroupThree = true;
                    } else if (deviceName.contains(PrinterData.M611PrinterName)) {
                        PrinterName = PrinterData.M611PrinterName;
                        foundPrinter = true;
                        isGroupOne = true;
                    } else if (deviceName.contains(PrinterData.M211PrinterName)) {
                        PrinterName = PrinterData.M211PrinterName;
                        foundPrinter = true;
                    } else if (deviceName.contains(PrinterData.M610PrinterName)) {
                        PrinterName = PrinterData.M610PrinterName;
                        foundPrinter = true;
                        isGroupTwo = true;
                    } else if (deviceName.contains(PrinterData.M710PrinterName)) {
                        PrinterName = PrinterData.M710PrinterName;
                        foundPrinter = true;
                        isGroupTwo = true;
                    } else if (deviceName.contains(PrinterData.S3700PrinterName)) {
                        PrinterName = PrinterData.S3700PrinterName;
                        foundPrinter = true;
                        isGroupOne = true;
                    } else if (deviceName.contains(PrinterData.I7500PrinterName)) {
                        PrinterName = PrinterData.I7500PrinterName;
                        foundPrinter = true;
                        isGroupOne = true;
                    }

                    if (foundPrinter) {
                        result.getScanRecord().getBytes();
                        printerDiscoveryInformationList.add(ExtensionMethods.BleDeviceToInformation(context, result.getDevice(), PrinterName, isGroupOne, isGroupTwo, isGroupThree));
                        // From Android 12, reading the device name needs BLUETOOTH_CONNECT.
                        // Without it the device is left out of bleDevices, while its discovery
                        // info has already been added.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ActivityCompat.checkSelfPermission(context,
                                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                bleDevices.add(new BleDevice(result.getDevice(), result.getDevice().getName()));
                            }
                        } else {
                            bleDevices.add(new BleDevice(result.getDevice(), result.getDevice().getName()));
                        }

                        if (printerDiscoveryInformationList.isEmpty()) return;

                        this.bleImpl.HandleDiscoveredBleDevices(bleDevices, printerDiscoveryInformationList);
                    }
                }
            }
        }
    }

    /**
     * Wraps the single result in a list so that both callback kinds share one path.
     */
    public void onScanResult(int callbackType, ScanResult result) {
        List<ScanResult> results = new ArrayList<>();
        results.add(result);
        HandleScanResults(results);
    }

    public void onBatchScanResults(List<ScanResult> results) {
        if (results == null)
            return;

        HandleScanResults(results);
    }

    /**
     * Only logs a debug line; bleImpl is not told that the scan failed, and the error code is not
     * recorded.
     */
    public void onScanFailed(int errorCode) {
        Log.d(this.getClass().getName(), "Scan Failed...");
    }
}
