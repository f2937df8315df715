/*
 * Starts a low-latency BLE scan that only reports devices advertising one service UUID, and stops
 * that scan again. Results go to a BleScanCallback bound to a fresh discovery implementation. The
 * scanner and callback from the latest scan are kept in fields, so stopScan stops exactly that
 * scan.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

public class BleDiscoveryProvider
{
	private final Context context;
	private BleScanCallback bleScanCallback;
	private BluetoothLeScanner bluetoothLeScanner;

	public BleDiscoveryProvider(Context context) {
		this.context = context;
	}

	/**
	 * Each call stops any earlier scan before replacing the callback and scanner.
	 */
	public void ScanForBleDevices() {
		// Both fields are null before the first scan, so the first call skips stopping.
		if (bleScanCallback != null && bluetoothLeScanner != null) {
			stopScan();
		}
		BleDiscoveryService.BleDiscoveryServiceImplementation bledevice = new BleDiscoveryService.BleDiscoveryServiceImplementation(context);

		bleScanCallback = new BleScanCallback(context, bledevice);
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

		List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();

		// The scanner filters out advertisements that lack this service UUID, so only those
		// carrying it reach the callback.
		ScanFilter scanFilter = new ScanFilter.Builder().
				setServiceUuid(ParcelUuid.fromString("0000fd1c-0000-1000-8000-00805f9b34fb")).build();

		scanFilters.add(scanFilter);

		ScanSettings scanSettings = new ScanSettings.Builder().
				setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).
				build();

		// The scan runs until stopScan is called with this same scanner and callback.
		AndroidBleApi.StartScan(context, bluetoothLeScanner, scanFilters, scanSettings, bleScanCallback);
	}

	public void stopScan()
	{
		AndroidBleApi.StopScan(context, bluetoothLeScanner, bleScanCallback);
	}
}
