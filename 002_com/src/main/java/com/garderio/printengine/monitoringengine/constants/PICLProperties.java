/*
 * Defines a fixed catalogue of PICLProperty descriptors as public static final fields, built once
 * when the class is initialised and then shared by reference with every caller. Each descriptor is
 * made from a readable label followed by identifier strings. Most pass the shared deviceClassGuid
 * as the second argument, while the displayed-error, main-editor and job entries pass their own
 * second value. Entries that reuse the same third argument form visible groups, such as ribbon,
 * substrate and the four substrate areas. Some calls pass a trailing boolean and others omit it,
 * so two PICLProperty constructors are in use; the class has no methods or mutable state, so no
 * call order applies.
 */
package com.garderio.printengine.monitoringengine.constants;

import com.garderio.printengine.monitoringengine.PICLProperty;

/**
 * Holds only constants, reached through the class name. Because the fields are final, changing a
 * descriptor means editing its initializer here rather than assigning a new value at run time.
 */
public class PICLProperties {
    /**
     * Shared second argument for every descriptor except the displayed-error, main-editor and job
     * entries, so changing this string changes all of those descriptors at once. It must stay
     * declared above the fields that use it by simple name, or the compiler rejects the forward
     * reference.
     */
    private static final String deviceClassGuid = "B80EB2EA-4F49-423A-875C-8ACB1ACB9734";

    /**
     * Initializers run in textual order during class initialisation, but none reads another
     * PICLProperty field, so reordering them changes nothing. The ribbon entries from here through
     * RibbonRemainingPercent share one third argument, and each passes true last.
     */
    public static final PICLProperty RibbonPartNumber = new PICLProperty("Ribbon Part Number", deviceClassGuid, "CC359C57-F0F2-44E3-9940-3F1BFF1685BC", "349FA937-C9C0-4605-A382-B5FEE4A56C0D", true);
    public static final PICLProperty RibbonYNumber = new PICLProperty("Ribbon Y Number", deviceClassGuid, "CC359C57-F0F2-44E3-9940-3F1BFF1685BC", "3CA46968-3332-4DA5-AAFA-4069F9B72BF6", true);
    public static final PICLProperty RibbonWidth = new PICLProperty("Ribbon Width", deviceClassGuid, "CC359C57-F0F2-44E3-9940-3F1BFF1685BC", "109CB11B-6C99-4FB2-BFD2-78871FAFB934", true);
    public static final PICLProperty RibbonColor = new PICLProperty("Ribbon Color", deviceClassGuid, "CC359C57-F0F2-44E3-9940-3F1BFF1685BC", "44AB42C3-3804-4D41-805A-F7D59E3C9982", true);
    public static final PICLProperty RibbonRemainingPercent = new PICLProperty("Ribbon Remaining Percent", deviceClassGuid, "CC359C57-F0F2-44E3-9940-3F1BFF1685BC", "5DA4C82D-C498-4DB2-A87A-D65499E225A0", true);
    /**
     * Unlike the ribbon entries above it, this one takes the third argument also used by
     * SubstrateIsInvalid and PrintheadOpenError, so it groups with those flags rather than with
     * the ribbon data.
     */
    public static final PICLProperty RibbonIsInvalid = new PICLProperty("Ribbon Is Invalid", deviceClassGuid, "2EBF9DEF-D51C-47FE-935E-5EDCC530B867", "FB01FE2F-A52D-4A67-A8D5-B4D122CD4B43", true);

    /**
     * Every substrate entry from here to SubstrateNumberOfAreas, except SubstrateIsInvalid, shares
     * one third argument. Entries up to SubstrateIsTearoff pass true last. From SubstrateIsCustom
     * on, only SubstrateIsContinuous and SubstrateIsDirectThermal pass it, and the rest use the
     * shorter constructor.
     */
    public static final PICLProperty SubstratePartNumber = new PICLProperty("Substrate Part Number", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "1F59F145-04F2-4199-ABC9-4FA9BDEC89EB", true);
    public static final PICLProperty SubstrateYNumber = new PICLProperty("Substrate Y Number", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "778B241E-BEA5-4600-8871-D5EAF833B775", true);
    public static final PICLProperty SubstrateWidth = new PICLProperty("Substrate Width", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "DA6D0191-4329-4E8C-9B68-456ACEB4F7DF", true);
    public static final PICLProperty SubstrateHeight = new PICLProperty("Substrate Height", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "0A610815-EE87-45D1-8CC8-1C719C558332", true);
    public static final PICLProperty SubstratePrintableWidth = new PICLProperty("Substrate Printable Width", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "921C0E3E-45F4-466E-B748-CA1509E75C9D", true);
    public static final PICLProperty SubstratePrintableHeight = new PICLProperty("Substrate Printable Height", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "FCD0EDDD-3D48-427D-B27C-0D2D7BBC8AC2", true);
    public static final PICLProperty SubstrateLabelColor = new PICLProperty("Substrate Label Color", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "64D5F9B9-B239-458D-B8B7-20E2979E3E18", true);
    public static final PICLProperty SubstrateRemainingPercent = new PICLProperty("Substrate Remaining Percent", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "946A015D-6FE0-42B8-A194-79994463B4D3", true);
    /**
     * The label reads "Media Is Invalid" instead of following the Substrate wording of its
     * neighbours. The third argument matches RibbonIsInvalid, not the substrate block, so anything
     * matching by label or by third argument finds it under those values.
     */
    public static final PICLProperty SubstrateIsInvalid = new PICLProperty("Media Is Invalid", deviceClassGuid, "2EBF9DEF-D51C-47FE-935E-5EDCC530B867", "3033B200-8D64-4D46-A50E-12E93BA03F42", true);
    public static final PICLProperty SubstrateIsTearoff = new PICLProperty("Substrate Is Tearoff", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "F9518A79-64DB-470E-A92A-A288FA2BFEC4", true);
    /**
     * From here the calls omit the trailing boolean and use the four-argument constructor.
     * Whatever value that constructor assumes for it is decided inside PICLProperty, not in this
     * class.
     */
    public static final PICLProperty SubstrateIsCustom = new PICLProperty("Substrate Is Custom", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "3AFAE21B-3C42-4E3D-920C-3EE6DC6CACA3");
    public static final PICLProperty SubstrateIsPrePrinted = new PICLProperty("Substrate Is Pre Printed", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "3D4394AA-91FB-4F5B-819B-B56005AD283D");
    public static final PICLProperty SubstrateLabelLinerLeftOffset = new PICLProperty("Substrate Label Liner Left Offset", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "86E9EBA1-DF9A-4BC3-9957-E3D6777D6C76");
    public static final PICLProperty SubstratePartsAcross = new PICLProperty("Substrate Parts Across", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "677EDED8-529E-4BAF-A801-4812E5798E87");
    public static final PICLProperty SubstrateVerticalGap = new PICLProperty("Substrate Vertical Gap", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "0C1E32F1-22F7-4286-92B2-4F2F7D135003");
    public static final PICLProperty SubstrateHorizontalGap = new PICLProperty("Substrate Horizontal Gap", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "E37D3767-2D08-43AC-B74E-58ADB7EC6E59");
    public static final PICLProperty SubstrateLinerWidth = new PICLProperty("Substrate Liner Width", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "E2A9DCBF-13A2-4F56-91A1-5A609E7672F1");
    public static final PICLProperty SubstrateIsDieCut = new PICLProperty("Substrate Is Die Cut", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "1BC6EE50-5F32-4CAA-8D32-D70167E0792D");
    /**
     * Passes true again, which breaks the run of four-argument calls on either side of it.
     */
    public static final PICLProperty SubstrateIsContinuous = new PICLProperty("Substrate Is Continuous", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "1AB35077-D002-403D-899B-C59CFF7D111E", true);
    public static final PICLProperty SubstrateIsGapSensed = new PICLProperty("Substrate Is Gap Sensed", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "8C4BC54C-FB49-4B44-9CA9-4B77929EC8BD");
    public static final PICLProperty SubstrateIsEdgeNotched = new PICLProperty("Substrate Is Edge Notched", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "29320F92-4FEF-4269-834F-0B4A2C996F7A");
    public static final PICLProperty SubstrateIsDirectThermal = new PICLProperty("Substrate Is Direct Thermal", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "878DDE29-ED21-430D-9047-9B2FC05669DF", true);
    /**
     * The area blocks below are fixed fields for areas 0 through 3. Nothing in this class ties how
     * many there are to the value this property reports.
     */
    public static final PICLProperty SubstrateNumberOfAreas = new PICLProperty("Substrate Number Of Areas", deviceClassGuid, "41B87577-BD88-48CE-BF21-BF5A6BFC9FE3", "2270433C-3F11-4328-83AB-D7B439E0125C");

    /**
     * These five displayed-error entries use their own second argument instead of deviceClassGuid.
     * They share one third argument, and each has a distinct fourth argument.
     */
    public static final PICLProperty DisplayedErrorBody = new PICLProperty("Displayed Error Body", "9829BC5B-6892-46DB-A8AA-A6FEAB588255", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "1465C679-31E4-4FE0-8AAE-739B226735EF", true);
    public static final PICLProperty DisplayedErrorRemedy = new PICLProperty("Displayed Error Remedy", "9829BC5B-6892-46DB-A8AA-A6FEAB588255", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "CDA4804D-E2DB-4645-AB48-36C18F18E3DE", true);
    public static final PICLProperty DisplayedErrorSeverity = new PICLProperty("Displayed Error Severity", "9829BC5B-6892-46DB-A8AA-A6FEAB588255", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "78C70C95-068B-4EBA-AC29-9B72246F7D87", true);
    public static final PICLProperty DisplayedErrorShortTitle = new PICLProperty("Displayed Error Short Title", "9829BC5B-6892-46DB-A8AA-A6FEAB588255", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "ABF1EA80-0162-49F7-ADDA-47763F2BB392", true);
    public static final PICLProperty DisplayedErrorTitle = new PICLProperty("Displayed Error Title", "9829BC5B-6892-46DB-A8AA-A6FEAB588255", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "ACDA858D-A78B-4E3E-B185-ED7D4E8C2D1C", true);

    /**
     * Each main-editor entry repeats the label, third and fourth arguments of its displayed-error
     * twin above and differs only in the second argument; for example, this one pairs with
     * DisplayedErrorBody. Since the labels are identical, only that second string tells the two
     * sets apart, and a field added to one set needs its twin in the other to keep them parallel.
     */
    public static final PICLProperty MainEditorDisplayedErrorBody = new PICLProperty("Displayed Error Body", "D3997F5A-EBEA-46EC-AE7C-026E45702086", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "1465C679-31E4-4FE0-8AAE-739B226735EF", true);
    public static final PICLProperty MainEditorDisplayedErrorRemedy = new PICLProperty("Displayed Error Remedy", "D3997F5A-EBEA-46EC-AE7C-026E45702086", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "CDA4804D-E2DB-4645-AB48-36C18F18E3DE", true);
    public static final PICLProperty MainEditorDisplayedErrorSeverity = new PICLProperty("Displayed Error Severity", "D3997F5A-EBEA-46EC-AE7C-026E45702086", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "78C70C95-068B-4EBA-AC29-9B72246F7D87", true);
    public static final PICLProperty MainEditorDisplayedErrorShortTitle = new PICLProperty("Displayed Error Short Title", "D3997F5A-EBEA-46EC-AE7C-026E45702086", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "ABF1EA80-0162-49F7-ADDA-47763F2BB392", true);
    public static final PICLProperty MainEditorDisplayedErrorTitle = new PICLProperty("Displayed Error Title", "D3997F5A-EBEA-46EC-AE7C-026E45702086", "3423DD8F-23D7-44C7-A6DA-01ED76A7A544", "ACDA858D-A78B-4E3E-B185-ED7D4E8C2D1C", true);

    /**
     * Shares its third argument with RibbonIsInvalid and SubstrateIsInvalid, but unlike them it
     * omits the trailing boolean.
     */
    public static final PICLProperty PrintheadOpenError = new PICLProperty("Printhead Open Error", deviceClassGuid, "2EBF9DEF-D51C-47FE-935E-5EDCC530B867", "33A0B25B-1660-4F29-9AF3-40B70CE291B2");

    /**
     * FirmwareDriverName, FirmwareVersion and PrinterSerialNumber share one third argument; of the
     * three, only FirmwareVersion passes true.
     */
    public static final PICLProperty FirmwareDriverName = new PICLProperty("Firmware Driver Name", deviceClassGuid, "222D688A-1554-4C0E-B7A0-0BC377EF4071", "F2EF2A72-D816-4D36-8F0D-905C3528A5D6");
    public static final PICLProperty FirmwareVersion = new PICLProperty("Firmware Version", deviceClassGuid, "222D688A-1554-4C0E-B7A0-0BC377EF4071", "ACEB1224-1DAF-42A2-BBAA-4678D5D3C8DA", true);
    public static final PICLProperty PrinterSerialNumber = new PICLProperty("Printer Serial Number", deviceClassGuid, "222D688A-1554-4C0E-B7A0-0BC377EF4071", "AE2955D7-1AE3-4520-BB1C-1DC0C2B5A58B");
    /**
     * Has the same second, third and fourth arguments as PrinterDpi further down. The two differ
     * only in label and in the final boolean, true here and false there. They are separate
     * objects, so a reference comparison never treats them as the same property.
     */
    public static final PICLProperty DotsPerInch = new PICLProperty("Dots Per Inch", deviceClassGuid, "99A61D40-20CE-41EA-A579-EB92C6ED94C6", "890AF444-4F6B-44E9-B3F6-EA0239DE6317", true);
    /**
     * AcConnected and BatteryChargePercentage share one third argument, and both pass true.
     */
    public static final PICLProperty AcConnected = new PICLProperty("AC Connected", deviceClassGuid, "FDA4C5D4-8C46-45E5-80E4-48504451C7B5", "ECDD0A3C-DFCB-4F47-A2EA-235C5803657C", true);
    public static final PICLProperty BatteryChargePercentage = new PICLProperty("Battery Charge Percentage", deviceClassGuid, "FDA4C5D4-8C46-45E5-80E4-48504451C7B5", "62160CE4-7FED-4F3B-BE27-9D773CFB84DC", true);

    /**
     * The two job entries use a second argument of their own. This third argument is the same
     * string that DotsPerInch and PrinterDpi use, so the third value alone does not tell them
     * apart.
     */
    public static final PICLProperty TotalJobsQueued = new PICLProperty("Total Jobs Queued", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", "99A61D40-20CE-41EA-A579-EB92C6ED94C6", "90F8019C-1732-4C60-9E16-450C9557E354", true);
    /**
     * Passes null as the fourth argument, the only entry in the class to do so. Code that reads
     * that value from a PICLProperty must allow for null.
     */
    public static final PICLProperty AllJobsGroup = new PICLProperty("All Jobs Group", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", "D3BDA7E5-BDC4-46E4-85F9-286A2602048D", null, true);

    /**
     * One of two entries that pass false explicitly, alongside PostPrintAccessoryType; every other
     * call passes true or omits the value.
     */
    public static final PICLProperty PrinterDpi = new PICLProperty("Printer DPI", deviceClassGuid, "99A61D40-20CE-41EA-A579-EB92C6ED94C6", "890AF444-4F6B-44E9-B3F6-EA0239DE6317", false);
    public static final PICLProperty PostPrintAccessoryType = new PICLProperty("Post Print Accessory Type", deviceClassGuid, "AE766260-8427-4D56-B979-E1D9D5524B3E", "1CC7C409-31A2-4A09-B864-FCE3A6D15FE2", false);

    /**
     * The seven area 0 entries take the plain text "Substrate Area 0" as their third argument
     * instead of a hyphenated identifier, and none passes the trailing boolean. Their labels and
     * fourth arguments repeat unchanged in the area 1, 2 and 3 blocks, so this third text is the
     * only part that tells the areas apart.
     */
    public static final PICLProperty SubstrateArea0Width = new PICLProperty("Area Width", deviceClassGuid, "Substrate Area 0", "63F071EC-F39C-45B3-AE59-4A1400B7C956");
    public static final PICLProperty SubstrateArea0Height = new PICLProperty("Area Height", deviceClassGuid, "Substrate Area 0", "165A7A98-82D0-44D3-84FA-FB272645E95B");
    public static final PICLProperty SubstrateArea0HorizontalOffset = new PICLProperty("Area Horizontal Offset", deviceClassGuid, "Substrate Area 0", "EA0869B1-04FD-4B2C-9045-E9A8A0E330AC");
    /**
     * Within every area block, IsPrintable sits between the horizontal and vertical offsets. Each
     * block keeps this same order, so a line in one block lines up with its counterpart in the
     * others.
     */
    public static final PICLProperty SubstrateArea0IsPrintable = new PICLProperty("Area Is Printable", deviceClassGuid, "Substrate Area 0", "C08750A3-80E7-4961-833D-580ED41581DD");
    public static final PICLProperty SubstrateArea0Rotation = new PICLProperty("Area Rotation", deviceClassGuid, "Substrate Area 0", "E7CBB620-9556-4979-AEF0-76DAB1FBAC8E");
    public static final PICLProperty SubstrateArea0VerticalOffset = new PICLProperty("Area Vertical Offset", deviceClassGuid, "Substrate Area 0", "E0741817-145E-4CF6-9CAA-FDFAB711CEA1");
    public static final PICLProperty SubstrateArea0Shape = new PICLProperty("Area Shape", deviceClassGuid, "Substrate Area 0", "397C7C34-8B09-4B78-8F0F-2849BD059C99");

    /**
     * Area 1 uses the same seven labels and fourth arguments as area 0; only the third text
     * changes, to "Substrate Area 1".
     */
    public static final PICLProperty SubstrateArea1Width = new PICLProperty("Area Width", deviceClassGuid, "Substrate Area 1", "63F071EC-F39C-45B3-AE59-4A1400B7C956");
    public static final PICLProperty SubstrateArea1Height = new PICLProperty("Area Height", deviceClassGuid, "Substrate Area 1", "165A7A98-82D0-44D3-84FA-FB272645E95B");
    public static final PICLProperty SubstrateArea1HorizontalOffset = new PICLProperty("Area Horizontal Offset", deviceClassGuid, "Substrate Area 1", "EA0869B1-04FD-4B2C-9045-E9A8A0E330AC");
    public static final PICLProperty SubstrateArea1IsPrintable = new PICLProperty("Area Is Printable", deviceClassGuid, "Substrate Area 1", "C08750A3-80E7-4961-833D-580ED41581DD");
    public static final PICLProperty SubstrateArea1Rotation = new PICLProperty("Area Rotation", deviceClassGuid, "Substrate Area 1", "E7CBB620-9556-4979-AEF0-76DAB1FBAC8E");
    public static final PICLProperty SubstrateArea1VerticalOffset = new PICLProperty("Area Vertical Offset", deviceClassGuid, "Substrate Area 1", "E0741817-145E-4CF6-9CAA-FDFAB711CEA1");
    public static final PICLProperty SubstrateArea1Shape = new PICLProperty("Area Shape", deviceClassGuid, "Substrate Area 1", "397C7C34-8B09-4B78-8F0F-2849BD059C99");

    /**
     * Area 2 follows the same pattern with "Substrate Area 2". Editing a fourth argument in one
     * block without the others would leave the areas describing a property differently.
     */
    public static final PICLProperty SubstrateArea2Width = new PICLProperty("Area Width", deviceClassGuid, "Substrate Area 2", "63F071EC-F39C-45B3-AE59-4A1400B7C956");
    public static final PICLProperty SubstrateArea2Height = new PICLProperty("Area Height", deviceClassGuid, "Substrate Area 2", "165A7A98-82D0-44D3-84FA-FB272645E95B");
    public static final PICLProperty SubstrateArea2HorizontalOffset = new PICLProperty("Area Horizontal Offset", deviceClassGuid, "Substrate Area 2", "EA0869B1-04FD-4B2C-9045-E9A8A0E330AC");
    public static final PICLProperty SubstrateArea2IsPrintable = new PICLProperty("Area Is Printable", deviceClassGuid, "Substrate Area 2", "C08750A3-80E7-4961-833D-580ED41581DD");
    public static final PICLProperty SubstrateArea2Rotation = new PICLProperty("Area Rotation", deviceClassGuid, "Substrate Area 2", "E7CBB620-9556-4979-AEF0-76DAB1FBAC8E");
    public static final PICLProperty SubstrateArea2VerticalOffset = new PICLProperty("Area Vertical Offset", deviceClassGuid, "Substrate Area 2", "E0741817-145E-4CF6-9CAA-FDFAB711CEA1");
    public static final PICLProperty SubstrateArea2Shape = new PICLProperty("Area Shape", deviceClassGuid, "Substrate Area 2", "397C7C34-8B09-4B78-8F0F-2849BD059C99");

    /**
     * Area 3 is the last block. Another area would need seven more fields copied from this block
     * with their own third text, because no loop or factory builds them here.
     */
    public static final PICLProperty SubstrateArea3Width = new PICLProperty("Area Width", deviceClassGuid, "Substrate Area 3", "63F071EC-F39C-45B3-AE59-4A1400B7C956");
    public static final PICLProperty SubstrateArea3Height = new PICLProperty("Area Height", deviceClassGuid, "Substrate Area 3", "165A7A98-82D0-44D3-84FA-FB272645E95B");
    public static final PICLProperty SubstrateArea3HorizontalOffset = new PICLProperty("Area Horizontal Offset", deviceClassGuid, "Substrate Area 3", "EA0869B1-04FD-4B2C-9045-E9A8A0E330AC");
    public static final PICLProperty SubstrateArea3IsPrintable = new PICLProperty("Area Is Printable", deviceClassGuid, "Substrate Area 3", "C08750A3-80E7-4961-833D-580ED41581DD");
    public static final PICLProperty SubstrateArea3Rotation = new PICLProperty("Area Rotation", deviceClassGuid, "Substrate Area 3", "E7CBB620-9556-4979-AEF0-76DAB1FBAC8E");
    public static final PICLProperty SubstrateArea3VerticalOffset = new PICLProperty("Area Vertical Offset", deviceClassGuid, "Substrate Area 3", "E0741817-145E-4CF6-9CAA-FDFAB711CEA1");
    /**
     * Shape closes each area block. Like the other area fields, it shares its fourth argument with
     * its counterparts in areas 0, 1 and 2.
     */
    public static final PICLProperty SubstrateArea3Shape = new PICLProperty("Area Shape", deviceClassGuid, "Substrate Area 3", "397C7C34-8B09-4B78-8F0F-2849BD059C99");
}
