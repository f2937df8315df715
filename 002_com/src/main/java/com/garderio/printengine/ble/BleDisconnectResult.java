package com.garderio.printengine.ble;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Running the completed task stores whether the disconnect succeeded as its result. The reason
 * stays in disconnectReason.
 */
public class BleDisconnectResult implements Callable<Boolean>
{
	boolean success;
	DisconnectReason disconnectReason;

	private final FutureTask<Boolean> completed = new FutureTask<Boolean>(this);

	public BleDisconnectResult(boolean success, DisconnectReason disconnectReason) {
		this.success = success;
		this.disconnectReason = disconnectReason;
	}

	public FutureTask<Boolean> getCompletedTask() {
		return completed;
	}

	@Override
	public Boolean call() {
		return success;
	}
}
