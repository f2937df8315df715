package com.garderio.api.printerconnection;

/**
 * Outcome of a PrinterDetails.print call.
 */
public enum PrintingStatus {
    PrintingSucceeded,
    PrintingFailed
}
