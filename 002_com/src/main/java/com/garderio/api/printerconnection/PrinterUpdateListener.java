package com.garderio.api.printerconnection;

import java.util.List;

/**
 * Implement this interface to hear which printer properties changed on a connected printer.
 */
public interface PrinterUpdateListener {

    /**
     * Called with the properties whose values changed since the last update.
     * @param changedProperties the changed properties
     */
    void PrinterUpdate(List<PrinterProperties> changedProperties);
}
