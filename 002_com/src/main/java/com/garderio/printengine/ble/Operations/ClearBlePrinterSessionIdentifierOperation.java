package com.garderio.printengine.ble.Operations;

/**
 * A request to clear the BLE printer session identifier.
 */
public class ClearBlePrinterSessionIdentifierOperation extends BlePrinterOperation {
    /**
     * Carries no data of its own; only the request result goes to the base class.
     */
    public ClearBlePrinterSessionIdentifierOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
