package com.garderio.printengine.ble.Operations;

/**
 * A request to have the printer feed the label.
 */
public class FeedLabelOperation extends BlePrinterOperation {
    /**
     * Carries no data of its own; only the request result goes to the base class.
     */
    public FeedLabelOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
