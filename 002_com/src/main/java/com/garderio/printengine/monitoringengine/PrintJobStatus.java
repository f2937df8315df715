package com.garderio.printengine.monitoringengine;

/**
 * State of one job in the printer's print queue, read from its External Job Status property.
 */
public enum PrintJobStatus {
    Unknown,
    PrintPending,
    Printing,
    PrintComplete,
    PrintError
}
