package com.garderio.printengine.printerservices;

import java.io.OutputStream;

/**
 * A printer that print jobs are sent to, made by PrinterFactory from a PrinterInformation.
 */
public interface IPrinter {
    String getName();
    void setName(String name);

    PrinterInformation getPrinterInfo();
    void setPrinterInfo(PrinterInformation printerInfo);

    BiDiPartInfo GetPartInfo();

    PrintToPrinterResult PrintToPrinter(OutputStream buffer, boolean jobEndFlag);
}
