/*
 * Holds the per-device state of one BLE connection. This covers the device, its GATT client, the
 * characteristics used to talk to it, the event handler and any pending disconnect request. Only
 * the device is set by the constructor; every other field stays null until its setter or code in
 * this package assigns it. Readers must therefore null-check anything but the device. The fields
 * are package-private and unsynchronized, so package code can read and write them directly.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.monitoringengine.ConnectionContext;

public class BleDeviceConnectionContext extends ConnectionContext {


    /**
     * Set only by the constructor in this class.
     */
    BluetoothDevice bluetoothDevice;
    /**
     * Null until setBluetoothGatt runs; ConnectGatt can return null, so a stored value may still
     * be null.
     */
    BluetoothGatt bluetoothGatt;

    /**
     * Like every characteristic field here, null until assigned, and the getters hand back
     * whatever is stored.
     */
    BluetoothGattCharacteristic sessionCharacteristic;
    BluetoothGattCharacteristic printJobCharacteristic;

    BluetoothGattCharacteristic piclResponseCharacteristic;
    BluetoothGattCharacteristic ippPrintJobCharacteristic;

    BluetoothGattCharacteristic piclRequestCharacteristic;

    BleDeviceEventHandler bleDeviceEventHandler;
    /**
     * Null while no disconnect request has been stored.
     */
    BleDisconnectRequest bleDisconnectRequest;

    /**
     * Only the device is captured; a null device is accepted and stored as given.
     */
    public BleDeviceConnectionContext(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice(){
        return bluetoothDevice;
    }

    public BluetoothGatt getBluetoothGatt(){
        return bluetoothGatt;
    }

    public BleDisconnectRequest getBleDisconnectRequest(){ return bleDisconnectRequest; }

    public BluetoothGattCharacteristic getSessionCharacteristic(){
        return sessionCharacteristic;
    }

    public BluetoothGattCharacteristic getPrintJobCharacteristic(){
        return printJobCharacteristic;
    }

    public BluetoothGattCharacteristic getPiclResponseCharacteristic(){ return piclResponseCharacteristic; }

    public BluetoothGattCharacteristic getIppPrintJobCharacteristic(){ return ippPrintJobCharacteristic; }

    public BleDeviceEventHandler getBleDeviceEventHandler(){
        return bleDeviceEventHandler;
    }

    public void setBleDisconnectRequest(BleDisconnectRequest bleDisconnectRequest) { this.bleDisconnectRequest = bleDisconnectRequest; }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt){
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setPrintJobCharacteristic(BluetoothGattCharacteristic printJobCharacteristic){
        this.printJobCharacteristic = printJobCharacteristic;
    }

    public void setSessionCharacteristic(BluetoothGattCharacteristic sessionCharacteristic){
        this.sessionCharacteristic = sessionCharacteristic;
    }

    public void setPiclRequestCharacteristic(BluetoothGattCharacteristic piclRequestCharacteristic){
        this.piclRequestCharacteristic = piclRequestCharacteristic;
    }

    public void setPiclResponseCharacteristic(BluetoothGattCharacteristic piclResponseCharacteristic){
        this.piclResponseCharacteristic = piclResponseCharacteristic;
    }

    public void setIppPrintJobCharacteristic(BluetoothGattCharacteristic ippPrintJobCharacteristic){
        this.ippPrintJobCharacteristic = ippPrintJobCharacteristic;
    }

    public void setBleDeviceEventHandler(BleDeviceEventHandler bleDeviceEventHandler){
        this.bleDeviceEventHandler = bleDeviceEventHandler;
    }

    public BluetoothGattCharacteristic getPiclRequestCharacteristic() {
        return piclRequestCharacteristic;
    }
}
