/*
 * Gives callers a PrinterDiscovery by building a PrinterDiscoveryImpl from the given context and
 * listeners, so their code never names that implementation.
 */
package com.garderio.printengine.printinginterface;

import android.content.Context;

import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;

import java.util.List;

public class PrinterDiscoveryFactory {

    public static PrinterDiscovery getPrinterDiscovery(Context context , List<PrinterDiscoveryListener> listOfDiscoveryListeners){
        return new PrinterDiscoveryImpl(context ,listOfDiscoveryListeners);
    }
}
