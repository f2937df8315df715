package com.garderio.api.printerconnection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.templates.Template;

/**
 * Live handle to one connected printer. It covers printing, status, the loaded supply and ribbon,
 * and direct cut, feed and shutdown commands. Supply width, height and offsets are in inches.
 * Getters that return Integer or Boolean can yield null, so unboxing them without a check can
 * throw NullPointerException. Each print overload takes suppressExceptions. When it is true,
 * failures come back in the returned PrintingStatus instead of being thrown, so callers must
 * inspect the result. disconnect also forgets the printer from the discovered list, while
 * disconnectWithoutForget keeps it there.
 */
public interface PrinterDetails {

    /**
     * Reconnect to the printer.
     */
    boolean reconnect();

     /**
     * Disconnects from printer and forgets printer from list of discovered printers.
     */
    public void disconnect();
    
    
    /**
     * Disconnects from printer but does not forget printer from list of discovered printers.
     */
    public void disconnectWithoutForget();

     /**
     * Builds up and sends down a queue of label data to the printer for immediate print
     * @param context The current activity context of the client
     * @param template A reference to the template object being used for the print
     * @param printingOptions Provide printing options
     * @param suppressExceptions return the error status using the 'SuppressExceptions' return type, rather then throwing exceptions that need to be caught.
     */
    PrintingStatus print(Context context, Template template, PrintingOptions printingOptions, Boolean suppressExceptions);

    /**
     * Prints the given image to the printer
     * @param context activity context
     * @param image image to print
     * @param printingOptions options for printing such as cut type, collated, etc
     * @param suppressExceptions return the error status using the 'SuppressExceptions' return type, rather then throwing exceptions that need to be caught.
     * @return the printing status, will indicate if any errors occurred during printing
     */
    PrintingStatus print(Context context, Bitmap image, PrintingOptions printingOptions, Boolean suppressExceptions);

    /**
     * Prints the given image with the supplied height/width (inches) to the printer
     * @param context activity context
     * @param imageData image
     * @param imageHeight height of the supplied image
     * @param imageWidth width of the supplied image
     * @param printingOptions options for printing such as cut type, collated, etc
     * @param suppressExceptions return the error status using the 'SuppressExceptions' return type, rather then throwing exceptions that need to be caught.
     * @return the printing status, will indicate if any errors occurred during printing
     */
    PrintingStatus print(Context context, Bitmap imageData, Double imageHeight, Double imageWidth, PrintingOptions printingOptions, Boolean suppressExceptions);

    /**
     * Can be called to check if there is a material mismatch between what is in the printer, and what the template will objects will print. If there is, the label will print, just with a material mismatch message.
     * @param template the template to check the supplies against
     * @return true if there is a mismatch using the supplies found in the template and the supplies found loaded into the printer.
     */
    boolean checkForSupplyMismatch(Template template);

    /**
     * Gets the current status of the printer.
     */
    public PrinterStatus getPrinterStatus();

    /**
     * Gets the name reported by the printer being used.
     */
    String getPrinterName();

    /**
     * Gets the model reported by the printer being used.
     */
    String getPrinterModel();

    /**
     * Which type of discovery did the printer found up?
     */
    ConnectionType getConnectionType();

    /**
     * Gets the reported battery level, if any
     */
    Integer getBatteryLevelPercentage();

    /**
     * Gets if the printer is connected to AC or not
     */
    public boolean getIsAcConnected();


    /**
     * Returns the current status of the printer.
     */
    String getPrinterStatusMessage();
	
	 /**
     * A further explanation of the message returned by GetPrinterStatusMessage. It may be "" or null if there isn't 
     * 'extra' information
     */
    String getPrinterStatusRemedyExplanationMessage();
	
    /**
     * Gets the title of the printer status message.
     */
    String getPrinterStatusMessageTitle();

    /**
     * Gets the name of the supply currently loaded into the printer, once a supply is installed in the printer.
     */
    String getSupplyName();

    /**
     * Gets the color of the supply installed in the printer, if the printer is capable of detecting the supply color.
     */
    Color getSupplyColor();

    /**
     * Gets the supply what is the remaining supply left in the current roll.
     */
    Integer getSupplyRemainingPercentage();

    /**
     * Gets the physical dimensions of the label currently loaded into the printer as a String.
     */
    String getSupplyDimensions();

    /**
     * Contains the supply width (label actually \ perforations for continuous and tear-off supplies) in inches.
     */
    double getSupplyWidth();

    /**
     * Contains the supply height (label actually \ perforations for continuous and tear-off supplies) in inches.
     */
    double getSupplyHeight();

    /**
     * Contains the measurement taken from the left edge of the loaded supply to the furthest right printable head
     */
    double getSupplyLeftOffset();

    /**
     * Contains the measurement taken from the right edge of the loaded supply to the furthest bottom printable head
     */
    double getSupplyVerticalOffset();

    /**
     * Contains true if supply is not of infinite length, otherwise false
     */
    Boolean getIsSupplyPreSized();

    /**
     * Gets the supply y number for the label in the printer.
     */
    String getYNumber();

    /**
     * Gets the name of the ribbon currently loaded into the printer, once a ribbon is installed in the printer.
     */
    String getRibbonName();

    /**
     * Gets the ribbon remaining percentage for the lifetime of the ribbon loaded into the printer.
     */
    Integer getRibbonRemainingPercentage();

    /**
     * Gets the color of the ribbon installed in the printer, if the printer is capable of detecting the ribbon color.
     */
    Color getRibbonColor();

    /**
     * Will send a cut command to the printer
     */
    void cutSupply();


    /**
     * Will send a feed command to the printer
     */
    void feedSupply();

    /**
     * Will set the number of minutes of inactivity before initializing automatic shutdown.
	 * <p>
     * @param timeoutMinutes minutes of inactivity before shutdown
     */
    void setAutomaticShutdownTime(int timeoutMinutes);
	
	/**
	 * The type of Cutter on the back of and actuated by post-print motions of the printer.
	 * Return PostPrintAccessoryType.None if the printer has no accessory and seemingly needs no special treatment post print 
	 * @return Entry in the PostPrintAccessoryType Enum
	 */
	public PostPrintAccessoryType getPostPrintAccessoryType();

    /**
     * Resolution used to turn inch measurements into dots; for example, a 2.0 inch supply width at
     * 300 dpi spans 600 dots.
     */
    public int getDotsPerInch();
	
	/**
	 * True when the loaded supply is direct thermal, false otherwise.
	 */
	public boolean isDirectThermalSupply();
}
