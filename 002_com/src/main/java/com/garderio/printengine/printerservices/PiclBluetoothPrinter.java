/*
 * Bluetooth PICL printer that delegates part-info reads and printing to PiclBasePrinter. It keeps
 * its own reference to the printer information for getPrinterInfo. The name accessors hold no
 * state.
 */
package com.garderio.printengine.printerservices;

import android.content.Context;

import java.io.OutputStream;

class PiclBluetoothPrinter extends PiclBasePrinter implements IPrinter {

    /**
     * Set from the constructor to the same object passed to the base class; replacing it later
     * does not change what the base class uses.
     */
    private PrinterInformation printerInformation;

    public PiclBluetoothPrinter(Context context, PrinterInformation printerInfo) {
        super(context, printerInfo);
        setPrinterInfo(printerInfo);
    }

    /**
     * Always returns null, and setName discards its argument.
     */
    public String getName() {
        return null;
    }

    public void setName(String name) {

    }

    public PrinterInformation getPrinterInfo() {
        return printerInformation;
    }

    public void setPrinterInfo(PrinterInformation printerInfo) {
        this.printerInformation = printerInfo;
    }

    @Override
    public BiDiPartInfo GetPartInfo() {
        return GetPartInfoImplementation();
    }

    @Override
    public PrintToPrinterResult PrintToPrinter(OutputStream buffer, boolean jobEndFlag) {
        return super.PrintToPrinterImplementation(buffer, jobEndFlag);
    }
}
