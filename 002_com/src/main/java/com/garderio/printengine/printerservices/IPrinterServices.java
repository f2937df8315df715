package com.garderio.printengine.printerservices;

import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;

import java.util.List;

/**
 * A discovery service for one connection type.
 */
public interface IPrinterServices {
    void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> listeners);
    void startPrinterDiscovery();
    void stopPrinterDiscovery();
}
