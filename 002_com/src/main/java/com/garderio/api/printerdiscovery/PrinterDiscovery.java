package com.garderio.api.printerdiscovery;

import android.content.Context;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterUpdateListener;

import java.util.List;

/**
 * The interface used by the GUI to initiate Printer Discovery from various
 * potential connection types (Bluetooth, WiFi, BLE)
 * 
 */
public interface PrinterDiscovery {

    /**
     * Initiates Bluetooth printer discovery
     *
     * @param pairedOnly whether only paired printers should be discovered
     */
    void startBluetoothPrinterDiscovery(boolean pairedOnly);

    /**
     * Initiates WiFi printer discovery
     */
    void startWifiPrinterDiscovery();

    /**
     * Initiates BLE printer discovery
     */
    void startBlePrinterDiscovery();

    /**
     * Stops discovery of a printer if it is in the process of doing so. Useful
     * after performing discovery in order to conserve battery without forcing
     * the user to go into the hardware settings.
     *
     */
    public void stopPrinterDiscovery();

    /**
     * Returns information about the last connected printer (or bonded
     * printer), if any information has been stored.
     *
     * @return discovered printer information instance, null if none found
     */
    DiscoveredPrinterInformation getLastConnectedPrinter();

    /**
     * Initiate an active connection, if supported by the implementor to the
     * given DiscoveredPrinterInformation, returns null if no connection to the
     * printer could be made.
     *
     * @param context the current activity context of the client
     * @param discoveredPrinterInformation information about the printer we want
     * to connect to
     * @param callbacks callbacks that will be fired when connecting to the
     * printer
     * @return PrinterDetails for the printer we connected to, null if not
     * connected
     */

    PrinterDetails connectToDiscoveredPrinter(Context context,
            DiscoveredPrinterInformation discoveredPrinterInformation,
            List<PrinterUpdateListener> callbacks);
	
	/**
	 * Forget the printer we last used
	 */
	void forgetLastConnectedPrinter();

    /**
     * Determine if the last Bluetooth type printer discovered is assigned the
     * right ownership attribute to perform actions such as set network
     * parameters, and reset menu
     *
     * @return False if the printer CANNOT be manipulated. True if the printer
     * CAN be manipulated Null if there is not enough information on the printer
     * (it was discovered using its friendly name)
     */
    Boolean getHaveOwnership();
    
    /**
     * Named after the Android Activity lifecycle callbacks; the host forwards its own onResume,
     * onPause and onDestroy to these.
     */
    void onResume();
    void onPause();
    void onDestroy();
}
