package com.garderio.printengine.ble.Operations;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * A request to send a print job to the printer.
 */
public class PrintJobOperation extends BlePrinterOperation {
    public enum PrintJobStatus {
        PrintedOk,
        NeedsReprint
    }

    public enum PrintJobErrorDetail {
        None,
        FatalError,
        CutError,
        PrinterBusy,
        MediaIsInvalid,
        SubstrateRemainingOut,
        LowPowerError,
        PrinterDidntRespond,
        CouldNotSendPrintJob,
        PrintJobFailed,
        PrintJobAborted,
        PrintJobTooLarge;
    }

    /**
     * Supplies the job content on demand; fixed at construction and never replaced.
     */
    private final Supplier<ArrayList<Object>> nextPrintJob;

    /**
     * The status on the print job.
     */
    private PrintJobStatus jobStatus;

    /**
     * The number of printed labels.
     */
    private int numberOfLabelsPrinted;

    /**
     * The error details.
     */
    private PrintJobErrorDetail errorDetail;

    /**
     * Creates an instance of the PrintJobOperation class.
     *
     * @param requestResult The request result associated with the operation.
     * @param job           The print job.
     */
    public PrintJobOperation(BlePrinterOperationRequestResult requestResult, Supplier<ArrayList<Object>> job) {
        super(requestResult);
        nextPrintJob = job;
    }

    public Supplier<ArrayList<Object>> getNextPrintJob() {
        return nextPrintJob;
    }

    /**
     * Null until trySetJobStatus stores a value.
     */
    public PrintJobStatus jobStatus() {
        return jobStatus;
    }

    /**
     * Attempts to set the value for the jobStatus.
     *
     * @param value The desired value.
     * @return true if the value was successfully set; otherwise, false.
     */
    public boolean trySetJobStatus(PrintJobStatus value) {
        // Set-once: only the first non-null status sticks, and passing null leaves the field open
        // for a later call.
        if (jobStatus == null) {
            jobStatus = value;
            return true;
        }

        return false;
    }

    public int getNumberOfLabelsPrinted() {
        return numberOfLabelsPrinted;
    }

    /**
     * Attempts to set the value for the numberOfLabelsPrinted.
     *
     * @param value The desired value.
     * @return true if the value was successfully set; otherwise, false.
     */
    public boolean trySetNumberOfLabelsPrinted(int value) {
        // Zero marks the count as unset, so storing 0 keeps it writable; once a nonzero count is
        // stored, later calls return false.
        if (numberOfLabelsPrinted == 0) {
            numberOfLabelsPrinted = value;
            return true;
        }

        return false;
    }

    public PrintJobErrorDetail getErrorDetail() {
        return errorDetail;
    }

    /**
     * Attempts to set the value for the errorDetail.
     *
     * @param value The desired value.
     * @return true if the value was successfully set; otherwise, false.
     */
    public boolean trySetErrorDetails(PrintJobErrorDetail value) {
        // Set-once like the status: the first non-null detail wins and later calls return false.
        if (errorDetail == null) {
            errorDetail = value;
            return true;
        }

        return false;
    }
}
