/*
 * Tracks the state of one selected label printer and turns it into lists of changed properties and
 * a status model for the UI. Three update paths fill the same fields. UpdateWithLatestProperties
 * reads PICL property responses, UpdateWithLatestPiclBmpProperties reads a BMPData record, and
 * UpdateWithLatestBleProperties reads a BlePiclState. Each path compares most incoming values with
 * the stored ones, keeps the new values, builds an IdentifiedPartInfo for the loaded label and
 * returns the PrinterProperties that changed. The _userError fields are written by the PICL and
 * BMP paths and read back by UpdateConnectedPrinterStatus, which lets a reported printer error
 * override the computed status. The constructor registers the instance as an internal listener
 * with the PICL service and the BLE monitoring engine and loads the given printer; the listener
 * callbacks then rerun the matching update and pass non-empty change lists to the external
 * PrinterUpdateListener objects.
 */
package com.garderio.printengine.printinginterface;

import android.graphics.Color;
import android.util.Log;
import android.util.Pair;

import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.ble.IdentifiedPartInfo;
import com.garderio.printengine.ble.MonitoringEngineState;
import com.garderio.printengine.common.MathUtil;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.RelatedPart;
import com.garderio.printengine.labelpartsdb.ZoneShape;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.monitoringengine.BMPData;
import com.garderio.printengine.monitoringengine.BMPM710M610Data;
import com.garderio.printengine.monitoringengine.BMPRotation;
import com.garderio.printengine.monitoringengine.BMPZoneInfo;
import com.garderio.printengine.monitoringengine.BMPZoneShape;
import com.garderio.printengine.monitoringengine.BMPZoneType;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PICLSessionState;
import com.garderio.printengine.monitoringengine.PrintJobStatus;
import com.garderio.printengine.monitoringengine.PrintQueueEntry;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The overridden callbacks near the end of the class are the entry points after construction. The
 * constructor hooks this instance up so that both the PICL service and the BLE monitoring engine
 * call them.
 */
class PrinterStatusViewModel implements InternalPrinterConnectionListener {
    /**
     * Taken from PrinterConnectionHelper.PICLServiceInstance() in the constructor. It supplies the
     * PICL property responses, the BMP data record, the print queue, the session state, the
     * post-print accessory type and the DPI.
     */
    private final PICLService _piclService;

    /**
     * Null means no printer is selected. LoadPrinterInformation then shows the no-selection name
     * and status, UpdatePrinterStatusDetails reports NoPrinter, and the PICL path stores an empty
     * supply name.
     */
    private PrinterInformation _printerInformation;

    /**
     * Holds the driver name; the BLE path compares it with PrinterData.M511PrinterName to decide
     * how to treat an unidentified part.
     */
    private String _printerModel;
    /**
     * Either the printer's own name or the no-selection resource key set by LoadPrinterInformation
     * for a null printer.
     */
    private String _printerName;
    /**
     * Supply part name; the BLE path stores an empty string whenever no part is identified.
     */
    private String _supplyName;
    /**
     * Text of the form "height x width" produced by BuildSupplyDimensionString. The PICL and BLE
     * paths pass the stored sizes directly, while the BMP path divides its raw stored sizes by
     * 1000 first.
     */
    private String _supplyDimensions;
    /**
     * Written only by the BLE path from the identified part. The PICL path multiplies the offsets
     * by 10000 and the BMP path by 10 when filling the LabelPartInfo margins.
     */
    private double _leftOffset;
    private double _verticalOffset;

    /**
     * Default colours until a reading arrives. The BLE path falls back to white for the supply and
     * black for the ribbon when the identified part reports no colour.
     */
    private Color _supplyColorTop = Colors.WHITE;
    private Color _supplyColorBottom = Colors.WHITE;
    /**
     * Boxed so that null can mean no reading yet, and most change checks treat a stored null as a
     * change. The BLE path is the exception: it stores its first supply reading without reporting
     * it.
     */
    private Integer _supplyRemainingPercentage;
    private String _ribbonName;
    private Color _ribbonColor = Colors.BLACK;
    /**
     * Through the setter, null becomes 0 and any other value is raised to at least 2. The BMP path
     * writes the field directly, so a BMP reading of 0 stays 0, and the BLE path resets it to 0 on
     * every update.
     */
    private Integer _ribbonRemainingPercentage;
    /**
     * The setter maps null to 0 and raises other values to at least 2, and the PICL path also caps
     * them at 100 before calling it. The BMP path writes the field directly with only the cap, so
     * a BMP reading of 1 stays 1.
     */
    private Integer _batteryLevelPercentage;
    /**
     * Updated by every path: the PICL AcConnected property, the BMP charging flag and the BLE
     * BatteryACConnected property. A false value is what enables the low-battery warning in
     * UpdatePrinterStatusDetails.
     */
    private boolean _isAcConnected;
    /**
     * Set from the concrete PrinterInformation class in LoadPrinterInformation. Wifi, Bluetooth
     * and BLE are the only classes mapped; any other class leaves the previous value.
     */
    private ConnectionType _connectionType;
    /**
     * Count of queue entries whose status is not PrintComplete, recomputed by UpdatePrintJobQueue.
     */
    private int _jobsInQueue;
    /**
     * The last list returned by the service, possibly null. UpdatePrintJobQueue stores it only
     * after notifying listeners.
     */
    private List<PrintQueueEntry> _printQueueEntries;
    /**
     * Set from SubstrateIsInvalid on the PICL path; the BMP path clears it for records that are
     * not BMPM710M610Data.
     */
    private boolean _validSupply;
    /**
     * While this is false and a name is already stored, the PICL path ignores new ribbon part
     * numbers. SubstrateIsDirectThermal and BMP records that are not BMPM710M610Data also clear
     * it.
     */
    private boolean _validRibbon;
    private boolean _supplyIsTearoff;
    private boolean _supplyIsDirectThermal;
    /**
     * Taken from the matching SdkPrinterData entry, both in the constructor and in
     * LoadPrinterInformation.
     */
    private boolean _printerSupportsCuttingTearOffSupplies;
    private boolean _showLastCheckedStatusText;
    /**
     * Status produced by the previous BLE update, null before the first one.
     * UpdateWithLatestBleProperties uses it to decide whether a return to Connected must be
     * reported, and getlastCheckedStatusText returns its enum name.
     */
    private PrinterStatusDetailsModel.PrinterStatus _lastCheckedStatusText = null;
    /**
     * Title key of the last BLE status that had one. An error is reported as changed only when its
     * title differs from this, so a condition that persists across updates is announced once.
     */
    private String _lastCheckedMessageTitle;

    private String _firmwareVersion;

    /**
     * Taken from the matching SdkPrinterData entry by driver name.
     */
    private boolean _isCartridgeBasedPrinter;

    /**
     * Set true by the constructor only for a PICL-enabled printer whose status is then Connected,
     * Error or Warning. Nothing in this class sets it back to false.
     */
    public boolean IsPiclEnabledAndActivePrinter;

    /**
     * Minutes read from the BLE ShutdownTimeoutInMins property; a change is reported as
     * AutoShutoffTime.
     */
    public int _autoShutoffTimeInMinutes;
    private final AtomicBoolean hasHadError = new AtomicBoolean(false);
    /**
     * The caller's list, kept by reference. It may be null, and every notification site checks for
     * that before iterating.
     */
    private List<PrinterUpdateListener> externalPrinterConnectionListeners;
    /**
     * Replaced by every update path. The PICL path builds one from its properties, the BMP path
     * builds one from its zones, and the BLE path takes the one held in BlePiclState. getLabel
     * reads its labelPartInfo.
     */
    private IdentifiedPartInfo _identifiedPart;
    private String _printerImage;
    /**
     * Refreshed, together with the DPI, only by the PICL path, and only when the printer returned
     * at least one property response.
     */
    private PostPrintAccessoryType _postPrintAccessoryType;

    private Integer _printerDpi;

    /**
     * Static, so every instance shares it: a printer name and whether a low battery reading has
     * already been recorded. The BLE path replaces it on each reading. The shown checks read only
     * the boolean, never the name.
     */
    private static Pair<String, Boolean> _lastPrinterWarnedThatBatteryIsLow = new Pair<>("", false);

    /**
     * Current status model. UpdatePrinterStatusDetails snapshots its fields before building a
     * replacement, so it can tell which status properties changed.
     */
    private PrinterStatusDetailsModel _printerStatusDetailsModel = new PrinterStatusDetailsModel();

    private void setPostPrintAccessoryType(PostPrintAccessoryType postPrintAccessoryType) {
        this._postPrintAccessoryType = postPrintAccessoryType;
    }

    private void setPrinterDpi(Integer dpi) {
        this._printerDpi = dpi;
    }

    /**
     * Builds a fresh status model from a BLE monitoring engine state and publishes it;
     * LoadPrinterInformation calls it for BLE printers that use neither PICL nor BMP. Connecting
     * and PreparedToConnectAgain both show Connecting, and the disconnecting and stopped states
     * all show Disconnected. A state not named in the switch leaves the fresh model as
     * constructed. Unlike UpdateBlePrinterConnectionStatusDetails, these keys carry no _Title
     * suffix, and only the Connected case sets a message.
     */
    private void UpdateBlePrinterConnectionStatus(MonitoringEngineState state) {
        PrinterStatusDetailsModel localStatusModel = new PrinterStatusDetailsModel();
        switch (state) {
            case Connecting:
            case PreparedToConnectAgain:
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connecting);
                localStatusModel.setMessageTitle("PrinterStatus_Connecting");
                break;
            case Connected:
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
                localStatusModel.setMessageTitle("PrinterStatus_Initialized");
                localStatusModel.setMessage("PrinterStatus_Initialized_Description");

                //Only PICL and BMP printers apply the reported user error.
                if (_printerInformation.isPiclEnabled() ||
                _printerInformation.isBmpProtocol()) {
                    UpdateConnectedPrinterStatus(localStatusModel);
                }
                break;
            case Disconnecting:
            case MonitoringStoppedOwnedBySomeoneElse:
            case MonitoringStoppedLostOwnership:
            case MonitoringStopped:
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
                localStatusModel.setMessageTitle("PrinterStatus_Disconnected");
                break;
        }
        // The model was created in this method, so it always differs from the stored instance and
        // always replaces the current status.
        UpdatePrinterStatusDetailsOnUiThread(localStatusModel);
    }

    /**
     * Same state mapping as UpdateBlePrinterConnectionStatus, but it reads the state from
     * BleMonitoringEngine itself and fills the caller's model with title, message and remedy keys.
     * It publishes nothing; UpdatePrinterStatusDetails publishes the model afterwards.
     */
    private void UpdateBlePrinterConnectionStatusDetails(PrinterStatusDetailsModel localStatusModel) {
        MonitoringEngineState monitoringEngineState = BleMonitoringEngine.getMonitoringEngineState();
        switch (monitoringEngineState) {
            case Connecting:
            case PreparedToConnectAgain:
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connecting);
                localStatusModel.setMessageTitle("PrinterStatus_Connecting_Title");
                localStatusModel.setMessage("PrinterStatus_Connecting");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_Connecting_Remedy ");
                break;
            case Connected:
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
                localStatusModel.setMessageTitle("PrinterStatus_Initialized_Title");
                localStatusModel.setMessage("PrinterStatus_Initialized");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy ");

                //Only PICL and BMP printers apply the reported user error.
                if (_printerInformation.isPiclEnabled() ||
                        _printerInformation.isBmpProtocol()) {
                    UpdateConnectedPrinterStatus(localStatusModel);
                }
                break;
            case Disconnecting:
            case MonitoringStoppedOwnedBySomeoneElse:
            case MonitoringStoppedLostOwnership:
            case MonitoringStopped:
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
                localStatusModel.setMessageTitle("PrinterStatus_Disconnected_Title");
                localStatusModel.setMessage("PrinterStatus_Disconnected");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_Disconnected_Remedy ");
                break;
        }
    }

    /**
     * Overrides the model with the stored printer error when any of body, remedy, severity or
     * title is non-empty; the short title plays no part. Severity "Error" gives Error status and
     * any other text gives Warning, so a title alone with an empty severity still shows a Warning
     * with that title. When all four are empty, the model keeps what the caller set. The fields
     * are read with isEmpty, so they must not be null here.
     */
    private void UpdateConnectedPrinterStatus(PrinterStatusDetailsModel localStatusModel) {
        if (!(_userErrorBody.isEmpty() && _userErrorRemedy.isEmpty()
                && _userErrorSeverity.isEmpty() && _userErrorTitle.isEmpty())) {
            localStatusModel.setCurrentStatus(UserErrorSeverityToPrinterStatus(_userErrorSeverity));
            localStatusModel.setMessageTitle(_userErrorTitle);
            localStatusModel.setMessage(_userErrorBody);
            localStatusModel.setRemedyExplanationMessage(_userErrorRemedy);
        }
    }


    /**
     * PICL path: fetches the latest property responses and walks them once, storing each value
     * that differs from the stored one and adding the matching PrinterProperties entry. A null or
     * empty array returns an empty list without touching any state. After the loop it refreshes
     * the dimension string and rebuilds the identified part from the zone properties. When an
     * error or Y-number property arrived, it also recomputes the status details, which append
     * their own entries. Any exception ends the method early, and the list collected so far is
     * returned.
     */
    private List<PrinterProperties> UpdateWithLatestProperties() {
        //check to see if each property has changed, if changed store new value and add property to list of changes
        List<PrinterProperties> printerProperties = new ArrayList<>();
        PropertyGetResponse[] piclResponses;
        boolean updateStatusDetails = false;
        boolean updateSupplyDimensions = false;
        try {
            piclResponses = _piclService.GetLatestBidiProperties();

            if (piclResponses == null) {
                return printerProperties;
            }

            if (piclResponses.length == 0) {
                //no responses
                return printerProperties;
            }
            else {
                // The accessory type and DPI are refreshed only when the printer returned at least
                // one response.
                setPostPrintAccessoryType(_piclService.getPostPrintAccessoryType());
                setPrinterDpi(_piclService.getPrinterDpi());
            }

            for (PropertyGetResponse r : piclResponses) {

                // A name is stored when none has been stored yet, or when it differs while the
                // ribbon is valid. While the ribbon is invalid, the empty name set by the
                // RibbonIsInvalid branch stays. For example, a part number reported after an
                // invalid-ribbon reading is ignored until RibbonIsInvalid reports a valid ribbon
                // again.
                if (r.EqualTo(PICLProperties.RibbonPartNumber)) {
                    String ribbonName = r.getValue();
                    if (Objects.equals(getRibbonName(), null) ||
                            (!Objects.equals(getRibbonName(), ribbonName) && _validRibbon)) {
                        setRibbonName(ribbonName);
                        printerProperties.add(PrinterProperties.RibbonPartNumber);
                    }

                } else if (r.EqualTo(PICLProperties.RibbonColor)) {
                    // A negative number marks an unavailable reading and is skipped. A value that
                    // is not an integer makes parseInt throw, and the catch at the end of the
                    // method turns that into an early return.
                    if(Integer.parseInt(r.getValue()) < 0) continue;

                    // Color.valueOf(int) reads the integer as a packed ARGB colour. Rebuilding it
                    // with alpha 1 stores it fully opaque whatever alpha was reported, so 16711680
                    // (alpha 0, red 255) is stored as opaque red.
                    Color rc = Color.valueOf(Integer.parseInt(r.getValue()));
                    Color ribbonColor = Color.valueOf(rc.red(), rc.green(), rc.blue(), 1F);

                    if (Objects.equals(getRibbonColor(), null) ||
                            !Objects.equals(getRibbonColor(), ribbonColor)) {
                        setRibbonColor(ribbonColor);
                        printerProperties.add(PrinterProperties.RibbonColor);
                    }

                } else if (r.EqualTo(PICLProperties.RibbonRemainingPercent)) {
                    if(Integer.parseInt(r.getValue()) < 0) continue;

                    Integer RibbonRemainingPercentage = Math.max(2, Integer.parseInt(r.getValue()));
                    if (Objects.equals(getRibbonRemainingPercentage(), null) ||
                            !Objects.equals(getRibbonRemainingPercentage(), RibbonRemainingPercentage)) {
                        // The setter raises values below 2 to 2, and the comparison uses the same
                        // raised value, so a reported 0 or 1 matches the stored 2.
                        setRibbonRemainingPercentage(Integer.parseInt(r.getValue()));
                        printerProperties.add(PrinterProperties.RibbonRemainingPercent);
                    }

                } else if (r.EqualTo(PICLProperties.RibbonIsInvalid)) {
                    // Boolean.parseBoolean accepts "true" in any case. True here means the ribbon
                    // is invalid, so the value is inverted into a validity flag.
                    boolean isRibbonValid = !Boolean.parseBoolean(r.getValue().toLowerCase());

                    // _ribbonName stays null until a part number has been stored.
                    if (_ribbonName != null && !_ribbonName.isEmpty() && !isRibbonValid) {
                        //an invalid ribbon has no name
                        _ribbonName = "";
                    }

                    // Only a change of validity is reported; blanking the name above is not
                    // reported on its own.
                    if (getValidRibbon() != isRibbonValid) {
                        _validRibbon = isRibbonValid;
                        printerProperties.add(PrinterProperties.RibbonIsInvalid);
                    }

                } else if (r.EqualTo(PICLProperties.SubstratePartNumber)) {
                    // Once a printer is present, the name is reported when none is stored yet or
                    // when it differs. The list entry is SupplyName, the same key the BMP and BLE
                    // paths use.
                    String supplyName;
                    if (_printerInformation == null) {
                        //no printer connected
                        supplyName = "";
                    } else {
                        supplyName = (r.getValue());
                    }

                    if (Objects.equals(getSupplyName(), null) ||
                            !Objects.equals(getSupplyName(), supplyName)) {
                        printerProperties.add(PrinterProperties.SupplyName);
                        setSupplyName(supplyName);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateYNumber)) {
                    // The Y number is kept as the reported text. Only a different number triggers
                    // the part search and a status recompute.
                    if(Integer.parseInt(r.getValue()) < 0) continue;

                    if (!Objects.equals(_substrateYNumber, r.getValue())) {
                        //wait for the parts database to be loaded
                        if (PrinterDiscoveryImpl.partsDatabase == null) {
                            // Polls every 500 ms for up to 20 attempts, about 10 seconds, blocking
                            // the thread that delivered the properties. An interrupt is rethrown
                            // as RuntimeException, which the catch at the end of the method
                            // absorbs, so the remaining responses are not processed.
                            int timesTried = 0;
                            while (PrinterDiscoveryImpl.partsDatabase == null) {
                                if (timesTried < 20) {
                                    try {
                                        Thread.sleep(500);
                                        timesTried++;
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        // Stored before the search so the loop matches against the new number.
                        // Every part whose related parts carry that number builds an
                        // IdentifiedPartInfo, and a later match replaces an earlier one.
                        _substrateYNumber = r.getValue();
                        // The parts database is read through a static field on
                        // PrinterDiscoveryImpl, so every instance searches the same part list.
                        for (LabelPartInfo t : PrinterDiscoveryImpl.partsDatabase.getParts()) {
                            for (RelatedPart x : t.getRelatedParts()) {
                                if (x.getYNumber() != null && x.getYNumber().equals(_substrateYNumber)) {
                                    System.out.println("The installed part is: " + x.getPartName());
                                    IdentifiedPartInfo found = new IdentifiedPartInfo(x.getYNumber(), t);
                                    _identifiedPart = found;
                                }
                            }
                        }

                        printerProperties.add(PrinterProperties.SupplyYNumber);
                        // Makes the method recompute the status details after the loop, since the
                        // supply identity changed.
                        updateStatusDetails = true;
                    }
                } else if (r.EqualTo(PICLProperties.SubstrateLabelColor)) {
                    // Converted and made opaque the same way as the ribbon colour. The one colour
                    // is stored as both top and bottom, and when both differ, SupplyColor is added
                    // to the list twice.
                    if(Integer.parseInt(r.getValue()) < 0) continue;

                    Color sc = Color.valueOf(Integer.parseInt(r.getValue()));
                    Color supplyColor = Color.valueOf(sc.red(), sc.green(), sc.blue(), 1F);

                    if (Objects.equals(getSupplyColorTop(), null) ||
                            !Objects.equals(getSupplyColorTop(), supplyColor)) {
                        setSupplyColorTop(supplyColor);
                        printerProperties.add(PrinterProperties.SupplyColor);
                    }

                    if (Objects.equals(getSupplyColorBottom(), null) ||
                            !Objects.equals(getSupplyColorBottom(), supplyColor)) {
                        setSupplyColorBottom(supplyColor);
                        printerProperties.add(PrinterProperties.SupplyColor);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateWidth)) {
                    // The reported integer is divided by 1000 for storage, so "25400" becomes
                    // 25.4. The early continue skips the response when the stored size times 1000
                    // equals the reported integer. Past that check, updateSupplyDimensions is set
                    // even if the double comparison below finds no change, so the dimension string
                    // is rebuilt.
                    if(Integer.parseInt(r.getValue()) < 0) continue;

                    if (_substrateWidth * 1000 == Integer.parseInt(r.getValue())) {
                        continue;
                    }

                    updateSupplyDimensions = true;
                    Double supplyWidth = (Double.parseDouble(r.getValue()) / 1000);
                    if (!(Double.valueOf(_substrateWidth).equals(supplyWidth))) {
                        _substrateWidth = supplyWidth;
                        printerProperties.add(PrinterProperties.SupplyWidth);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateHeight)) {
                    // Same handling as the width: "12700" is stored as 12.7 and reported as
                    // SupplyHeight.
                    if(Integer.parseInt(r.getValue()) < 0) continue;

                    if (_substrateHeight * 1000 == Integer.parseInt(r.getValue())) {
                        continue;
                    }

                    updateSupplyDimensions = true;
                    Double supplyHeight = (Double.parseDouble(r.getValue()) / 1000);
                    if (!Double.valueOf(_substrateHeight).equals(supplyHeight)) {
                        _substrateHeight = supplyHeight;
                        printerProperties.add(PrinterProperties.SupplyHeight);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateRemainingPercent)) {
                    // Only positive values are compared and reported. Zero or a negative value
                    // stores 0 without adding anything to the list, so a drop from 20 to 0 is not
                    // announced by this branch.
                    if (Integer.parseInt(r.getValue()) > 0) {
                        Integer remainingPercent = (Integer.parseInt(r.getValue()));
                        if (Objects.equals(getSupplyRemainingPercentage(), null) ||
                                !Objects.equals(getSupplyRemainingPercentage(), remainingPercent)) {
                            setSupplyRemainingPercentage(remainingPercent);
                            printerProperties.add(PrinterProperties.SupplyRemainingPercent);
                        }
                    } else {
                        setSupplyRemainingPercentage(0);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateIsInvalid)) {
                    // Inverted like RibbonIsInvalid: "true" means the supply is invalid, and only
                    // a change of validity is reported.
                    boolean isSupplyValid = !Boolean.parseBoolean(r.getValue().toLowerCase());
                    if (getValidSupply() != isSupplyValid) {
                        _validSupply = isSupplyValid;
                        printerProperties.add(PrinterProperties.SupplyInvalid);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateIsTearoff)) {
                    boolean supplyIsTearoff = Boolean.parseBoolean(r.getValue());
                    if (supplyIsTearoff() != supplyIsTearoff) {
                        setSupplyIsTearoff(supplyIsTearoff);
                        printerProperties.add(PrinterProperties.SupplyIsTearoff);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateIsContinuous)) {
                    // Continuous supply is the opposite of pre-sized, so "false" stores true. A
                    // stored null counts as a change, so the first reading is always reported.
                    Boolean supplyIsPreSized = !Boolean.parseBoolean(r.getValue().toLowerCase());
                    if (Objects.equals(_mediaIsPreSized, null) || !Objects.equals(_mediaIsPreSized, supplyIsPreSized)) {
                        _mediaIsPreSized = supplyIsPreSized;
                        printerProperties.add(PrinterProperties.SupplyIsPreSized);
                    }

                } else if (r.EqualTo(PICLProperties.SubstrateIsDirectThermal)) {
                    // A direct thermal supply clears the ribbon name and marks the ribbon invalid
                    // without reporting either. With the name empty and the ribbon invalid, later
                    // ribbon part numbers are ignored until RibbonIsInvalid reports a valid
                    // ribbon.
                    boolean supplyIsDirectThermal = Boolean.parseBoolean(r.getValue().toLowerCase());
                    if (supplyIsDirectThermal) {
                        _ribbonName = "";
                        _validRibbon = false;
                    }
                    if (!Objects.equals(_supplyIsDirectThermal, supplyIsDirectThermal)) {
                        _supplyIsDirectThermal = supplyIsDirectThermal;
                        printerProperties.add(PrinterProperties.SupplyIsDirectThermal);
                    }

                } else if (r.EqualTo(PICLProperties.DisplayedErrorBody)) {
                    // The displayed-error properties are stored without comparison and always
                    // request a status recompute. The MainEditor variants write the same fields,
                    // so whichever response comes later in the array wins.
                    _userErrorBody = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.DisplayedErrorRemedy)) {
                    _userErrorRemedy = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.DisplayedErrorSeverity)) {
                    _userErrorSeverity = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.DisplayedErrorShortTitle)) {
                    _userErrorShortTitle = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.DisplayedErrorTitle)) {
                    _userErrorTitle = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.MainEditorDisplayedErrorBody)) {
                    // Turns each literal sequence of two backslashes, r, two backslashes, n into a
                    // real carriage return and line feed before the body is shown.
                    _userErrorBody = r.getValue().replace("\\\\r\\\\n", "\r\n");
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.MainEditorDisplayedErrorRemedy)) {
                    _userErrorRemedy = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.MainEditorDisplayedErrorSeverity)) {
                    _userErrorSeverity = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.MainEditorDisplayedErrorTitle)) {
                    _userErrorTitle = r.getValue();
                    updateStatusDetails = true;
                } else if (r.EqualTo(PICLProperties.BatteryChargePercentage)) {
                    // The text "Invalid Value" marks a missing reading. It leaves the local value
                    // null, so the setter below stores 0.
                    Integer batteryLevelPercentage = null;
                    if (!r.getValue().equals("Invalid Value")) {
                        if (Integer.parseInt(r.getValue()) < 0) continue;

                        //values above 100% are clamped, and values below 2 are raised to 2 as the setter does
                        batteryLevelPercentage = Math.max(2, Math.min(Integer.parseInt(r.getValue()), 100));

                        // Because the compared value is already clamped, a printer that keeps
                        // reporting 1 matches the stored 2 and is not listed again.
                        if (Objects.equals(getBatteryLevelPercentage(), null) ||
                                !Objects.equals(getBatteryLevelPercentage(), batteryLevelPercentage)) {
                            setBatteryLevelPercentage(batteryLevelPercentage);
                            printerProperties.add(PrinterProperties.BatteryChargePercentage);
                        }
                    } else {
                        // An "Invalid Value" reading stores 0 through the setter and is reported
                        // only when 0 is not already stored.
                        if (!Objects.equals(getBatteryLevelPercentage(), null) && Objects.equals(getBatteryLevelPercentage(), 0))
                            continue;
                        setBatteryLevelPercentage(batteryLevelPercentage);
                        printerProperties.add(PrinterProperties.BatteryChargePercentage);
                    }

                } else if (r.EqualTo(PICLProperties.AcConnected)) {
                    // parseBoolean treats anything other than "true" in any case as false, so an
                    // unexpected text reads as no AC connection.
                    boolean isAcConnected = Boolean.parseBoolean(r.getValue());

                    if (getIsAcConnected() != isAcConnected) {
                        setIsAcConnected(isAcConnected);
                        printerProperties.add(PrinterProperties.AcConnected);
                    }
                } else if (r.EqualTo(PICLProperties.FirmwareVersion)) {

                    // Firmware is plain text; a stored null counts as a change, so the first
                    // version is always reported.
                    if (Objects.equals(getFirmwareVersion(), null) ||
                            !Objects.equals(getFirmwareVersion(), r.getValue())) {
                        setFirmwareVersion(r.getValue());
                        printerProperties.add(PrinterProperties.FirmwareVersion);
                    }
                }
            }

            // Rebuilt only when a width or height response got past its early skip, using the
            // sizes already divided by 1000.
            if (updateSupplyDimensions) {
                setSupplyDimensions(BuildSupplyDimensionString(_substrateWidth, _substrateHeight));
            }

            //Create an identified printer / zone object from the PICL properties that have come back.
            List<LabelZoneInfo> zoneDefinitions = setFullPiclIdentifiedPart(piclResponses);

            LabelOutputOrientation orientation;
            // The stored sizes are multiplied by 10000 for the label part, so a width of 25.4
            // becomes 254000. The part name and default Y number come from the fields set in the
            // loop.
            LabelPartInfo labelPartInfo = new LabelPartInfo();
            labelPartInfo.setZones(zoneDefinitions);
            labelPartInfo.setName(getSupplyName());
            labelPartInfo.setDefaultYNumber(getSubstrateYNumber());
            labelPartInfo.setWidth(getSubstrateWidth()*10000);
            labelPartInfo.setHeight(getSubstrateHeight()*10000);
            labelPartInfo.setMarginLeft(getLeftOffset()*10000);
            labelPartInfo.setMarginTop(getVerticalOffset()*10000);
            labelPartInfo.setContinuous(!getIsSupplyPreSized());

            // Continuous supply is laid out as landscape and pre-sized labels as portrait.
            orientation = LabelOutputOrientation.Portrait;

            if (labelPartInfo.isContinuous()) {
                orientation = LabelOutputOrientation.Landscape;
            }

            labelPartInfo.setOutputOrientation(orientation);
            IdentifiedPartInfo identifiedPartInfo = new IdentifiedPartInfo(getSubstrateYNumber(), labelPartInfo );
            _identifiedPart = identifiedPartInfo;

            // UpdatePrinterStatusDetails appends the changed status entries to this same list and
            // returns it.
            if (updateStatusDetails) {
                printerProperties = UpdatePrinterStatusDetails(printerProperties);
            }
        } catch (Exception ex) {
            //any failure stops the processing of the remaining responses
            System.out.println(ex.getMessage());
        }

        return printerProperties;
    }

    /**
     * BMP path: reads one BMPData record and compares its fields with the stored ones. It returns
     * null, not an empty list, when the service has no record. Only a BMPM710M610Data record
     * carries battery, charging and error status. Each recognised error status fills the four user
     * error fields with fixed resource keys and severity "Error", so UpdateConnectedPrinterStatus
     * later shows it as Error.
     */
    private List<PrinterProperties> UpdateWithLatestPiclBmpProperties(){
        //check to see if each property has changed, if changed store new value and add property to list of changes
        List<PrinterProperties> printerProperties = new ArrayList<>();

        boolean updateStatusDetails = false;
        boolean updateSupplyDimensions = false;
        BMPData latestResponse = null;

        latestResponse = _piclService.getLatestBMPBidiProperties();

        if (latestResponse == null) return null;

        // Objects.equals treats two nulls as equal, so a record with no ribbon part number is not
        // reported while no name is stored.
        if (!Objects.equals(_ribbonName, latestResponse.getRibbonPartNumber()))
        {
            printerProperties.add(PrinterProperties.RibbonPartNumber);
            _ribbonName = latestResponse.getRibbonPartNumber();
        }

        // Written straight to the field, bypassing the setter's lower bound of 2.
        if (_ribbonRemainingPercentage == null || _ribbonRemainingPercentage.intValue() != latestResponse.getRibbonRemainingPercentage())
        {
            printerProperties.add(PrinterProperties.RibbonRemainingPercent);
            _ribbonRemainingPercentage = latestResponse.getRibbonRemainingPercentage();
        }

        if (latestResponse instanceof BMPM710M610Data) {
            BMPM710M610Data m710Properties = (BMPM710M610Data) latestResponse;

            // Capped at 100 before both the comparison and the store, so a reading of 120 is
            // stored and compared as 100 and is not listed again on the next record.
            if (_batteryLevelPercentage == null || _batteryLevelPercentage.intValue() != Math.min(m710Properties.getBatteryChargePercent(), 100))
            {
                printerProperties.add(PrinterProperties.BatteryChargePercentage);
                _batteryLevelPercentage = Math.min(m710Properties.getBatteryChargePercent(), 100);
            }

            if (_isAcConnected != m710Properties.getIsCharging())
            {
                printerProperties.add(PrinterProperties.AcConnected);
                _isAcConnected = m710Properties.getIsCharging();
            }

            // Each block compares the same single status value, so at most one of them matches and
            // sets the error fields.
            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.HeadOpen)
            {
                _userErrorBody = "PrinterStatus_HeadOpen_ErrorBody";
                _userErrorRemedy = "PrinterStatus_HeadOpen_ErrorRemedy";
                _userErrorTitle = "PrinterStatus_HeadOpen_ErrorTitle";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.OutOfMedia)
            {
                _userErrorBody = "PrinterStatus_SubstrateRemainingOut_Description";
                _userErrorRemedy = "PrinterStatus_SubstrateRemainingOut_Remedy";
                _userErrorTitle = "PrinterStatus_SubstrateRemainingOut_Title";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.OutOfRibbon)
            {
                _userErrorBody = "PrinterStatus_OutOfRibbon_ErrorBody";
                _userErrorRemedy = "PrinterStatus_OutOfRibbon_ErrorRemedy";
                _userErrorTitle = "PrinterStatus_OutOfRibbon_ErrorTitle";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.NoMediaInstalled)
            {
                //no supply installed
                _userErrorBody = "PrinterStatus_NoMediaInstalled_ErrorBody";
                _userErrorRemedy = "PrinterStatus_NoMediaInstalled_ErrorRemedy";
                _userErrorTitle = "PrinterStatus_NoMediaInstalled_ErrorTitle";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.NoRibbonInstalled)
            {
                //no ribbon installed
                _userErrorBody =  "PrinterStatus_NoRibbonInstalled_ErrorBody";
                _userErrorRemedy = "PrinterStatus_NoRibbonInstalled_ErrorRemedy";
                _userErrorTitle =  "PrinterStatus_NoRibbonInstalled_ErrorTitle";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.InvalidMedia)
            {
                //invalid supply
                _userErrorBody =  "PrinterStatus_InvalidMedia_Description";
                _userErrorRemedy = "PrinterStatus_InvalidMedia_Remedy";
                _userErrorTitle =  "PrinterStatus_InvalidMedia_Title";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.Media_RibbonMismatch)
            {
                //supply and ribbon mismatch
                _userErrorBody =  "PrinterStatus_SupplyAndRibbonMismatch_Description";
                _userErrorRemedy = "PrinterStatus_SupplyAndRibbonMismatch_Remedy";
                _userErrorTitle =  "PrinterStatus_SupplyAndRibbonMismatch_Title";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.CutterJam)
            {
                //cutter error
                _userErrorBody =  "PrinterStatus_CutterJammed_Description";
                _userErrorRemedy = "PrinterStatus_CutterJammed_Remedy";
                _userErrorTitle =  "PrinterStatus_CutterJammed_Title";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }

            if (m710Properties.getPrinterErrorStatus() == BMPM710M610Data.ErrorStatuses.BatteryTooLow)
            {
                //battery too low
                _userErrorBody =  "PrinterStatus_BatteryLow_Description";
                _userErrorRemedy = "PrinterStatus_BatteryLow_Remedy";
                _userErrorTitle =  "PrinterStatus_BatteryLow";
                _userErrorSeverity = "Error";
                updateStatusDetails = true;
            }
        } else {
            // Records of other BMP types carry no validity, battery, AC or error information; only
            // the two validity flags are cleared.
            _validRibbon = false;
            _validSupply = false;
        }

        //clear a previous error when no error is reported
        if (!updateStatusDetails && _userErrorBody != null) {
            _userErrorSeverity =  "";
            _userErrorTitle =  "";
            _userErrorBody =  "";
            _userErrorRemedy = "";
            updateStatusDetails = true;
        }

        if (_supplyName == null || !Objects.equals(_supplyName, latestResponse.getPartNumber()))
        {
            printerProperties.add(PrinterProperties.SupplyName);
            _supplyName = latestResponse.getPartNumber();
        }

        // The numeric Y number is kept as text, so 12345 is stored as "12345". A change also
        // requests a status recompute.
        if (_substrateYNumber == null || !String.valueOf(latestResponse.getPartYNumber()).equals(_substrateYNumber))
        {
            printerProperties.add(PrinterProperties.SupplyYNumber);
            _substrateYNumber = String.valueOf(latestResponse.getPartYNumber());
            updateStatusDetails = true;
        }

        // Width and height are kept in the record's raw units. The dimension string below divides
        // them by 1000 and the label part multiplies them by 10, so a raw width of 2540 shows as
        // 2.54 and becomes 25400 in the label part.
        if (_substrateWidth != latestResponse.getLabelWidth())
        {
            printerProperties.add(PrinterProperties.SupplyWidth);
            _substrateWidth = latestResponse.getLabelWidth();
            updateSupplyDimensions = true;
        }

        if (_substrateHeight != latestResponse.getLabelHeight())
        {
            printerProperties.add(PrinterProperties.SupplyHeight);
            _substrateHeight = latestResponse.getLabelHeight();
            updateSupplyDimensions = true;
        }

        // Stored directly without the setter; a stored null counts as a change.
        if (_supplyRemainingPercentage == null || _supplyRemainingPercentage.intValue() != latestResponse.getSupplyRemainingPercentage())
        {
            printerProperties.add(PrinterProperties.SupplyRemainingPercent);
            _supplyRemainingPercentage = latestResponse.getSupplyRemainingPercentage();
        }

        // Pre-sized is the inverse of continuous, so a stored value equal to getIsContinuous means
        // the stored one is out of date. For example, a stored true with a continuous record flips
        // it to false and reports SupplyIsPreSized.
        if (_mediaIsPreSized == null || _mediaIsPreSized.booleanValue() == latestResponse.getIsContinuous()) {
            printerProperties.add(PrinterProperties.SupplyIsPreSized);
            _mediaIsPreSized = !latestResponse.getIsContinuous();
        }

        if (updateSupplyDimensions)
        {
            // Plain double division, so a raw 2540 gives 2.54 and a raw 500 gives 0.5.
            double width = _substrateWidth / 1000, height = _substrateHeight / 1000;

            _supplyDimensions = BuildSupplyDimensionString(width, height);
        }

        //Create an identified printer / zone object from the BMP properties that have come back.
        List<LabelZoneInfo> zones = new ArrayList<>();
        BMPZoneShape zoneShape;
        BMPZoneType zoneType;
        BMPRotation zoneRotation;
        LabelOutputOrientation orientation = LabelOutputOrientation.Landscape;

        //loop through the zones and create a zone and add it to the List of zones
        for (BMPZoneInfo bmpZone : latestResponse.getZones()) {
            LabelZoneInfo zone = new LabelZoneInfo();
            zone.setWidth(bmpZone.getWidth() * 10);
            zone.setHeight(bmpZone.getHeight() * 10);
            zone.setOffsetX(bmpZone.getXOffset() * 10);
            zone.setOffsetY(bmpZone.getYOffset() * 10);

            zoneType = bmpZone.getBmpZoneType();
            if (zoneType == BMPZoneType.Printable) {
                zone.setZoneType(ZoneType.Printable);
            } else {
                zone.setZoneType(ZoneType.Nonprintable);
            }

            zoneShape = bmpZone.getZoneShape();
            if (zoneShape == BMPZoneShape.Rectangle) {
                zone.setZoneShape(ZoneShape.Rectangle);
            } else {
                zone.setZoneShape(ZoneShape.Circle);
            }

            zoneRotation = bmpZone.getRotation();
            // Any rotation other than Landscape counts as Portrait.
            if (zoneRotation == BMPRotation.Landscape) {
                orientation = LabelOutputOrientation.Landscape;
            } else {
                orientation = LabelOutputOrientation.Portrait;
            }

            zones.add(zone);
        }

        // Built the same way as on the PICL path, but with a factor of 10 instead of 10000 for
        // sizes and margins.
        LabelPartInfo labelPartInfo = new LabelPartInfo();
        labelPartInfo.setZones(zones);
        labelPartInfo.setName(getSupplyName());
        labelPartInfo.setDefaultYNumber(getSubstrateYNumber());
        labelPartInfo.setWidth(getSubstrateWidth()*10);
        labelPartInfo.setHeight(getSubstrateHeight()*10);
        labelPartInfo.setMarginLeft(getLeftOffset()*10);
        labelPartInfo.setMarginTop(getVerticalOffset()*10);
        labelPartInfo.setContinuous(!getIsSupplyPreSized());

        labelPartInfo.setOutputOrientation(orientation);
        IdentifiedPartInfo identifiedPartInfo = new IdentifiedPartInfo(getSubstrateYNumber(), labelPartInfo);
        _identifiedPart = identifiedPartInfo;

        if (updateStatusDetails) {
            printerProperties = UpdatePrinterStatusDetails(printerProperties);
        }

        return printerProperties;
    }

    /**
     * Builds exactly four zones, for areas 0 to 3, from the per-area PICL properties and returns
     * them in that order. An area with no responses stays a default LabelZoneInfo. Responses whose
     * status is "Property Not Found" are skipped, and a later response for the same property
     * overwrites an earlier one.
     */
    private List<LabelZoneInfo> setFullPiclIdentifiedPart(PropertyGetResponse[] properties) {
        //create a zone models
        LabelZoneInfo zone0 = new LabelZoneInfo();
        LabelZoneInfo zone1 = new LabelZoneInfo();
        LabelZoneInfo zone2 = new LabelZoneInfo();
        LabelZoneInfo zone3 = new LabelZoneInfo();

        //fill zone model with values from PICL properties
        for (PropertyGetResponse r : properties) {
            // The status text is compared exactly; every other status falls through to the
            // property checks.
            if(r.getStatus().equals("Property Not Found")) continue;
            if (r.EqualTo(PICLProperties.SubstrateArea0IsPrintable)) {
                boolean printable = Boolean.parseBoolean(r.getValue());
                if (printable) {
                    zone0.setZoneType(ZoneType.Printable);
                } else {
                    zone0.setZoneType(ZoneType.Nonprintable);
                }
            } else if (r.EqualTo(PICLProperties.SubstrateArea0Shape)) {
                ZoneShape shape;
                // "Oval" is the only shape text mapped by hand. Any other text goes through
                // ZoneShape.valueOf, which throws IllegalArgumentException for a name that is not
                // a ZoneShape constant. That exception ends UpdateWithLatestProperties through its
                // catch.
                if (r.getValue().equals("Oval")) {
                    shape = ZoneShape.Circle;
                } else {
                    shape = ZoneShape.valueOf(r.getValue());
                }

                zone0.setZoneShape(shape);
            } else if (r.EqualTo(PICLProperties.SubstrateArea0Width)) {
                // Sizes and offsets are decimal strings multiplied by 10, so "2.5" becomes 25.0.
                zone0.setWidth(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea0Height)) {
                zone0.setHeight(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea0HorizontalOffset)) {
                zone0.setOffsetX(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea0VerticalOffset)) {
                zone0.setOffsetY(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea0Rotation)) {
                // Rotation must be an integer string; a decimal value makes parseInt throw.
                zone0.setRotation(Integer.parseInt(r.getValue()));
            } else if (r.EqualTo(PICLProperties.SubstrateArea1IsPrintable)) {
                boolean printable;
                printable = Boolean.parseBoolean(r.getValue());
                if (printable) {
                    zone1.setZoneType(ZoneType.Printable);
                } else {
                    zone1.setZoneType(ZoneType.Nonprintable);
                }
            } else if (r.EqualTo(PICLProperties.SubstrateArea1Shape)) {

                ZoneShape shape;
                if (r.getValue().equals("Oval")) {
                    shape = ZoneShape.Circle;
                } else {
                    shape = ZoneShape.valueOf(r.getValue());
                }

                zone1.setZoneShape(shape);
            } else if (r.EqualTo(PICLProperties.SubstrateArea1Width)) {
                zone1.setWidth(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea1Height)) {
                zone1.setHeight(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea1HorizontalOffset)) {
                zone1.setOffsetX(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea1VerticalOffset)) {
                zone1.setOffsetY(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea1Rotation)) {
                zone1.setRotation(Integer.parseInt(r.getValue()));
            } else if (r.EqualTo(PICLProperties.SubstrateArea2IsPrintable)) {
                boolean printable;
                printable = Boolean.parseBoolean(r.getValue());
                if (printable) {
                    zone2.setZoneType(ZoneType.Printable);
                } else {
                    zone2.setZoneType(ZoneType.Nonprintable);
                }
            } else if (r.EqualTo(PICLProperties.SubstrateArea2Shape)) {

                ZoneShape shape;
                if (r.getValue().equals("Oval")) {
                    shape = ZoneShape.Circle;
                } else {
                    shape = ZoneShape.valueOf(r.getValue());
                }

                zone2.setZoneShape(shape);
            } else if (r.EqualTo(PICLProperties.SubstrateArea2Width)) {
                zone2.setWidth(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea2Height)) {
                zone2.setHeight(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea2HorizontalOffset)) {
                zone2.setOffsetX(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea2VerticalOffset)) {
                zone2.setOffsetY(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea2Rotation)) {
                zone2.setRotation(Integer.parseInt(r.getValue()));
            } else if (r.EqualTo(PICLProperties.SubstrateArea3IsPrintable)) {
                boolean printable;
                printable = Boolean.parseBoolean(r.getValue());
                if (printable) {
                    zone3.setZoneType(ZoneType.Printable);
                } else {
                    zone3.setZoneType(ZoneType.Nonprintable);
                }
            } else if (r.EqualTo(PICLProperties.SubstrateArea3Shape)) {

                ZoneShape shape;
                if (r.getValue().equals("Oval")) {
                    shape = ZoneShape.Circle;
                } else {
                    shape = ZoneShape.valueOf(r.getValue());
                }

                zone3.setZoneShape(shape);
            } else if (r.EqualTo(PICLProperties.SubstrateArea3Width)) {
                zone3.setWidth(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea3Height)) {
                zone3.setHeight(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea3HorizontalOffset)) {
                zone3.setOffsetX(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea3VerticalOffset)) {
                zone3.setOffsetY(Double.parseDouble(r.getValue()) * 10);
            } else if (r.EqualTo(PICLProperties.SubstrateArea3Rotation)) {
                zone3.setRotation(Integer.parseInt(r.getValue()));
            }
        }

        //create a list and add the zones
        List<LabelZoneInfo> zones = new ArrayList<>();
        // The list order fixes the zone index, with area 0 first and area 3 last.
        zones.add(zone0);
        zones.add(zone1);
        zones.add(zone2);
        zones.add(zone3);

        return zones;
    }

    /**
     * Counts the queue entries that are not PrintComplete, with a null queue counting as 0. It
     * notifies the external listeners with JobsInQueue only when that count changed. The queue
     * list itself is stored after the listeners run, so a listener that reads getPrintQueueEntries
     * during the callback still sees the previous list.
     */
    private void UpdatePrintJobQueue(Object discoveredPrinterInformation) {
        List<PrintQueueEntry> printQueueEntries = _piclService.GetLatestPrintQueue();

        //update the JobsInQueue and notify the listeners when it changed
        int oldJobsInQueue = getJobsInQueue();

        long newJobsInQueue_temp = 0;
        if (printQueueEntries != null) {
            // For example, two complete entries and one entry in any other state give a count of
            // 1.
            newJobsInQueue_temp = printQueueEntries.stream().filter((i -> i.getJobStatus() != PrintJobStatus.PrintComplete)).count();
            setJobsInQueue((int) newJobsInQueue_temp);
        } else {
            newJobsInQueue_temp = 0;
            setJobsInQueue(0);
        }

        int newJobsInQueue = (int)newJobsInQueue_temp;

        if (externalPrinterConnectionListeners != null) {
            if (oldJobsInQueue != newJobsInQueue) {
                for (PrinterUpdateListener l : externalPrinterConnectionListeners)
                {
                    // Each listener receives a one-element list holding only JobsInQueue.
                    l.PrinterUpdate(Arrays.asList(PrinterProperties.JobsInQueue));
                }
            }
        }

        setPrintQueueEntries(printQueueEntries);
    }


    /**
     * Formats height first, then width, joined by " x ". Each value is rounded with MathUtil.round
     * before StringBuilder.append(double), which writes like Double.toString, so a whole number
     * shows with ".0".
     */
    private String BuildSupplyDimensionString(double width, double height) {
        double roundedHeight = MathUtil.round(height,2, 4);
        double roundedWidth = MathUtil.round(width,2, 4);

        return new StringBuilder().append(roundedHeight).append(" x ").append(roundedWidth).toString();
    }

    /**
     * Only the exact, case-sensitive text "Error" maps to Error. Every other value, including an
     * empty string or null, maps to Warning.
     */
    private static PrinterStatusDetailsModel.PrinterStatus UserErrorSeverityToPrinterStatus(String userErrorSeverity) {
        if ("Error".equals(userErrorSeverity)) return PrinterStatusDetailsModel.PrinterStatus.Error;
        else return PrinterStatusDetailsModel.PrinterStatus.Warning;
    }

    /**
     * Does nothing when handed the instance already stored; otherwise it stores the model directly
     * on the calling thread.
     */
    private void UpdatePrinterStatusDetailsOnUiThread(PrinterStatusDetailsModel localStatusModel) {
        if (getPrinterStatusDetailsModel() == localStatusModel) {
            return;
        }
        
        try {
            setPrinterStatusDetailsModel(localStatusModel);

        } catch (Throwable e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Y number of the loaded supply, as text. The BLE path stores an empty string when no part is
     * identified, unless the model is PrinterData.M511PrinterName and a media Y number is present.
     */
    private String _substrateYNumber;

    /**
     * Registers this instance as an internal listener, then either loads the given printer or
     * installs a NoPrinter model. The argument must be a PrinterInformation or null, since it is
     * cast directly. A loaded printer's driver name must appear in
     * SdkPrinterData.SdkPrinterDataList, because findFirst().get() throws NoSuchElementException
     * when nothing matches.
     */
    public PrinterStatusViewModel(DiscoveredPrinterInformation printerInformation, List<PrinterUpdateListener> externalPrinterConnectionListeners) {

        this.externalPrinterConnectionListeners = new ArrayList<>();
        PrinterInformation pce = (PrinterInformation)printerInformation;

        _piclService = PrinterConnectionHelper.PICLServiceInstance();
        this.externalPrinterConnectionListeners = externalPrinterConnectionListeners;
        // Both services take a list, so a one-element list holding this instance is passed to
        // each.
        List<InternalPrinterConnectionListener> l = new ArrayList<InternalPrinterConnectionListener>();
        l.add(this);
        _piclService.addInternalPrinterConnectionListeners(l);//add any other printer connection listeners here
        BleMonitoringEngine.addInternalPrinterConnectionListeners(l);

        // A null argument leaves _printerInformation null, so the PICL flag check and the image
        // lookup below are skipped.
        if (pce != null) {
            LoadPrinterInformation(pce);
        } else {
            PrinterStatusDetailsModel localStatusModel = new PrinterStatusDetailsModel();
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.NoPrinter);
            localStatusModel.setIsAeppPrinter(false);
            setPrinterStatusDetailsModel(localStatusModel);
        }
        // Checked after the load so that the status reflects the first update.
        if(_printerInformation != null && _printerInformation.isPiclEnabled() && (getPrinterStatusDetailsModel().getCurrentStatus() == PrinterStatusDetailsModel.PrinterStatus.Connected ||
                getPrinterStatusDetailsModel().getCurrentStatus() == PrinterStatusDetailsModel.PrinterStatus.Error ||
                getPrinterStatusDetailsModel().getCurrentStatus() == PrinterStatusDetailsModel.PrinterStatus.Warning)) {
            IsPiclEnabledAndActivePrinter = true;
        }

        //update printer image from the printer data
        SdkPrinterData m = null;
        if(_printerInformation != null) {
            m = SdkPrinterData.SdkPrinterDataList.stream().filter(i -> i.getPrinterData().getDriverName().equals(_printerInformation.getDriverName())).findFirst().get();
        }

        if (m != null) {
            setPrinterImage(m.getImageFile());
            setPrinterSupportsCuttingTearOffSupplies(m.getPrinterData().isSupportsCuttingTearOffSupplies());
            setIsCartridgeBasedPrinter(m.getIsCartridgeBased());
        }
    }

    /**
     * Stores the printer and refreshes everything once. A null printer sets the no-selection name
     * and a NoPrinter status on the existing model object. Otherwise the image and capability
     * flags come from SdkPrinterData and an update path is chosen. AEPP printers on BLE without
     * PICL or BMP use the BLE state, other AEPP printers use PICL properties, and non-AEPP
     * printers use the BMP record; each path is followed by a print queue refresh. The change
     * lists these calls return are not forwarded to listeners.
     */
    public void LoadPrinterInformation(PrinterInformation printerInformation) {
        BlePiclState blePiclState;

        _printerInformation = printerInformation;

        if (printerInformation == null) {
            setPrinterName("PrinterStatus_NoSelectedPrinter");
            getPrinterStatusDetailsModel().setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.NoPrinter);
        } else {
            setPrinterName(printerInformation.getName());
            setPrinterModel(_printerInformation.getDriverName());
            // Wifi, Bluetooth and BLE are the only mapped classes; any other class leaves the
            // connection type as it was.
            if (printerInformation instanceof WifiPrinterInformation) {
                setConnectionType(ConnectionType.Wifi);
                boolean isWifiDirect = ((WifiPrinterInformation)printerInformation).isWifiDirect();
            } else if (printerInformation instanceof BluetoothPrinterInformation) {
                setConnectionType(ConnectionType.Bluetooth);
            } else if (printerInformation instanceof BleGenericPrinterInformation) {
                setConnectionType(ConnectionType.BLE);
            }

            SdkPrinterData m = SdkPrinterData.SdkPrinterDataList.stream().filter(i -> i.getPrinterData().getDriverName().equals(_printerInformation.getDriverName())).findFirst().get();
            setPrinterImage(m.getImageFile());
            setIsCartridgeBasedPrinter(m.getIsCartridgeBased());
            setPrinterSupportsCuttingTearOffSupplies(m.getPrinterData().isSupportsCuttingTearOffSupplies());

            // isAepp from the matching SdkPrinterData entry decides between the PICL or BLE paths
            // and the BMP path.
            if (m.getPrinterData().isAepp()) {
                if(_connectionType == ConnectionType.BLE && !printerInformation.isPiclEnabled() && !printerInformation.isBmpProtocol()){
                    // Publishes the status from the monitoring engine state first. The BLE state,
                    // when present, then replaces it with its own model.
                    UpdateBlePrinterConnectionStatus(BleMonitoringEngine.getMonitoringEngineState());

                    blePiclState = BleMonitoringEngine.getBlePiclState();
                    if(blePiclState != null) UpdateWithLatestBleProperties(printerInformation, blePiclState);

                    UpdatePrintJobQueue(this);
                }
                else{
                    UpdateWithLatestProperties();
                    UpdatePrintJobQueue(this);
                }
            } else {
                UpdateWithLatestPiclBmpProperties();
                UpdatePrintJobQueue(this);
            }
        }
    }

    //region External Properties

    public PICLService getPiclService() {
        return _piclService;
    }

    public PrinterInformation getPrinterInformation() {
        return _printerInformation;
    }

    public void setPrinterInformation(PrinterInformation printerInformation) {
        this._printerInformation = printerInformation;
    }

    public PrinterStatusDetailsModel getPrinterStatusDetailsModel() {
        return _printerStatusDetailsModel;
    }

    public void setPrinterStatusDetailsModel(PrinterStatusDetailsModel printerStatusDetailsModel) {
        this._printerStatusDetailsModel = printerStatusDetailsModel;
    }

    public String getUserErrorBody() {
        return _userErrorBody;
    }

    public void setUserErrorBody(String userErrorBody) {
        this._userErrorBody = userErrorBody;
    }

    private String _userErrorBody = "";

    public String getUserErrorRemedy() {
        return _userErrorRemedy;
    }

    public void setUserErrorRemedy(String userErrorRemedy) {
        this._userErrorRemedy = userErrorRemedy;
    }

    private String _userErrorRemedy = "";

    public String getUserErrorSeverity() {
        return _userErrorSeverity;
    }

    public void setUserErrorSeverity(String userErrorSeverity) {
        this._userErrorSeverity = userErrorSeverity;
    }

    private String _userErrorSeverity = "";

    public String getUserErrorShortTitle() {
        return _userErrorShortTitle;
    }

    public void setUserErrorShortTitle(String userErrorShortTitle) {
        this._userErrorShortTitle = userErrorShortTitle;
    }

    private String _userErrorShortTitle = "";

    public String getUserErrorTitle() {
        return _userErrorTitle;
    }

    public void setUserErrorTitle(String userErrorTitle) {
        this._userErrorTitle = userErrorTitle;
    }

    private String _userErrorTitle = "";

    /**
     * Returns the label from the most recent update; _identifiedPart stays null until one of the
     * update methods has set it.
     */
    public LabelPartInfo getLabel() {
        return _identifiedPart.labelPartInfo;
    }

    public String getSubstrateYNumber() {
        return _substrateYNumber;
    }

    public void setSubstrateYNumber(String substrateYNumber) {
        this._substrateYNumber = substrateYNumber;
    }

    public double getSubstrateWidth() {
        return _substrateWidth;
    }

    public void setSubstrateWidth(double substrateWidth) {
        this._substrateWidth = substrateWidth;
    }

    private double _substrateWidth;

    public double getSubstrateHeight() {
        return _substrateHeight;
    }

    public void setSubstrateHeight(double substrateHeight) {
        this._substrateHeight = substrateHeight;
    }

    private double _substrateHeight;

    public String getPrinterName() {
        return _printerName;
    }

    public void setPrinterName(String printerName) {
        this._printerName = printerName;
    }

    public String getFirmwareVersion() {
        return _firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this._firmwareVersion = firmwareVersion;
    }

    public void setPrinterImage(String printerImage) {
        this._printerImage = printerImage;
    }

    public String getPrinterModel() {
        return _printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this._printerModel = printerModel;
    }

    public String getSupplyName() {
        return _supplyName;
    }

    public void setSupplyName(String supplyName) {
        this._supplyName = supplyName;
    }

    public boolean getValidSupply() {
        return _validSupply;
    }

    public boolean getValidRibbon() {
        return _validRibbon;
    }

    public boolean getIsCartridgeBasedPrinter() {
        return _isCartridgeBasedPrinter;
    }

    public void setIsCartridgeBasedPrinter(boolean isCartridgeBasedPrinter) {
        this._isCartridgeBasedPrinter = isCartridgeBasedPrinter;
    }

    public String getSupplyDimensions() {
        return _supplyDimensions;
    }

    public void setSupplyDimensions(String supplyDimensions) {
        this._supplyDimensions = supplyDimensions;
    }

    public double getLeftOffset() {
        return _leftOffset;
    }

    public void setLeftOffset(double leftOffset) {
        this._leftOffset = leftOffset;
    }

    public double getVerticalOffset() {
        return _verticalOffset;
    }

    public void setVerticalOffset(double verticalOffset) {
        this._verticalOffset = verticalOffset;
    }

    public Color getSupplyColorTop() {
        return _supplyColorTop;
    }

    public void setSupplyColorTop(Color supplyColor) {
        this._supplyColorTop = supplyColor;
    }

    public Color getSupplyColorBottom() {
        return _supplyColorBottom;
    }

    public void setSupplyColorBottom(Color supplyColor) {
        this._supplyColorBottom = supplyColor;
    }

    public Integer getSupplyRemainingPercentage() {
        return this._supplyRemainingPercentage;
    }

    /**
     * Null becomes 0, and other values are stored unchanged, with no lower bound, unlike the
     * ribbon and battery setters.
     */
    public void setSupplyRemainingPercentage(Integer supplyRemainingPercentage) {
        if (supplyRemainingPercentage == null) {
            this._supplyRemainingPercentage = 0;
        } else {
            this._supplyRemainingPercentage = supplyRemainingPercentage;
        }
    }

    public boolean supplyIsTearoff() {
        return this._supplyIsTearoff;
    }

    public void setSupplyIsTearoff(boolean supplyIsTearoff) {
        this._supplyIsTearoff = supplyIsTearoff;
    }

    public boolean getPrinterSupportsCuttingTearOffSupplies() {
        return this._printerSupportsCuttingTearOffSupplies;
    }

    public void setPrinterSupportsCuttingTearOffSupplies(boolean printerSupportsCuttingTearOffSupplies) {
        this._printerSupportsCuttingTearOffSupplies = printerSupportsCuttingTearOffSupplies;
    }

    public String getRibbonName() {
        return _ribbonName;
    }

    public void setRibbonName(String ribbonName) {
        this._ribbonName = ribbonName;
    }

    public Color getRibbonColor() {
        return _ribbonColor;
    }

    public void setRibbonColor(Color ribbonColor) {
        this._ribbonColor = ribbonColor;
    }

    public Integer getRibbonRemainingPercentage() {
        return this._ribbonRemainingPercentage;
    }

    /**
     * Null becomes 0 and any other value is raised to at least 2, so a reading of 0 is stored as 2
     * and 0 is stored only for null.
     */
    public void setRibbonRemainingPercentage(Integer ribbonRemainingPercentage) {
        if (ribbonRemainingPercentage == null) {
            this._ribbonRemainingPercentage = 0;
        } else {
            this._ribbonRemainingPercentage = Math.max(2, ribbonRemainingPercentage);
        }
    }

    public Integer getBatteryLevelPercentage() {
        return this._batteryLevelPercentage;
    }

    /**
     * Same rule as the ribbon setter: null gives 0, a reading of 1 gives 2, and 50 stays 50.
     */
    public void setBatteryLevelPercentage(Integer batteryLevelPercentage) {
        if (batteryLevelPercentage == null) {
            this._batteryLevelPercentage = 0;
        } else {
            this._batteryLevelPercentage = Math.max(2, batteryLevelPercentage);
        }
    }

    public boolean getIsAcConnected() {
        return this._isAcConnected;
    }

    public void setIsAcConnected(boolean isAcConnected) {
        this._isAcConnected = isAcConnected;
    }

    public ConnectionType getConnectionType() {
        return _connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        _connectionType = connectionType;
    }

    public int getJobsInQueue() {
        return this._jobsInQueue;
    }

    public void setJobsInQueue(int jobsInQueue) {
        this._jobsInQueue = jobsInQueue;
    }

    public List<PrintQueueEntry> getPrintQueueEntries() {
        return _printQueueEntries;
    }

    public void setPrintQueueEntries(List<PrintQueueEntry> printQueueEntries) {
        this._printQueueEntries = printQueueEntries;
    }

    public boolean getShowLastCheckedStatusText() {
        return _showLastCheckedStatusText;
    }

    public void setShowLastCheckedStatusText(boolean _showLastCheckedStatusText) {
        this._showLastCheckedStatusText = _showLastCheckedStatusText;
    }

    /**
     * Returns the enum constant name of the last BLE status, such as "Connected", so at least one
     * BLE update must have run first.
     */
    public String getlastCheckedStatusText() {
        return _lastCheckedStatusText.name();
    }

    public void setlastCheckedStatusText(PrinterStatusDetailsModel.PrinterStatus _lastCheckedStatusText) {
        this._lastCheckedStatusText = _lastCheckedStatusText;
    }

    /**
     * May return null before any pre-sized, continuous or die-cut reading has arrived.
     */
    public Boolean getIsSupplyPreSized() {
        return _mediaIsPreSized;
    }

    public void setIsSupplyPreSized(Boolean mediaIsPreSized) {
        this._mediaIsPreSized = mediaIsPreSized;
    }

    private Boolean _mediaIsPreSized;

    public boolean getIsSupplyDirectThermal() {
        return _supplyIsDirectThermal;
    }

    public void setIsSupplyDirectThermal(boolean supplyIsDirectThermal) {
        this._supplyIsDirectThermal = supplyIsDirectThermal;
    }

    public PostPrintAccessoryType getPostPrintAccessoryType() {
        return _postPrintAccessoryType;
    }

    public Integer getPrinterDpi() {
        return _printerDpi;
    }
    //endregion External Properties

    public List<PrinterProperties> UpdateWithLatestBleProperties(PrinterInformation printerInformation, BlePiclState blePiclState){
        List<PrinterProperties> printerPropertyUpdates = new ArrayList<>();
        PrinterStatusDetailsModel localStatusModel = new PrinterStatusDetailsModel();

        // Every later read of _identifiedPart in this method needs the BLE state to supply a
        // non-null part.
        _identifiedPart = blePiclState.getIdentifiedPart();

        localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
        localStatusModel.setMessageTitle("PrinterStatus_Initialized_Title");
        localStatusModel.setMessage("PrinterStatus_Initialized");
        localStatusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");

        if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.MediaIsInvalid)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_InvalidMedia_Title");
            localStatusModel.setMessage("PrinterStatus_InvalidMedia");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_InvalidMedia_Remedy");

            // For example, invalid media reported on two updates in a row lists the four status
            // entries only on the first, because the second finds the same title recorded.
            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_InvalidMedia_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.CutError)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_CutError_Title");
            localStatusModel.setMessage("PrinterStatus_CutError");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_CutError_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_CutError_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.SubstrateRemainingOut)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_SubstrateRemainingOut_Title");
            localStatusModel.setMessage("PrinterStatus_SubstrateRemainingOut");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_SubstrateRemainingOut_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_SubstrateRemainingOut_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.LowPowerError)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_LowPower_Title");
            localStatusModel.setMessage("PrinterStatus_LowPower");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_LowPower_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_LowPower_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add((PrinterProperties.MessageTitle));
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.SubstrateOutError)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_SubstrateOut_Title");
            localStatusModel.setMessage("PrinterStatus_SubstrateOut");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_SubstrateOut_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_SubstrateOut_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.HeadOpenErrorIdentifier)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_HeadOpen_Title");
            localStatusModel.setMessage("PrinterStatus_HeadOpen");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_HeadOpen_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_HeadOpen_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.LeadingEdgeErrorIdentifier)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_LeadingEdge_Title");
            localStatusModel.setMessage("PrinterStatus_LeadingEdge");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_LeadingEdge_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_LeadingEdge_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }
        else if(blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.SubstrateStallErrorIdentifier)){
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
            localStatusModel.setMessageTitle("PrinterStatus_SubstrateStall_Title");
            localStatusModel.setMessage("PrinterStatus_SubstrateStall");
            localStatusModel.setRemedyExplanationMessage("PrinterStatus_SubstrateStall_Remedy");

            if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_SubstrateStall_Title")) {
                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }

        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.FirmwareVersion)){
            // The value is read from the response map by key. A missing entry gives null, which is
            // compared and stored as null.
            BlePiclState.StringPiclValue v = (BlePiclState.StringPiclValue) blePiclState.getPiclResponses().get(BlePiclState.PropertyKey.FirmwareVersion.keyValue);
            String value = v != null ? v.value : null;

            if(!(Objects.equals(value, _firmwareVersion))){
                setFirmwareVersion(v != null ? v.value : null);
                printerPropertyUpdates.add(PrinterProperties.FirmwareVersion);
            }
        }

        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.ShutdownTimeoutInMins)){
            BlePiclState.IntegerPiclValue v = (BlePiclState.IntegerPiclValue) blePiclState.getPiclValue(BlePiclState.PropertyKey.ShutdownTimeoutInMins);
            int val = v.value;

            // Stored straight into the public field, not through a setter; AutoShutoffTime is
            // listed only when the minutes differ.
            if(val != _autoShutoffTimeInMinutes){
                _autoShutoffTimeInMinutes = val;
                printerPropertyUpdates.add(PrinterProperties.AutoShutoffTime);
            }
        }

        boolean acConnected;
        // Unlike the other values, this is not gated by tryGetValue, so the stored AC state
        // follows isPropertyTrue on every update.
        if((acConnected = blePiclState.isPropertyTrue(blePiclState, BlePiclState.PropertyKey.BatteryACConnected)) != _isAcConnected){
            setIsAcConnected(acConnected);
            printerPropertyUpdates.add(PrinterProperties.AcConnected);
        }

        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.BatteryChargeStatus)){
            BlePiclState.StringPiclValue v = (BlePiclState.StringPiclValue) blePiclState.getPiclResponses().get(BlePiclState.PropertyKey.BatteryChargeStatus.keyValue);

            if(v != null){
                // The charge text is lower-cased and mapped to fixed levels: low 11, medium 50,
                // mediumabove 75, high 100, anything else 9. Only the fallback 9 is below the
                // threshold of 10 used next. None of these levels is listed as a change by itself.
                switch (v.value.toLowerCase()){
                    case "low" :
                        setBatteryLevelPercentage(11);
                        break;
                    case "mediumabove" :
                        setBatteryLevelPercentage(75);
                        break;
                    case "medium" :
                        setBatteryLevelPercentage(50);
                        break;
                    case "high" :
                        setBatteryLevelPercentage(100);
                        break;
                    default:
                        setBatteryLevelPercentage(9);
                        break;
                }
            }
        }

        // For example, a state with an unrecognised charge text gives 9. On the first such update,
        // with the shared flag false and no error shown, only the flag is set. On the next update
        // the flag is already true, so the status becomes the BatteryLow Warning. A level of 10 or
        // more clears the flag again.
        if(_batteryLevelPercentage != null){
            if(_batteryLevelPercentage >= 10){
                _lastPrinterWarnedThatBatteryIsLow = new Pair<String, Boolean>(printerInformation.getName(), false);
            }
            //The first low reading is only recorded, later readings raise the warning
            else if( !_lastPrinterWarnedThatBatteryIsLow.second && localStatusModel.getCurrentStatus() != PrinterStatusDetailsModel.PrinterStatus.Error){
                _lastPrinterWarnedThatBatteryIsLow = new Pair<String, Boolean>(printerInformation.getName(), true);
            }
            else if(_batteryLevelPercentage < 10){
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                localStatusModel.setMessageTitle("PrinterStatus_BatteryLow_Title");
                localStatusModel.setMessage("PrinterStatus_BatteryLow");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_BatteryLow_Remedy");

                // BatteryChargePercentage is listed only together with the warning, the first time
                // its title appears.
                if(!Objects.equals(_lastCheckedMessageTitle, "PrinterStatus_BatteryLow_Title")){
                    printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                    printerPropertyUpdates.add(PrinterProperties.Message);
                    printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                    printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
                    printerPropertyUpdates.add(PrinterProperties.BatteryChargePercentage);
                }
            }
        }

        // A change is listed only when a previous value exists and differs. The value is then
        // stored unconditionally, so the first reading is kept without being listed, and a missing
        // entry stores 0.
        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.SubstrateRemainingPercent)){
            BlePiclState.IntegerPiclValue piclResponse = (BlePiclState.IntegerPiclValue) blePiclState.getPiclResponses().get(BlePiclState.PropertyKey.SubstrateRemainingPercent.keyValue);

            if(piclResponse != null){
                if(_supplyRemainingPercentage != null && piclResponse.value != _supplyRemainingPercentage.intValue()){
                    setSupplyRemainingPercentage(piclResponse.value);
                    printerPropertyUpdates.add(PrinterProperties.SupplyRemainingPercent);
                }
            }

            setSupplyRemainingPercentage(piclResponse != null ? piclResponse.value : 0);
        }

        // An identified part supplies the name, Y number and colours. A null tape or ribbon colour
        // stores the white or black default instead.
        if(_identifiedPart.getPartName() != null){
            if(!Objects.equals(_supplyName, _identifiedPart.getPartName())){
                printerPropertyUpdates.add(PrinterProperties.SupplyName);
                _supplyName = _identifiedPart.getPartName();
            }

            if(!Objects.equals(_substrateYNumber, _identifiedPart.getYNumber())){
                printerPropertyUpdates.add(PrinterProperties.SupplyYNumber);
                _substrateYNumber = _identifiedPart.getYNumber();
            }

            if(!Objects.equals(_supplyColorTop, _identifiedPart.getTapeColor())){
                printerPropertyUpdates.add(PrinterProperties.SupplyColor);
                _supplyColorTop = _identifiedPart.getTapeColor() != null ? _identifiedPart.getTapeColor() : Colors.WHITE;
            }

            if(!Objects.equals(_ribbonColor, _identifiedPart.getRibbonColor())){
                printerPropertyUpdates.add(PrinterProperties.RibbonColor);
                _ribbonColor = _identifiedPart.getRibbonColor() != null ? _identifiedPart.getRibbonColor() : Colors.BLACK;
            }
        }
        else{
            // With no identified part, a printer whose model equals PrinterData.M511PrinterName
            // and that reports a media Y number keeps that number as text and clears only the
            // name. Any other printer clears both the name and the Y number.
            if(Objects.equals(_printerModel, PrinterData.M511PrinterName) && blePiclState.tryGetValue(BlePiclState.PropertyKey.MediaYNumberIdentifier)){
                if(!("".equals(_supplyName))){
                    _supplyName = "";
                    printerPropertyUpdates.add(PrinterProperties.SupplyName);
                }

                BlePiclState.IntegerPiclValue piclResponse = (BlePiclState.IntegerPiclValue) blePiclState.getPiclResponses().get(BlePiclState.PropertyKey.MediaYNumberIdentifier.keyValue);
                if(piclResponse != null && !(String.valueOf(piclResponse.value).equals(_substrateYNumber))){
                    printerPropertyUpdates.add(PrinterProperties.SupplyYNumber);
                    _substrateYNumber = String.valueOf(piclResponse.value);
                }
            }
            else{
                // Both fields are compared against an empty string, so a stored null is also
                // cleared and listed once.
                if(!"".equals(_substrateYNumber)){
                    _substrateYNumber = "";
                    printerPropertyUpdates.add(PrinterProperties.SupplyYNumber);
                }

                if(!"".equals(_supplyName)){
                    _supplyName = "";
                    printerPropertyUpdates.add(PrinterProperties.SupplyName);
                }
            }
        }

        // Sizes are taken only when both printable height and width are present. They are compared
        // using the part from blePiclState and stored from _identifiedPart, which was read from
        // the same state at the start. The dimension string is rebuilt every time this block runs.
        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.SubstratePrintableHeight) && blePiclState.tryGetValue(BlePiclState.PropertyKey.SubstratePrintableWidth)){
            if(blePiclState.getIdentifiedPart().getHeight() != _substrateHeight){
                setSubstrateHeight(_identifiedPart.getHeight());
                printerPropertyUpdates.add(PrinterProperties.SupplyHeight);
            }

            if(blePiclState.getIdentifiedPart().getWidth() != _substrateWidth){
                setSubstrateWidth(_identifiedPart.getWidth());
                printerPropertyUpdates.add(PrinterProperties.SupplyWidth);
            }

            setSupplyDimensions(BuildSupplyDimensionString(getSubstrateWidth(), getSubstrateHeight()));
        }

        // Each offset is compared and listed separately, and only when its own property is
        // present.
        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.SubstrateLabelLinerLeftOffset)){
            if((blePiclState.getIdentifiedPart().getLeftOffset()) != _leftOffset) {
                setLeftOffset(blePiclState.getIdentifiedPart().getLeftOffset());
                printerPropertyUpdates.add(PrinterProperties.SupplyLeftOffset);
            }
        }

        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.SubstrateVerticalOffset)){
            if((blePiclState.getIdentifiedPart().getVerticalOffset()) != _verticalOffset) {
                setVerticalOffset(blePiclState.getIdentifiedPart().getVerticalOffset());
                printerPropertyUpdates.add(PrinterProperties.SupplyVerticalOffset);
            }
        }

        if(blePiclState.tryGetValue(BlePiclState.PropertyKey.SubstrateIsDieCut)){
            // A stored null counts as a change, so the first die-cut reading is always listed.
            if(_mediaIsPreSized == null || blePiclState.getIdentifiedPart().mediaIsPreSized != _mediaIsPreSized.booleanValue()){
                _mediaIsPreSized = blePiclState.getIdentifiedPart().mediaIsPreSized;
                printerPropertyUpdates.add((PrinterProperties.SupplyIsPreSized));
            }
        }
        // Each BLE update clears the ribbon name and, through the setter's null rule, sets the
        // remaining percentage to 0, without listing either.
        setRibbonName("");
        setRibbonRemainingPercentage(null);


        //If the printer was connected again, and hasn't detected issues yet then we should reset the status to Connected.
        if (_lastCheckedStatusText != PrinterStatusDetailsModel.PrinterStatus.Connected) {
            // Reached when the previous BLE status was anything but Connected, including null on
            // the first call, and no error or battery warning replaced Connected. The four status
            // entries are then listed so listeners see the recovery; the setters here store the
            // values the model already holds.
            if(localStatusModel.getCurrentStatus().equals(PrinterStatusDetailsModel.PrinterStatus.Connected)){
                    localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
                    localStatusModel.setMessageTitle("PrinterStatus_Initialized_Title");
                    localStatusModel.setMessage("PrinterStatus_Initialized");
                    localStatusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");

                printerPropertyUpdates.add(PrinterProperties.CurrentStatus);
                printerPropertyUpdates.add(PrinterProperties.Message);
                printerPropertyUpdates.add(PrinterProperties.MessageTitle);
                printerPropertyUpdates.add(PrinterProperties.RemedyExplanationMessage);
            }
        }

        // Recorded for the next call. The title is kept only when non-null, so a model without a
        // title leaves the previous one in place.
        _lastCheckedStatusText = localStatusModel.getCurrentStatus();

        if(localStatusModel.getMessageTitle() != null) _lastCheckedMessageTitle = localStatusModel.getMessageTitle();

        // Assigned directly first, so the call below finds the same instance and returns without
        // further work.
        _printerStatusDetailsModel = localStatusModel;
        UpdatePrinterStatusDetailsOnUiThread(localStatusModel);
        return printerPropertyUpdates;
    }

    /**
     * Builds a new status model and returns the given list, created when null, with each status
     * field that differs from the current model appended. No printer gives NoPrinter, and a BLE
     * printer follows the monitoring engine. The PICL session states map to Connecting or
     * Disconnected, and any other state counts as Connected. In the Connected case, low supply,
     * low ribbon and low battery warnings are checked in that order, and a stored printer error
     * then overrides them. Any exception while building the model publishes a Disconnected model
     * instead.
     */
    public List<PrinterProperties> UpdatePrinterStatusDetails(List<PrinterProperties> properties) {
        List<PrinterProperties> printerProperties = properties;

        if (printerProperties == null) {
            printerProperties = new ArrayList<>();
        }

        PrinterStatusDetailsModel.PrinterStatus localStatus;
        String localTitle;
        String localMessage;
        String localRemedy;
        try {
            // Snapshot of the current model, taken before it is replaced, for the change checks
            // below.
            localStatus = _printerStatusDetailsModel.getCurrentStatus();
            localTitle = _printerStatusDetailsModel.getMessageTitle();
            localMessage = _printerStatusDetailsModel.getMessage();
            localRemedy = _printerStatusDetailsModel.getRemedyExplanationMessage();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return printerProperties;
        }

        try {
            PrinterStatusDetailsModel localStatusModel = new PrinterStatusDetailsModel();
            // Keeps the severity text as reported, alongside the mapped status.
            localStatusModel.setRawSeverity(this._userErrorSeverity);

            PICLSessionState serviceState = _piclService.getServiceState();
            PrinterInformation printer = _printerInformation;

            if (printer == null) {
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.NoPrinter);
                localStatusModel.setMessageTitle("PrinterStatus_NoSelectedPrinter");
                localStatusModel.setMessage("PrinterStatus_NoSelectedPrinter_Description");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_NoSelectedPrinter_Remedy");
            }
            else if(printer instanceof BleGenericPrinterInformation){
                // BLE printers are judged by the monitoring engine state rather than the PICL
                // session state. The helper also applies the stored printer error when that
                // printer uses PICL or BMP.
                UpdateBlePrinterConnectionStatusDetails(localStatusModel);
            }
            else if ((serviceState == PICLSessionState.Connecting) || (serviceState == PICLSessionState.Connected)) {
                // Both the Connecting and the Connected session states show Connecting. Session
                // states not named in these checks fall to the final branch.
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connecting);
                localStatusModel.setMessageTitle("PrinterStatus_Connecting_Title");
                localStatusModel.setMessage("PrinterStatus_Connecting");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_Connecting_Remedy");
            }
            else if ((serviceState == PICLSessionState.Disconnecting) ||
                    (serviceState == PICLSessionState.Disconnected) ||
                    (serviceState == PICLSessionState.PrinterNotResponding) ||
                    (serviceState == PICLSessionState.ReadyToConnect)) {
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
                localStatusModel.setMessageTitle("PrinterStatus_Disconnected_Title");
                localStatusModel.setMessage("PrinterStatus_Disconnected");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_Disconnected_Remedy");
            }
            else {
                localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
                localStatusModel.setMessageTitle("PrinterStatus_Initialized_Title");
                localStatusModel.setMessage("PrinterStatus_Initialized");
                localStatusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");

                // Thresholds are supply below 15, ribbon below 15, and battery below 20 only when
                // AC is not connected. The first that applies wins, so a supply at 10 with a
                // ribbon at 5 shows only SupplyLow.
                if ((this.getSupplyRemainingPercentage() != null) && this.getSupplyRemainingPercentage() < 15) {
                    localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                    localStatusModel.setMessageTitle("PrinterStatus_SupplyLow_Title");
                    localStatusModel.setMessage("PrinterStatus_SupplyLow");
                    localStatusModel.setRemedyExplanationMessage("PrinterStatus_SupplyLow_Remedy");
                }
                else if ((this.getRibbonRemainingPercentage() != null) && this.getRibbonRemainingPercentage() < 15) {
                    localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                    localStatusModel.setMessageTitle("PrinterStatus_RibbonLow_Title");
                    localStatusModel.setMessage("PrinterStatus_RibbonLow");
                    localStatusModel.setRemedyExplanationMessage("PrinterStatus_RibbonLow_Remedy");
                }
                else if ((this.getIsAcConnected() == false) && (this.getBatteryLevelPercentage() != null) && (this.getBatteryLevelPercentage() < 20)) {
                    localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                    localStatusModel.setMessageTitle("PrinterStatus_BatteryLow_Title");
                    localStatusModel.setMessage("PrinterStatus_BatteryLow");
                    localStatusModel.setRemedyExplanationMessage("PrinterStatus_BatteryLow_Remedy");
                }

                UpdateConnectedPrinterStatus(localStatusModel); //overwrite any previous messages
            }

            // The contains check keeps each entry once when the caller already listed it.
            if (localStatus != localStatusModel.getCurrentStatus() && !printerProperties.contains(PrinterProperties.CurrentStatus)) {
                printerProperties.add(PrinterProperties.CurrentStatus);
            }

            // A null previous title, message or remedy is always listed, without the contains
            // check used in the non-null case.
            if (localTitle != null) {
                if (!localTitle.equals(localStatusModel.getMessageTitle()) && !printerProperties.contains(PrinterProperties.MessageTitle)) {
                    printerProperties.add(PrinterProperties.MessageTitle);
                }
            }
            else{
                printerProperties.add(PrinterProperties.MessageTitle);
            }

            if (localMessage != null) {
                if (!localMessage.equals(localStatusModel.getMessage()) && !printerProperties.contains(PrinterProperties.Message)) {
                    printerProperties.add(PrinterProperties.Message);
                }
            }
            else{
                printerProperties.add(PrinterProperties.Message);
            }

            if (localRemedy != null) {
                if (!localRemedy.equals(localStatusModel.getRemedyExplanationMessage()) && !printerProperties.contains(PrinterProperties.RemedyExplanationMessage)) {
                    printerProperties.add(PrinterProperties.RemedyExplanationMessage);
                }
            }
            else{
                printerProperties.add(PrinterProperties.RemedyExplanationMessage);
            }

            // Publishes the new model; since it was created here, it always replaces the current
            // one.
            UpdatePrinterStatusDetailsOnUiThread(localStatusModel);

        } catch (Exception ex) {
            // The returned list keeps whatever had been appended before the exception.
            Log.e(getClass().getName(), "Failed to update printer status details.", ex);
            PrinterStatusDetailsModel localStatusModel = new PrinterStatusDetailsModel();
            localStatusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
            localStatusModel.setIsAeppPrinter(false);
            localStatusModel.setMessageTitle("PrinterStatus_Disconnected");
            UpdatePrinterStatusDetailsOnUiThread(localStatusModel);
        }
        return printerProperties;
    }
    /**
     * Uses the stored _printerInformation for the update, and the model setter call stores the
     * instance already held. Each listener gets the non-empty change list, and an exception from
     * one listener is logged so the remaining listeners still run.
     */
    @Override
    public void BleBiDiPropertiesChanged(BleGenericPrinterInformation bleGenericPrinterInformation, BlePiclState blePiclState){
        List<PrinterProperties> updatedProperties = UpdateWithLatestBleProperties(_printerInformation, blePiclState);
        setPrinterStatusDetailsModel(_printerStatusDetailsModel);

        if(externalPrinterConnectionListeners != null){
            if(!updatedProperties.isEmpty()){
                for(PrinterUpdateListener l : externalPrinterConnectionListeners){
                    try{
                        l.PrinterUpdate(updatedProperties);
                    }
                    catch(Exception ex){
                        Log.e("Printer communication error", "Error updating the Bidi Properties", ex);
                    }
                }
            }
        }
    }

    /**
     * Runs the BMP path and forwards its non-empty change list to each listener, logging a
     * listener's exception and continuing with the next. The assert states the expectation that a
     * BMP record was available.
     */
    @Override
    public void BMPBiDiPropertiesChanged() {

        List<PrinterProperties> UpdatedProperties = UpdateWithLatestPiclBmpProperties();
        setPrinterStatusDetailsModel(_printerStatusDetailsModel);

        if (externalPrinterConnectionListeners != null) {
            assert UpdatedProperties != null;
            if (!UpdatedProperties.isEmpty()) {

                for (PrinterUpdateListener l : externalPrinterConnectionListeners) {
                    try {
                        l.PrinterUpdate(UpdatedProperties);
                    } catch (Exception ex) {
                        Log.e("Printer communication error", "Error updating the Bidi Properties", ex);
                    }
                }
            }
        }
    }

    /**
     * Runs the PICL path, whose result is never null, and forwards a non-empty change list to each
     * listener, logging and moving past a listener that throws.
     */
    @Override
    public void BiDiPropertiesChanged() {
        List<PrinterProperties> UpdatedProperties = UpdateWithLatestProperties();

        if (externalPrinterConnectionListeners != null) {
            if (!UpdatedProperties.isEmpty()) {

                for (PrinterUpdateListener l : externalPrinterConnectionListeners) {
                    try {
                        l.PrinterUpdate(UpdatedProperties);
                    } catch (Exception ex) {
                        Log.e("Printer communication error", "Error updating the Bidi Properties", ex);
                    }
                }
            }
        }
    }

    /**
     * Recomputes only the status details with a fresh list, so listeners receive at most the four
     * status entries.
     */
    @Override
    public void ServiceStatusChanged() {

        List<PrinterProperties> UpdatedProperties = UpdatePrinterStatusDetails(null);


        if (externalPrinterConnectionListeners != null) {
            if (!UpdatedProperties.isEmpty()) {

                for (PrinterUpdateListener l : externalPrinterConnectionListeners) {
                    try {
                        l.PrinterUpdate(UpdatedProperties);
                    } catch (Exception ex) {
                        Log.e("Printer communication error", "Error updating the Printer Service Status", ex);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the queue count and list; UpdatePrintJobQueue notifies the listeners itself when
     * the count changed.
     */
    @Override
    public void PrintQueueChanged() {

        this.UpdatePrintJobQueue(null);

    }
}
