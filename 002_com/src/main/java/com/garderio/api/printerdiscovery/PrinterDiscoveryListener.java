package com.garderio.api.printerdiscovery;

/**
 * Implement this interface to listen to any discovered printers.
 * 
 */
public interface PrinterDiscoveryListener {

	/**
	 * Called when a printer is discovered by the library using the currently
	 * set discovery method.
	 * Avoid data retrieval or printer communication inside this callback.
	 * @param discoveredPrinterInformation discovered printer information
	 */
	void printerDiscovered(DiscoveredPrinterInformation discoveredPrinterInformation);
	
	/**
	 * Called when printer discovery starts; may be used by UI's to show an
	 * indeterminate progress indicator.
	 */
	void printerDiscoveryStarted();
	
	/**
	 * Called when printer discovery stops; may be used by UI's to hide an
	 * indeterminate progress indicator.
	 */
	void printerDiscoveryStopped();

    /**
     * This will be called when the supplied printer is no longer being advertised/can no longer be connected to.
     * @param discoveredPrinterInformation The printer that is no longer available.
     */
    void printerRemoved(DiscoveredPrinterInformation discoveredPrinterInformation);
}
