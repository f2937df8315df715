/*
 * Represents the outcome of asking to queue a BLE printer operation. Only an Accepted request gets
 * a TaskCompletionSource, which callers can use to signal or await completion.
 */
package com.garderio.printengine.ble.Operations;

import com.google.android.gms.tasks.TaskCompletionSource;

public class BlePrinterOperation
{
    BlePrinterOperationRequestResult requestResult;

    TaskCompletionSource<Boolean> completed;

    public BlePrinterOperation(BlePrinterOperationRequestResult requestResult)
    {
        this.requestResult = requestResult;

        // Any result other than Accepted leaves completed null, so isCompleted returns null for
        // it; check wasAccepted before using it.
        if (this.requestResult == BlePrinterOperationRequestResult.Accepted)
        {
            this.completed = new TaskCompletionSource<>();
        }
    }

    public BlePrinterOperationRequestResult getRequestResult(){
                return requestResult;}

    public TaskCompletionSource<Boolean> isCompleted()
    {
        return this.completed;
    }

    public Boolean wasAccepted()
    {
        return getRequestResult() == BlePrinterOperationRequestResult.Accepted;
    }
}
