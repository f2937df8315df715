package com.garderio.printengine.ble;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Running the completed task stores null on success, otherwise the disconnect reason, as its
 * result.
 */
public class BleDisconnectResult implements Callable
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
	public Object call() {
		if (success)
		{
			return null;
		}
		return disconnectReason;
	}
}
