/*
 * Holds printer identity and version values parsed from a boot response. It supplies the fixed
 * boot and bulk-subscribe command bytes, and turns each incoming packet into a data object passed
 * to a callback. GetBootPacket returns its bytes only until a firmware version is stored.
 * GetSubscribeRequests parses the comma-separated reply into the version and serial fields.
 * DispatchPacket then picks its data type by whether a serial number was stored, so parsing must
 * come first for packets to be decoded. Most of the other IPacketManager methods return null,
 * empty arrays or false, or do nothing.
 */
package com.garderio.printengine.monitoringengine;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetRequest;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BMPPacketManager implements IPacketManager {
    private String wifiVersionNumber;
    private String ybFileVersionNumber;

    private PostPrintAccessoryType postPrintAccessoryType;
    public boolean _isBluetooth;

    private boolean requiresConnectBeforeWrite = false;

    private boolean newPacketFormat = false;
    /**
     * Receives every data object that DispatchPacket builds without an exception; when null,
     * dispatched results are discarded.
     */
    private Consumer<BMPData> _updateBidiPropertiesAction;
    public String _driverName;
    private BMPData _bmpData;

    public BMPPacketManager(Consumer<BMPData> action, String driverName, boolean isBluetooth) {
        _updateBidiPropertiesAction = action;
        _driverName = driverName;
        _isBluetooth = isBluetooth;
    }

    public String getDriverName() {
        return _driverName;
    }

    public void setDriverName(String driverName) {
        this._driverName = driverName;
    }

    public String getPrinterSerialNumber() {
        return printerSerialNumber;
    }

    public void setPrinterSerialNumber(String printerSerialNumber) {
        this.printerSerialNumber = printerSerialNumber;
    }

    private String printerSerialNumber;

    public PostPrintAccessoryType getPostPrintAccessoryType() {
        return this.postPrintAccessoryType;
    }

    private Integer printerDpi;

    public Integer getPrinterDpi() {
        return this.printerDpi;
    }

    public void setPrinterDpi(Integer printerDpi) { this.printerDpi = printerDpi; }

    public void setPostPrintAccessoryType(String accessoryType) {
        // The string is read as a decimal index into the enum's declaration order, so "1" selects
        // the second constant. Non-numeric text throws NumberFormatException, and an out-of-range
        // index throws ArrayIndexOutOfBoundsException.
        this.postPrintAccessoryType = PostPrintAccessoryType.values()[Integer.parseInt(accessoryType)];
    }

    /* Reads the comma-separated key:value boot properties and returns the bulk subscribe command. */
    private byte[] ParseBootPropertiesAndBuildSubscribeRequests(byte[] changedProperties, boolean isUsingWifi) {
        // Stays null and is returned only when the decoded text starts with a NUL character.
        byte[] subscribeRequest = null;
        byte[] subscribeBulkRequest = {0x1B, 0x49};

        if (changedProperties != null && changedProperties.length != 0) {
            String changedPropertiesStr = new String(changedProperties, StandardCharsets.UTF_8);

            // A leading NUL character means the reply carries no properties, so no subscribe
            // command is produced.
            if (changedPropertiesStr.charAt(0) == 0) {
                return subscribeRequest;
            }

            // For example, "SN:A1,FW:2" splits into "SN:A1" and "FW:2", which set the serial
            // number and firmware version.
            String[] units = changedPropertiesStr.split(",");
            for (String unit : units) {
                String[] splitUnit = unit.split(":");
                // An entry with no colon or more than one is skipped, and unknown keys are
                // ignored. An empty value is skipped too, because "FW:".split(":") drops the
                // trailing empty string and yields one element.
                if (splitUnit.length == 2) {
                    String value = splitUnit[1];
                    switch (splitUnit[0]) {
                        case "BT":
                            setBluetoothVersionNumber(value);
                            break;
                        case "Y":
                            setYBFileVersionNumber(value);
                            break;
                        case "SN":
                            setPrinterSerialNumber(value);
                            break;
                        case "WiFi":
                            setWifiVersionNumber(value);
                            break;
                        case "FW":
                            setFirmwareVersionNumber(value);
                            break;
                    }
                }
            }

            return subscribeBulkRequest;
        }

        // Null or empty input still yields the bulk command, with no fields changed.
        return subscribeBulkRequest;
    }

    private String firmwareVersionNumber;

    public String getFirmwareVersionNumber() {
        return firmwareVersionNumber;
    }

    public void setFirmwareVersionNumber(String firmwareVersionNumber) {
        this.firmwareVersionNumber = firmwareVersionNumber;
    }

    private String bluetoothVersionNumber;

    public String getBluetoothVersionNumber() {
        return bluetoothVersionNumber;
    }

    public void setBluetoothVersionNumber(String bluetoothVersionNumber) {
        this.bluetoothVersionNumber = bluetoothVersionNumber;
    }

    public String getWifiVersionNumber() {
        return wifiVersionNumber;
    }

    public void setWifiVersionNumber(String wifiVersionNumber) {
        this.wifiVersionNumber = wifiVersionNumber;
    }

    public String getYBFileVersionNumber() {
        return ybFileVersionNumber;
    }

    public void setYBFileVersionNumber(String ybFileVersionNumber) {
        this.ybFileVersionNumber = ybFileVersionNumber;
    }

    public List<String> getAnalyticsArchivedFiles() {
        return analyticsArchivedFiles;
    }

    public void setAnalyticsArchivedFiles(List<String> analyticsArchivedFiles) {
        this.analyticsArchivedFiles = analyticsArchivedFiles;
    }

    /**
     * Always reports false; the setter below discards its argument.
     */
    public boolean isSubscribedToAllCurrentAndNewProperties() { return false; }
    public void setSubscribedToAllCurrentAndNewProperties(boolean value) {}
    private List<String> analyticsArchivedFiles;

    public byte[] GetBootPacket() {
        // Once a boot reply has stored a non-empty firmware version, this returns null and no
        // further boot request is produced.
        if (firmwareVersionNumber == null || firmwareVersionNumber.isEmpty()) {
            byte[] bootPacket = {0x71, 0x56};
            return bootPacket;
        }
        return null;
    }
    public byte[] GetStoreCommand() { return new byte[] { }; }
    /**
     * Passes false for the Wi-Fi flag; the parse reads only the property bytes.
     */
    public byte[] GetSubscribeRequests(byte[] changedPropertiesBytes) {
        return ParseBootPropertiesAndBuildSubscribeRequests(changedPropertiesBytes, false);
    }
    public List<PropertyGetRequest> GetPartDefinitionPropertyRequests() {
        return null;
    }
    public List<PropertyGetRequest> GetAllJobsGroupRequests() {
        return null;
    }


    public void DispatchPacket(byte[] packet) {
        // A new object replaces the previous one on every call. With no serial number stored, a
        // plain BMPData is sent unparsed. Otherwise a BMPM710M610Data is built and refreshed from
        // the packet.
        if (this.getPrinterSerialNumber() == null)
            _bmpData = new BMPData();
        else
            _bmpData = new BMPM710M610Data();

        // Only a null packet makes refresh throw, and it is dropped. A short or malformed packet
        // does not throw: refresh skips one under 80 bytes and parseData keeps the fields read
        // before a bad one, so the callback still receives that object.
        try {
            if (_bmpData instanceof BMPM710M610Data) {
                ((BMPM710M610Data)_bmpData).refresh(packet);
            }
        } catch (Exception e) {
            // On an exception the callback is not invoked, so listeners keep the last object they
            // received.
            return;
        }

        if (_updateBidiPropertiesAction != null)
            _updateBidiPropertiesAction.accept(_bmpData);
    }

    public boolean isNewPacketFormat() {
           // Exact string match against the M710 name; a null driver name throws
           // NullPointerException.
           return _driverName.equals(PrinterData.M710PrinterName) ;
    }

    // No Heart Beat Support
    public void SendHeartbeat() { }

    public Pair<Byte[], PICLProperty> GeneratePrivatePropertyRequest(List<PropertyGetRequest> partDefinitionPropertyRequests) {
        return null;
    }

    public byte[] BuildSubscribeRequests(List<PICLProperty> piclProperties) {
        return new byte[0];
    }

    /**
     * No output is ever queued; callers always receive an empty array.
     */
    public byte[] GetNextOutputPacket(CountDownLatch responseSignal) { return new byte[] { }; }

    public void EnqueuePiclPacket(byte[] payload) { }
}
