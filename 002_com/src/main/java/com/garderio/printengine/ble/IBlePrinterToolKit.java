package com.garderio.printengine.ble;

import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.printing.PrintOptions;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * The operations a BLE printer offers beyond IPrinter: printing generated job data and the printer
 * actions, each run on the printer's BLE connection.
 */
public interface IBlePrinterToolKit {
    PrintJobOperation print(ByteArrayOutputStream pdf);

    PrintJobOperation printMultiple(ByteArrayOutputStream pdfs, PrintOptions printOptions);

    PrintJobOperation printFullPicl(ByteArrayOutputStream piclAsBytes, PrintOptions printOptions);

    CutLabelOperation cutLabel();

    FeedLabelOperation feedLabel();

    ClearDismissableErrorsOperation getClearDismissableError();

    SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(int minutesBeforeShutdown);

    /**
     * A stream whose bytes go to the printer's IPP characteristic, for print jobs sent over IPP.
     */
    OutputStream getIppStream();
}
