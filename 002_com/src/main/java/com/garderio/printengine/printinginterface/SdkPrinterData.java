/*
 * Static catalogue that pairs each supported printer model's PrinterData with a display name, an
 * image file name and a cartridge flag. The constructor is private and is called only inside the
 * SdkPrinterDataList initializer, so the list holds the full set of eight entries, built when the
 * class initializes. Callers read entries through the getters or the public fields.
 */
package com.garderio.printengine.printinginterface;

import com.garderio.printengine.common.PrinterData;

import java.util.ArrayList;
import java.util.List;

class SdkPrinterData {
    public String friendlyName;
    public String imageFile;
    public PrinterData printerData;
    /**
     * The constructor does not set this, so it stays null unless the private
     * setPrinterAutomationId runs.
     */
    public String printerAutomationId;
    public boolean isCartridgeBased;

    /**
     * Assigns through the private setters; each entry passes the same constant for the lookup and
     * the friendly name, so the two always match.
     */
    private SdkPrinterData(PrinterData printerData, String friendlyName, String imageFileName, boolean isCartridgeBased) {
        setPrinterData(printerData);
        setFriendlyName(friendlyName);
        setImageFile(imageFileName);
        setIsCartridgeBased(isCartridgeBased);
    }

    private void setPrinterData(PrinterData printerData) {
        this.printerData = printerData;
    }

    private void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    private void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    private void setPrinterAutomationId(String printerAutomationId) {
        this.printerAutomationId = printerAutomationId;
    }

    private void setIsCartridgeBased(boolean isCartridgeBased) {
        this.isCartridgeBased = isCartridgeBased;
    }

    public PrinterData getPrinterData() { return printerData; }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getPrinterAutomationId() {
        return printerAutomationId;
    }

    public boolean getIsCartridgeBased() { return isCartridgeBased; }

    /**
     * Double-brace initialization: an anonymous ArrayList subclass whose instance initializer adds
     * the entries, in the order written, when the class initializes.
     */
    public static List<SdkPrinterData> SdkPrinterDataList = new ArrayList<SdkPrinterData>() {
        {
            // Each entry takes the first PrinterDataList item whose driver name equals the model
            // constant. If none matches, get() throws NoSuchElementException and SdkPrinterData
            // fails to initialize. Every entry passes false for the cartridge flag.
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.M611PrinterName)).findFirst().get(), PrinterData.M611PrinterName, "printer_m611.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.M211PrinterName)).findFirst().get(), PrinterData.M211PrinterName, "printer_m211.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.M511PrinterName)).findFirst().get(), PrinterData.M511PrinterName, "printer_m511.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.M610PrinterName)).findFirst().get(), PrinterData.M610PrinterName, "printer_m610.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.M710PrinterName)).findFirst().get(), PrinterData.M710PrinterName, "printer_m710.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.S3700PrinterName)).findFirst().get(), PrinterData.S3700PrinterName, "printer_s3700.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.I5300PrinterName)).findFirst().get(), PrinterData.I5300PrinterName, "printer_i5300.png", false));
            add(new SdkPrinterData(PrinterData.PrinterDataList.stream().filter(pl -> pl.getDriverName().equals(PrinterData.I7500PrinterName)).findFirst().get(), PrinterData.I7500PrinterName, "printer_i7500.png", false));
        }
    };
}
