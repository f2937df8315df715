package com.garderio.printengine.ble.Requests;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Tracks a BLE request and its completion status.
 */
public abstract class BleRequest {

    private final TaskCompletionSource<Boolean> completed = new TaskCompletionSource<>();

    /**
     * Gets a task that indicates whether the request was completed.
     */
    public Task<Boolean> getCompletedTask() {
        return completed.getTask();
    }

    /**
     * Completes the request with the specified result.
     *
     * @param completedSuccessfully true if the request completed without error, otherwise, false.
     */
    public void setWasCompletedSuccessfully(boolean completedSuccessfully) {
        // trySetResult keeps the first outcome; later calls leave the task unchanged but still run
        // the hook with the new value.
        completed.trySetResult(completedSuccessfully);
        // The task is completed first, so the hook already sees isCompleted() as true.
        wasCompletedSuccessfullyChanged(completedSuccessfully);
    }

    /**
     * Property changed event handler.
     *
     * @param value The new value.
     */
    public void wasCompletedSuccessfullyChanged(boolean value) {
    }

    /**
     * Returns the ok status.
     *
     * @return true if the request is complete and completed successfully, otherwise, false.
     */
    public abstract boolean isOk();

    /**
     * Returns a value indicating whether the request is complete.
     *
     * @return true if the request is complete, otherwise, false.
     */
    public boolean isCompleted() {
        // True after any completion, successful or not; isOk decides success.
        return completed.getTask().isComplete();
    }
}
