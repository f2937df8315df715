/*
 * Holds a fixed table of printer models and the feature flags of each, built once in the static
 * PrinterDataList. The constructor is private, so no entries exist beyond those added here. Only
 * the tear-off cutting flag has a public setter, and because the list entries are shared, changing
 * that flag on one entry is seen by every reader of the list.
 */
package com.garderio.printengine.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The collector for all of the printer data and functionality differences.
 */
public class PrinterData {
    /**
     * These fields are public and not final; the list copies each name when the class initializes,
     * so reassigning a name later does not change the list.
     */
    public static String M611PrinterName = "M611";
    public static String M211PrinterName = "M211";
    public static String M511PrinterName = "M511";
    public static String M610PrinterName = "M610";
    public static String M710PrinterName = "M710";
    public static String S3700PrinterName = "S3700";
    public static String I5300PrinterName = "i5300";
    public static String I7500PrinterName = "i7500";

    /**
     * Arguments run isAepp, driver name, isBle, supportsNeverCutting,
     * supportsCuttingTearOffSupplies. For example, i5300 is the only entry with isBle false, and
     * M610 and M710 are the only ones with isAepp and supportsNeverCutting false.
     */
    public static List<PrinterData> PrinterDataList = new ArrayList<PrinterData>() {{
        add(new PrinterData(true, M611PrinterName, true, true, false));
        add(new PrinterData(true, M211PrinterName, true, true, true));
        add(new PrinterData(true, M511PrinterName, true, true, true));
        add(new PrinterData(false, M610PrinterName, true, false, false));
        add(new PrinterData(false, M710PrinterName, true, false, false));
        add(new PrinterData(true, S3700PrinterName, true, true, false));
        add(new PrinterData(true, I5300PrinterName, false, true, true));
        add(new PrinterData(true, I7500PrinterName, true, true, true));
    }};

    private boolean IsAepp;
    private String DriverName;
    private boolean isBle;
    private boolean SupportsNeverCutting;
    private boolean SupportsCuttingTearOffSupplies;

    /**
     * Each value is stored through its setter, so setting a flag here and later through the public
     * setter uses the same path.
     */
    private PrinterData(boolean isAepp, String driverName, boolean isBle, boolean supportsNeverCutting, boolean supportsCuttingTearOffSupplies) {
        setAepp(isAepp);
        setDriverName(driverName);
        setIsBle(isBle);
        setSupportsNeverCutting(supportsNeverCutting);
        setSupportsCuttingTearOffSupplies(supportsCuttingTearOffSupplies);
    }

    private void setAepp(boolean aepp) {
        this.IsAepp = aepp;
    }

    private void setDriverName(String driverName) {
        this.DriverName = driverName;
    }

    private void setIsBle(boolean ble) {
        isBle = ble;
    }

    private void setSupportsNeverCutting(boolean supportsNeverCutting) {
        SupportsNeverCutting = supportsNeverCutting;
    }

    public boolean isAepp() {
        return IsAepp;
    }

    public String getDriverName() {
        return DriverName;
    }

    public boolean isBle() {
        return isBle;
    }

    public boolean isSupportsNeverCutting() {
        return SupportsNeverCutting;
    }

    public boolean isSupportsCuttingTearOffSupplies() {
        return SupportsCuttingTearOffSupplies;
    }

    public void setSupportsCuttingTearOffSupplies(boolean supportsCuttingTearOffSupplies) {
        SupportsCuttingTearOffSupplies = supportsCuttingTearOffSupplies;
    }
}
