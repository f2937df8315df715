package com.garderio.printengine.ble.Operations;

/**
 * A request to have the printer cut the label.
 */
public class CutLabelOperation extends BlePrinterOperation {
    /**
     * Carries no data of its own; only the request result goes to the base class.
     */
    public CutLabelOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
