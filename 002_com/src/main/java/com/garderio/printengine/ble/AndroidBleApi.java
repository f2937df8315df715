/*
 * Wraps Android Bluetooth LE calls as static methods: device lookup, connection state, GATT
 * connect, service discovery, attribute lookup, MTU request, characteristic and descriptor writes,
 * disconnect, close, and scan start and stop. Every method runs inside one shared static lock, so
 * only one of these platform calls runs at a time across all threads. On API level 31 and above,
 * the methods that need BLUETOOTH_CONNECT or BLUETOOTH_SCAN check that runtime permission first.
 * If it is missing they return null, false or a disconnected state, or they simply do nothing. The
 * lookups by address or UUID make no permission check.
 */
package com.garderio.printengine.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.UUID;

/**
 * Synchronized access to Android Bluetooth API functions
 */
class AndroidBleApi {

    /**
     * Static because every method is static; each method holds this lock for its whole body, so
     * calls made from different threads reach the Bluetooth stack one at a time.
     */
    private static final Object androidBleApiLock = new Object();

    /**
     * The class holds no instance state, so an instance serves no purpose beyond calling the
     * static methods.
     */
    public AndroidBleApi() {}

    /**
     * No permission check here; the adapter resolves the hardware address string to a
     * BluetoothDevice.
     */
    public static BluetoothDevice GetRemoteDevice(@NonNull BluetoothAdapter adapter, String address){
        synchronized (androidBleApiLock){
            return adapter.getRemoteDevice(address);
        }
    }

    /**
     * Returns one of the BluetoothProfile STATE_* values for the device on the given profile.
     */
    public static int getConnectionState(Context context, @NonNull BluetoothManager bluetoothManager, BluetoothDevice connectedDevice, int profile) {
        synchronized (androidBleApiLock){
            // API level 31 is where BLUETOOTH_CONNECT became a runtime permission; older levels
            // call straight through.
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return BluetoothProfile.STATE_DISCONNECTED; // reported as disconnected without the permission
                }
                else {
                    return bluetoothManager.getConnectionState(connectedDevice, profile);
                }
            }
            else{
                return bluetoothManager.getConnectionState(connectedDevice, profile);
            }
        }
    }

    /**
     * Returns null when the permission is missing on 31+, so a caller must null-check before
     * storing or using the gatt; connection results arrive later on the given callback.
     */
    public static BluetoothGatt ConnectGatt(Context context, BluetoothDevice device, BluetoothGattCallback callback){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                else {
                    // A false autoConnect asks for a direct connection attempt rather than a
                    // background one, and TRANSPORT_LE forces LE even on dual-mode devices.
                    return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
                }
            }
            else{
                return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            }
        }
    }

    /**
     * True only means discovery was started; the discovered services are reported through the
     * gatt's callback, and GetService finds nothing useful before that.
     */
    public static boolean DiscoverServices(Context context, BluetoothGatt gatt){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                else {
                    return gatt.discoverServices();
                }
            }
            else{
                return gatt.discoverServices();
            }
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string; a well-formed UUID
     * with no matching service yields null, and the same holds for GetCharacteristic and
     * GetDescriptor below.
     */
    public static BluetoothGattService GetService(BluetoothGatt gatt, String uuidString){
        synchronized (androidBleApiLock){
            return gatt.getService(UUID.fromString(uuidString));
        }
    }

    public static BluetoothGattCharacteristic GetCharacteristic(BluetoothGattService service, String uuidString){
        synchronized (androidBleApiLock){
            return service.getCharacteristic(UUID.fromString(uuidString));
        }
    }

    public static BluetoothGattDescriptor GetDescriptor(BluetoothGattCharacteristic characteristic, String uuidString){
        synchronized (androidBleApiLock){
            return characteristic.getDescriptor(UUID.fromString(uuidString));
        }
    }

    /**
     * True only means the request was queued; the negotiated size arrives through onMtuChanged on
     * the callback passed to ConnectGatt.
     */
    public static boolean RequestMtu(Context context, BluetoothGatt gatt, int mtu){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                else {
                    return gatt.requestMtu(mtu);
                }
            }
            else{
                return gatt.requestMtu(mtu);
            }
        }
    }

    /**
     * Sends whatever value and write type were set on the characteristic beforehand; false covers
     * both a missing permission and a write the stack refused.
     */
    public static boolean WriteCharacteristic(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                else {
                    return gatt.writeCharacteristic(characteristic);
                }
            }
            else{
                return gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Sends the value already stored on the descriptor; the outcome arrives through
     * onDescriptorWrite on the connection callback.
     */
    public static boolean WriteDescriptor(Context context, BluetoothGatt gatt, BluetoothGattDescriptor descriptor){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                else {
                    return gatt.writeDescriptor(descriptor);
                }
            }
            else{
                return gatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * On 31+ without permission nothing happens and nothing is reported, so a caller cannot tell
     * whether the link was actually dropped.
     */
    public static void Disconnect(Context context, BluetoothGatt gatt){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    gatt.disconnect();
                }
            }
            else{
                gatt.disconnect();
            }
        }
    }

    /**
     * Releases the gatt client's resources; like Disconnect it is skipped silently without
     * permission, and a closed gatt cannot be reused.
     */
    public static void Close(Context context, BluetoothGatt gatt){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    gatt.close();
                }
            }
            else{
                gatt.close();
            }
        }
    }

    /**
     * Scanning needs BLUETOOTH_SCAN rather than BLUETOOTH_CONNECT on 31+; without it no scan
     * starts and the callback never fires.
     */
    public static void StartScan(Context context, BluetoothLeScanner bluetoothLeScanner, List<ScanFilter> scanFilters, ScanSettings scanSettings, ScanCallback callback){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    bluetoothLeScanner.startScan(scanFilters, scanSettings, callback);
                }
            }
            else{
                bluetoothLeScanner.startScan(scanFilters, scanSettings, callback);
            }
        }
    }

    /**
     * The scanner identifies the scan to stop by its callback, so this must be the same instance
     * that was passed to StartScan.
     */
    public static void StopScan(Context context, BluetoothLeScanner bluetoothLeScanner, ScanCallback callback){
        synchronized (androidBleApiLock){
            if(Build.VERSION.SDK_INT >= 31){
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    bluetoothLeScanner.stopScan(callback);
                }
            }
            else{
                bluetoothLeScanner.stopScan(callback);
            }
        }
    }

}
