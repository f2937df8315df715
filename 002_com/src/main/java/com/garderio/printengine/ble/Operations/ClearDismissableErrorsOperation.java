package com.garderio.printengine.ble.Operations;

/**
 * A request to clear the dismissable errors on the printer.
 */
public class ClearDismissableErrorsOperation extends BlePrinterOperation {
    /**
     * Carries no data of its own; only the request result goes to the base class.
     */
    public ClearDismissableErrorsOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
