package com.garderio.printengine.printing;

import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.udf.Region;

import java.io.OutputStream;
import java.util.UUID;

/**
 * A print processor that renders a region's labels and writes the printer's job data to a stream.
 */
public interface IDirectPrintProcessor {
    UUID getProcessorTypeId();

    Boolean getIsPrinting();

    void Print(PrintOptions options, PrinterInformation pi, Region region,
               DroidDrawingContextFactory drawingContextFactory, OutputStream outputStream);
}
