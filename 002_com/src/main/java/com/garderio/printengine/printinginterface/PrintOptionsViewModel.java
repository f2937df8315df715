/*
 * Builds the print settings for one label and sends that label to a printer. Each constructor
 * fills a Region with the label's size and colours, taken either from a template's first design
 * region or from a bitmap and the printer details. It then copies the caller's collate, cut,
 * copy-count, trailer and RFID choices into a PrintOptions object that the class owns. The setters
 * keep the local copies of the count, labels-to-print and range in step with that object.
 * SendToPrinter clones the object, checks the cut choice against the attached accessory, renders
 * through Type1DirectPrintProcessor into a byte buffer and hands the bytes to the printer made by
 * PrinterFactory, returning a PrintingStatus.
 */
package com.garderio.printengine.printinginterface;

import android.content.Context;

import com.garderio.api.printerconnection.CutOption;
import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.templates.Template;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.ColorType;
import com.garderio.printengine.ble.IBlePrinterToolKit;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.monitoringengine.PrintJobStatus;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printerservices.PrintToPrinterResult;
import com.garderio.printengine.printerservices.PrinterFactory;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.printing.PrintRange;
import com.garderio.printengine.printing.Type1DirectPrintProcessor;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.templateinterface.TemplateImpl;
import com.garderio.printengine.udf.Region;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds the state for one print request. The constructor chosen fixes whether a template design or
 * a bitmap is printed, because _bitmap stays null after the template constructor.
 */
class PrintOptionsViewModel {

    /**
     * Final and built in every constructor. Its size, colours and LabelPartInfo are what the
     * processor lays the label out on.
     */
    private final Region labelRegion;
    /**
     * Owned here and never replaced. setPrintOptions copies values into it instead of swapping the
     * object, so SendToPrinter always clones this same instance.
     */
    private final PrintOptions _printOptions;
    private int _numberOfCopies;
    private LabelsToPrint _labelsToPrint;
    private PrintRange _printRange;
    private List<String> _cuttingOptionsItems;
    private LabelPartInfo labelPartInfo;
    private String _printerIpAddress;
    private String _printerName;
    private final PrinterInformation printerInformation;

    /**
     * Null when the object is built from a template. SendToPrinter uses the bitmap overload of
     * Print only when this is set.
     */
    private BitmapImage _bitmap;


    /**
     * Takes size and supply from the template's first design region. A template that is not a
     * TemplateImpl fails the cast with ClassCastException, and an empty region list makes the
     * lookup throw.
     */
    public PrintOptionsViewModel(final Template template, PrintingOptions printingOptions , PrinterInformation printerInformation ,  Boolean dontPrintTrailer ) {
        _printOptions = new PrintOptions();
        _numberOfCopies = 1;
        labelRegion = (((TemplateImpl) template).getDesign()).getRegions().get(0);
        labelPartInfo = ((TemplateImpl) template).getDesign().getRegions().firstElement().getLabelPartInfo();

        this.printerInformation = printerInformation;
        _printOptions.setDontPrintTrailer(dontPrintTrailer);
        _printOptions.setCollate( printingOptions.getIsCollated());
        _printOptions.setPostPrintCutAfterRow(printingOptions.getCutAfterRowValue());
        // A null cut option throws NullPointerException from the switch, so every PrintingOptions
        // passed in must carry one.
        setCutOptionFromUser(printingOptions.getCutOption());
        setNumberOfCopies(printingOptions.getNumberOfCopies());
        _printOptions.setRfidOperations(printingOptions.getRfidOperations());
    }

    /**
     * Label colours come from the supply and ribbon. Size comes from the first zone marked
     * Printable in the chosen label, or from the supply when no label is chosen or none of its
     * zones is printable.
     */
    public PrintOptionsViewModel(BitmapImage b,PrinterDetailsImpl printerDetails , PrintingOptions printingOptions ,PrinterInformation printerInformation , Boolean dontPrintTrailer ) {
        this._printOptions = new PrintOptions();
        this._numberOfCopies = 1;
        this._bitmap = b;
        this.labelRegion = new Region();
        this.labelRegion.setBackColor(printerDetails.getSupplyColor());
        this.labelRegion.setForeColor(printerDetails.getRibbonColor());
        this.printerInformation = printerInformation;


        // The search stops at the first printable zone, so later printable zones never affect the
        // size.
        LabelZoneInfo firstZone = null;
        if (printerDetails.getLabel() != null) {
            for (LabelZoneInfo zone : printerDetails.getLabel().getZones()) {
                if (zone.getZoneType() == ZoneType.Printable) {
                    firstZone = zone;
                    break;
                }
            }
        }
        // _bitmap must already be set here, because setBitmapLabelRegion divides by its pixel
        // height for supplies that are not pre-sized.
        setBitmapLabelRegion(printerDetails, firstZone);
        _printOptions.setDontPrintTrailer(dontPrintTrailer);
        _printOptions.setCollate( printingOptions.getIsCollated());
        _printOptions.setPostPrintCutAfterRow(printingOptions.getCutAfterRowValue());
        setCutOptionFromUser(printingOptions.getCutOption());
        setNumberOfCopies(printingOptions.getNumberOfCopies());
        _printOptions.setRfidOperations(printingOptions.getRfidOperations());
    }

    /**
     * Works like the bitmap constructor, but the passed width and height overwrite whatever
     * setBitmapLabelRegion derived. The bitmap is still needed for that first step.
     */
    public PrintOptionsViewModel(BitmapImage b,  Double passedWidth, Double passedHeight, PrinterDetailsImpl printerDetails, PrintingOptions printingOptions , PrinterInformation printerInformation , Boolean dontPrintTrailer  ) {
        this._printOptions = new PrintOptions();
        this._numberOfCopies = 1;
        this._bitmap = b;
        this.labelRegion = new Region();
        this.labelRegion.setBackColor(printerDetails.getSupplyColor());
        this.labelRegion.setForeColor(printerDetails.getRibbonColor());
        this.printerInformation = printerInformation;


        LabelZoneInfo firstZone = null;
        if (printerDetails.getLabel() != null) {
            for (LabelZoneInfo zone : printerDetails.getLabel().getZones()) {
                if (zone.getZoneType() == ZoneType.Printable) {
                    firstZone = zone;
                    break;
                }
            }
        }
        setBitmapLabelRegion(printerDetails, firstZone);

        labelRegion.setWidth(passedWidth);
        labelRegion.setHeight(passedHeight);
        labelRegion.setLabelPartInfo(labelPartInfo);
        _printOptions.setDontPrintTrailer(dontPrintTrailer);
        _printOptions.setCollate( printingOptions.getIsCollated());
        _printOptions.setPostPrintCutAfterRow(printingOptions.getCutAfterRowValue());
        setCutOptionFromUser(printingOptions.getCutOption());
        setNumberOfCopies(printingOptions.getNumberOfCopies());
        _printOptions.setRfidOperations(printingOptions.getRfidOperations());
    }

    /**
     * Zone sizes are divided by 10000.0 before use, while supply sizes are used as given. For a
     * supply that is not pre-sized, the height comes from the width and the bitmap's pixel ratio.
     * For example, a zone width of 250000 gives a width of 25.0, and a 400 by 200 pixel bitmap
     * then gives a height of 25.0 × 400 / 200 = 50.0.
     */
    private void setBitmapLabelRegion(PrinterDetailsImpl printerDetails , LabelZoneInfo firstZone) {
        if (firstZone != null) {
            labelPartInfo = printerDetails.getLabel();
            if(!printerDetails.getIsSupplyPreSized()){
                labelRegion.setWidth( firstZone.getWidth() / 10000.0);
                labelRegion.setHeight( (firstZone.getWidth() / 10000.0) * (_bitmap.PixelWidth() ) / _bitmap.PixelHeight());
            }else {
                labelRegion.setWidth(firstZone.getWidth() / 10000.0);
                labelRegion.setHeight(firstZone.getHeight() / 10000.0);
            }
        }else {
            //If no label is selected we just set to (flowing label)
            labelPartInfo = new LabelPartInfo();
            if(!printerDetails.getIsSupplyPreSized()){
                //we make the height flow with the bitmap
                labelRegion.setWidth(printerDetails.getSupplyWidth());
                labelRegion.setHeight(printerDetails.getSupplyWidth() * (_bitmap.PixelWidth() ) / _bitmap.PixelHeight());
            }else {
                //pre-sized supplies use the supply's own height
                labelRegion.setWidth(printerDetails.getSupplyWidth());
                labelRegion.setHeight(printerDetails.getSupplyHeight());
            }
        }
        // A missing or empty supply name falls back to a fixed part name for the two listed
        // printer models. Any other model keeps whatever name the LabelPartInfo already had.
        if(printerDetails.getSupplyName() == null || printerDetails.getSupplyName().equals("")) {
            if (printerDetails.getPrinterModel().equals(PrinterData.M211PrinterName)) {
                labelPartInfo.setName("M21-750-499");
            } else if (printerDetails.getPrinterModel().equals(PrinterData.M511PrinterName)) {
                labelPartInfo.setName("M5C-1500-595-WT-BK");
            }
        }else {
            labelPartInfo.setName(printerDetails.getSupplyName());
        }
        labelRegion.setLabelPartInfo(labelPartInfo);
    }

    public LabelPartInfo getLabelPartInfo() {
        return labelPartInfo;
    }

    public EndOfJobCutOption getCutOption() {
        return getPrintOptions().getEndOfJobCutOption();
    }

    public void setCutOption(EndOfJobCutOption value) {
        getPrintOptions().setEndOfJobCutOption(value);
    }

    /**
     * Maps the public cut choice to the engine's end-of-job option. CutAfterRow becomes
     * CutAfterIndex, UsePrinterSettings becomes EndOfLabel plus the usePrinterSettings flag, and
     * any value not listed becomes EndOfJob. This method only ever sets the flag, so choosing
     * another option afterwards leaves it on.
     */
    public void setCutOptionFromUser(final CutOption value) {
        EndOfJobCutOption newValue;
        switch (value) {
            case EndOfLabel:
                newValue = EndOfJobCutOption.EndOfLabel;
                break;
            case Never:
                newValue = EndOfJobCutOption.Never;
                break;
            case CutAfterRow:
                newValue = EndOfJobCutOption.CutAfterIndex;
                break;
            case UsePrinterSettings:
                newValue = EndOfJobCutOption.EndOfLabel;
                _printOptions.setUsePrinterSettings( true);
                break;
            default:
                newValue = EndOfJobCutOption.EndOfJob;
                break;
        }
        getPrintOptions().setEndOfJobCutOption(newValue);
    }

    public Region getLabelRegion() {
        return labelRegion;
    }

    public int getNumberOfCopies() {
        return _numberOfCopies;
    }

    /**
     * No range check is made: any value, including zero or a negative number, goes straight into
     * the label copies of the print options.
     */
    public void setNumberOfCopies(int value) {
        _numberOfCopies = value;
        getPrintOptions().setLabelCopies(value);
    }

    public PrintOptions getPrintOptions() {
        return _printOptions;
    }

    /**
     * Copies fields into the owned options instead of replacing them, so only the cut option, copy
     * count, labels-to-print and first print range are taken from value. An empty range list
     * leaves the current range in place.
     */
    public void setPrintOptions(PrintOptions value) {
        this.setCutOption(value.getEndOfJobCutOption());
        this.setNumberOfCopies(value.getLabelCopies());
        this.setLabelsToPrint(value.getLabelsToPrint());

        if (value.getPrintRanges().size() > 0) {
            PrintRange range = value.getPrintRanges().get(0);
            this.setPrintRange(range);
        }
    }

    public LabelsToPrint getLabelsToPrint() {
        return _labelsToPrint;
    }

    /**
     * Keeps the local choice and the one in the print options in step, as setNumberOfCopies does.
     */
    public void setLabelsToPrint( LabelsToPrint value) {
        _labelsToPrint = value;
        getPrintOptions().setLabelsToPrint(value);
    }

    public PrintRange getPrintRange() {
        return _printRange;
    }

    /**
     * The range becomes the only range in the print options.
     */
    public void setPrintRange(PrintRange value) {
        _printRange = value;
        getPrintOptions().getPrintRanges().clear();
        getPrintOptions().getPrintRanges().add(value);
    }

    public List<String> getCuttingOptionsItems() {
        return _cuttingOptionsItems;
    }

    public String getPrinterIpAddress() {
        return _printerIpAddress;
    }

    public void setPrinterIpAddress(String printerIpAddress) {
        _printerIpAddress = printerIpAddress;
    }

    public String getPrinterName() {
        return _printerName;
    }

    public void setPrinterName(String printerName) {
        _printerName = printerName;
    }

    /**
     * Returns PrintingSucceeded unless a step throws or the printer reports a failed result. Every
     * exception is caught here and turned into PrintingFailed, so callers never see the exception
     * itself. cutAfterPrint matters only for printers reached through IPrinter.PrintToPrinter.
     */
    public PrintingStatus SendToPrinter(Context context , final boolean cutAfterPrint) {
	    // Works on a clone so that the orientation swap and the per-job settings below leave the
	    // stored options unchanged between calls.
	    PrintOptions printOptions = getPrintOptions().clone();
        //If the label is Landscape we switch the horizontal and vertical print adjustments
        //so that the label will print correctly.
        if(getLabelPartInfo().getOutputOrientation() == LabelOutputOrientation.Landscape){
            printOptions.setPrintAdjustmentHorizontal(getPrintOptions().getPrintAdjustmentVertical());
            printOptions.setPrintAdjustmentVertical( getPrintOptions().getPrintAdjustmentHorizontal());
        }

        PrintJobStatus printJobStatus = PrintJobStatus.PrintPending;
        DateTimeUtilities.UpdateDateTimeEntities(labelRegion.getOwnerDesign(), labelRegion, true);
        PrintToPrinterResult printToPrinterResult = null;
        try {
            PrinterInformation selectedPrinter = printerInformation;
            IPrinter p;

            final Callable<PrintJobOperation> operation;

            printOptions.setLabelPartInfo(getLabelPartInfo());
            printOptions.setCopiesToPrint(CopiesToPrint.UserLabelCopies);
            printOptions.setEndOfJobCutOption(getCutOption());
	        printOptions.setCollate(_printOptions.getCollate());

            // When Ranges is chosen, each range is given the current copy count from the owned
            // options.
            if (printOptions.getLabelsToPrint() == LabelsToPrint.Ranges) {
                for (PrintRange range : printOptions.getPrintRanges()) {
                    range.setLabelCopies(getPrintOptions().getLabelCopies());
                }
            }

            // If an accessory is attached, an AutoCutter keeps the user's usePrinterSettings
            // choice and any other accessory forces it on. If there is none or the type is null,
            // UsePrinterSettings is refused, and CutAfterRow is refused unless the printer is
            // PICL-enabled; both refusals end as PrintingFailed.
            if (PrinterConnectionHelper.PICLServiceInstance().getPostPrintAccessoryType() != PostPrintAccessoryType.None && PrinterConnectionHelper.PICLServiceInstance().getPostPrintAccessoryType() != null ) {
                printOptions.setUsePrinterSettings(PrinterConnectionHelper.PICLServiceInstance().getPostPrintAccessoryType() == PostPrintAccessoryType.AutoCutter ? _printOptions.getUsePrinterSettings() : true);
            }else if( _printOptions.getUsePrinterSettings()){
                throw new IllegalArgumentException("CutOption.UsePrinterSettings is not supported on this printer.");
            }else if( _printOptions.getEndOfJobCutOption() == EndOfJobCutOption.CutAfterIndex && !selectedPrinter.isPiclEnabled() ){
                throw new IllegalArgumentException("CutOption.CutAfterRow is not supported on this printer.");
            }

			final Type1DirectPrintProcessor processor = new Type1DirectPrintProcessor();
            DroidDrawingContextFactory drawingContextFactory = new DroidDrawingContextFactory();
            PrinterFactory printerFactory = new PrinterFactory();
            // The printer object is created once. It is stored in the options and later used
            // either as a BLE toolkit or through PrintToPrinter.
            p = printerFactory.CreatePrinter( context, selectedPrinter);
            printOptions.setSelectedPrinter(p);

            // Only Bluetooth, Wi-Fi and generic BLE printer information is handled. Any other kind
            // throws and ends as PrintingFailed.
            if (selectedPrinter instanceof BluetoothPrinterInformation || selectedPrinter instanceof WifiPrinterInformation || selectedPrinter instanceof BleGenericPrinterInformation) {
                //Printers other than the M211 always skip the trailer
                if( !selectedPrinter.getDriverName().equals(PrinterData.M211PrinterName)){
                    printOptions.setDontPrintTrailer(true);
                }

                // The processor renders the whole job into this buffer, and the lambdas below read
                // from it, which is why it is final.
                final ByteArrayOutputStream ms = new ByteArrayOutputStream();
                // A full colour job connects to a Wi-Fi printer's IPP port itself, or writes to a BLE
                // colour printer's IPP stream.
                if (selectedPrinter instanceof WifiPrinterInformation) {
                    printOptions.setIpAddress(((WifiPrinterInformation) selectedPrinter).getIpAddress());
                } else if (selectedPrinter.isSupportsColor() && p instanceof IBlePrinterToolKit) {
                    printOptions.setCustomIppStream(((IBlePrinterToolKit) p).getIppStream());
                }

                // A null bitmap means the template design is rendered from the region; otherwise
                // the bitmap is placed on the region.
                if (_bitmap == null){
                    processor.Print(printOptions, selectedPrinter, getLabelRegion(), drawingContextFactory, ms);
                } else{
                    processor.Print(_bitmap, printOptions, selectedPrinter, getLabelRegion(),  drawingContextFactory, ms);
                }
                if (printOptions.getColorType() == ColorType.FullColor) {
                    // The full colour generator sent the job over IPP while printing.
                }
                else if (p instanceof IBlePrinterToolKit) {
                    final IBlePrinterToolKit toolkit = (IBlePrinterToolKit) p;

                    // The checks run in a set order. PICL or BMP printers get the full job
                    // together with the options, then the M211 gets only the raw bytes, and every
                    // other BLE printer gets printMultiple with the options.
                    if(selectedPrinter.isPiclEnabled() || selectedPrinter.isBmpProtocol()){
                        operation = () -> toolkit.printFullPicl(ms, printOptions);
                    }else if(selectedPrinter.getDriverName().equals(PrinterData.M211PrinterName)) {
                        operation = () -> toolkit.print(ms);
                    }else {
                        operation = () -> toolkit.printMultiple(ms, printOptions);
                    }
                    // The Callable runs at once on this thread, and any exception it throws is
                    // caught by the outer handler.
                    PrintJobOperation printjobOperation = operation.call();
                    // Any status other than PrintedOk gives a failed result with an exception.
                    if (printjobOperation.jobStatus() == PrintJobOperation.PrintJobStatus.PrintedOk)
                        printToPrinterResult = new PrintToPrinterResult(true, null);
                    else if (printjobOperation.jobStatus() == PrintJobOperation.PrintJobStatus.NeedsReprint)
                        printToPrinterResult = new PrintToPrinterResult(false, new Exception("Printing Failed...Needs to Reprint"));
                    else
                        printToPrinterResult = new PrintToPrinterResult(false, new Exception("Printing Failed"));
                }
                else {
                    // Printers that are not BLE toolkits take the bytes and the cutAfterPrint
                    // flag. Their result is checked after the branch, the same as the toolkit
                    // result.
                    final Callable<PrintToPrinterResult> printerResultCallable = () -> p.PrintToPrinter(ms, cutAfterPrint);
                    printToPrinterResult = printerResultCallable.call();
                }


            } else {
                throw new IllegalArgumentException("printer not supported");
            }

            // A failed result ends as PrintingFailed: its exception is rethrown, or one is made
            // when it has none.
            if (printToPrinterResult != null && !printToPrinterResult.ReturnCode) {
                Exception e = printToPrinterResult.Exception;
                if (e != null) {
                    throw e;
                }
                throw new Exception("Printing Failed");
            }

        } catch (Exception ex) {
            // Only the message goes to standard output; the exception type and stack trace are not
            // kept.
            System.out.println(ex.getMessage());
            return PrintingStatus.PrintingFailed;
        }
        return PrintingStatus.PrintingSucceeded;
    }
}
