/*
 * Turns Android GATT callbacks into results on the request object that is current, and passes
 * incoming notification data to a packet consumer. A request only gets a result if setBleRequest
 * installed it before its callback arrives. Each callback checks that the current request is of
 * the matching kind, then records status, state or MTU on it and marks it complete. All callbacks
 * and setBleRequest share one lock, so swapping the request cannot interleave with a callback
 * filling in the previous one. The disconnect request is kept for the handler's whole lifetime and
 * is updated on every disconnection, whatever request is current.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.garderio.printengine.ble.Requests.BleConnectRequest;
import com.garderio.printengine.ble.Requests.BleDescriptorWriteRequest;
import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.ble.Requests.BleMtuRequest;
import com.garderio.printengine.ble.Requests.BleRequest;
import com.garderio.printengine.ble.Requests.BleWriteRequest;
import com.garderio.printengine.ble.Requests.DiscoverBleServicesRequest;

import java.util.function.Consumer;

public class BleDeviceEventHandler  extends BluetoothGattCallback
{
	private final BleDisconnectRequest bleDisconnectRequest;
	/**
	 * The one request a callback may complete; callbacks of other kinds leave it untouched, and
	 * while it is null no callback updates it.
	 */
	private BleRequest currentRequest;
	private final Object callBackLock = new Object();

	/**
	 * Receives the raw value of every changed characteristic; when null, incoming notifications
	 * are dropped.
	 */
	private final Consumer<byte[]> handleIncomingPiclPacketData;

	public BleDeviceEventHandler(BleDisconnectRequest bleDisconnectRequest, Consumer<byte[]> handleIncomingPiclPacketData)
	{
		this.bleDisconnectRequest = bleDisconnectRequest;
		this.handleIncomingPiclPacketData = handleIncomingPiclPacketData;
	}
	public void setBleRequest(BleRequest bleRequest)
	{
		synchronized (callBackLock)
		{
			currentRequest = bleRequest;
		}
	}

	public Consumer<byte[]> getHandleIncomingPiclPacketData() {
		return handleIncomingPiclPacketData;
	}

	/**
	 * A connect request succeeds only when the new state is connected and the status is
	 * GATT_SUCCESS, and a disconnection always fails a pending connect request. Other states, such
	 * as connecting, change nothing.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		synchronized (callBackLock)
		{
			super.onConnectionStateChange(gatt, status, newState);
			switch (newState) {
				case BluetoothProfile.STATE_CONNECTED -> {
					if (currentRequest instanceof BleConnectRequest bleConnectRequest) {
						bleConnectRequest.setGattStatus(status);
						bleConnectRequest.setState(newState);
						currentRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
					}
				}
				case BluetoothProfile.STATE_DISCONNECTED -> {
					if (currentRequest instanceof BleConnectRequest bleConnectRequest) {
						bleConnectRequest.setGattStatus(status);
						bleConnectRequest.setState(newState);
						currentRequest.setWasCompletedSuccessfully(false);
					}

					// Runs on every disconnection, even one no request asked for, so the shared
					// disconnect request reflects the latest link loss; it counts as successful
					// only when the status is GATT_SUCCESS.
					bleDisconnectRequest.setGattStatus(status);
					bleDisconnectRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
				}
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		synchronized (callBackLock)
		{
			super.onServicesDiscovered(gatt, status);
			if (currentRequest instanceof DiscoverBleServicesRequest discoverBleServicesRequest) {
				discoverBleServicesRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
			}
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		synchronized (callBackLock)
		{
			super.onCharacteristicWrite(gatt, characteristic, status);
			if (currentRequest instanceof BleWriteRequest bleWriteRequest) {
				bleWriteRequest.setGattStatus(status);
				bleWriteRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
			}
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		synchronized (callBackLock)
		{
			super.onCharacteristicChanged(gatt, characteristic);
			// The value is read when the callback arrives, and the consumer runs inside the lock,
			// so a slow consumer delays every other callback.
			byte[] data = characteristic.getValue();

			if (handleIncomingPiclPacketData != null) {
				handleIncomingPiclPacketData.accept(data);
			}
		}
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		synchronized (callBackLock)
		{
			super.onMtuChanged(gatt, mtu, status);
			// The reported MTU is stored even when the status is a failure, so the stored value
			// means something only when the request is marked successful.
			if (currentRequest instanceof BleMtuRequest bleMtuRequest) {
				bleMtuRequest.setMtu(mtu);
				bleMtuRequest.setGattStatus(status);
				bleMtuRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
			}
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		synchronized (callBackLock)
		{
			super.onDescriptorWrite(gatt, descriptor, status);
			// Unlike characteristic writes, descriptor writes record only the success flag, not
			// the raw status.
			if (currentRequest instanceof BleDescriptorWriteRequest bleDescriptorWriteRequest) {
				bleDescriptorWriteRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
			}
		}
	}
}
