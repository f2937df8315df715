package com.garderio.printengine.ble.Operations;

/**
 * A request to set the printer shutdown timeout.
 */
public class SetPrinterShutdownTimeoutOperation extends BlePrinterOperation {
    int timeout;

    /**
     * The timeout is stored as given, with no range check; getTimeout returns it unchanged.
     */
    public SetPrinterShutdownTimeoutOperation(BlePrinterOperationRequestResult requestResult, int timeout) {
        super(requestResult);
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
