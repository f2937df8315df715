/*
 * Shared logic for PICL-based printers. It connects lazily to the process-wide PICLService using
 * the printer's connection context, then either reads substrate properties into a BiDiPartInfo or
 * sends a print buffer. Both paths skip connecting when the service already reports a connection
 * for this context. Connection failures become a null part info or a failed PrintToPrinterResult
 * rather than exceptions.
 */
package com.garderio.printengine.printerservices;

import android.content.Context;
import android.util.Log;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public abstract class PiclBasePrinter {

    private final PICLService _piclService;
    private final PrinterInformation _printerInformation;
    private Context context;

    public PiclBasePrinter(Context context, PrinterInformation printerInformation) {
        this.context = context;
        // Taken from PrinterConnectionHelper rather than created, so all printers share one
        // service instance and its connection state.
        _piclService = PrinterConnectionHelper.PICLServiceInstance();
        _printerInformation = printerInformation;
    }

    /**
     * Returns null when connecting fails or throws. It returns an empty BiDiPartInfo, with all
     * fields null, when the printer flags the substrate as invalid. Otherwise PartName and YNumber
     * come from the latest properties.
     */
    public BiDiPartInfo GetPartInfoImplementation() {
        if (!_piclService.isAlreadyConnected(_printerInformation.getPiclConnectionContext())) {
            boolean piclConnected;
            try {
                // Passes the printer's own PICL-enabled flag, whereas the print path passes true.
                piclConnected = _piclService.StartPICLService(context, _printerInformation.getDriverName(), _printerInformation.isPiclEnabled(), _printerInformation.getPiclConnectionContext(), true, false);
            } catch (Exception e) {
                Log.i(this.getClass().getName(), "PICL service could not connect");
                return null;
            }
            if (!piclConnected) {
                Log.i(this.getClass().getName(), "PICL service could not connect");
                return null;
            }
        }
        boolean substrateIsInvalid = false;
        PropertyGetResponse[] temp = _piclService.GetLatestBidiProperties();
        BiDiPartInfo toReturn = new BiDiPartInfo();

        // Each property is checked against all three keys; if a key appears more than once, the
        // last match wins.
        for (PropertyGetResponse item : temp) {
            if (item.EqualTo(PICLProperties.SubstrateIsInvalid)) {
                // parseBoolean is true only for "true", ignoring case; any other value, including
                // null, counts as valid.
                substrateIsInvalid = Boolean.parseBoolean(item.getValue());
            }
            if (item.EqualTo(PICLProperties.SubstratePartNumber)) {
                toReturn.PartName = item.getValue();
            }
            if (item.EqualTo(PICLProperties.SubstrateYNumber)) {
                toReturn.YNumber = item.getValue();
            }
        }

        // The empty object lets callers tell "invalid substrate" from "not connected" (null).
        if (substrateIsInvalid) {
            return new BiDiPartInfo();
        }

        return toReturn;
    }

    /**
     * Never throws for connection or send errors. Any exception yields ReturnCode false with that
     * exception. Otherwise ReturnCode is the send result with a null exception.
     */
    public PrintToPrinterResult PrintToPrinterImplementation(OutputStream buffer, boolean jobEndFlag) {
        boolean returnCode = false;
        Exception exception = null;
        try {
            if (!_piclService.isAlreadyConnected(_printerInformation.getPiclConnectionContext())) {
                Log.i(this.getClass().getName(), "PICL service not connected to printer before sending print job. Connecting now");
                boolean piclConnected;
                try {
                    piclConnected = _piclService.StartPICLService(context,_printerInformation.getDriverName(), true, _printerInformation.getPiclConnectionContext(), true, false);
                } catch (Exception exc) {
                    Log.i(this.getClass().getName(), "PICL service could not connect");
                    return new PrintToPrinterResult(returnCode, exc);
                }
                if (!piclConnected) {
                    Log.i(this.getClass().getName(), "PICL service could not connect");
                    return new PrintToPrinterResult(returnCode, new Exception("PICL service could not connect"));
                }
            }
            // The buffer must actually be a ByteArrayOutputStream; any other stream throws
            // ClassCastException, which is caught and returned as a failure.
            byte[] bytes = ((ByteArrayOutputStream) buffer).toByteArray();
            // jobEndFlag is passed through to the service unchanged.
            returnCode = _piclService.SendPrintData(bytes, jobEndFlag);
            Log.i(this.getClass().getName(), "Print data sent. Return: " + returnCode);
        } catch (Exception e) {
            exception = e;
            Log.e(this.getClass().getName(), "PrintToPrinterImplementation error", e);
        }

        if (exception != null) {
            return new PrintToPrinterResult(false, exception);
        } else {
            return new PrintToPrinterResult(returnCode, null);
        }
    }

}
