package com.garderio.api.printerconnection;

/**
 * Overall state of the connected printer, as given by PrinterDetails.getPrinterStatus().
 */
public enum PrinterStatus {
    NoPrinter,
    Disconnected,
    Connecting,
    Connected,
    Warning,
    Error
}
