package com.garderio.printengine.ble.Operations;

/**
 * The answer to a request to run a printer operation.
 */
public enum BlePrinterOperationRequestResult {
    Accepted,
    Busy,
    NotReady,
    WrongPrinter
}
