/*
 * Holds one decoded printer status report as plain fields with getters and setters, plus the raw
 * bytes the report came from. The class does no parsing itself: BMPM710M610Data fills these fields
 * from a status buffer and stores that buffer only after parsing it. Until something sets them,
 * fields keep Java defaults: zero, false or null. The zone count and the zone list are separate
 * fields. Changing one never updates the other, and getZones returns null until setZones is
 * called.
 */
package com.garderio.printengine.monitoringengine;

import java.util.List;

/*
BMPData class
Class representing the data listed for communications with BMP
 */
public class BMPData {

    private static final int _maxZoneParametersCount = 4;

    /**
     * BMPM710M610Data.refresh sets this to null before parsing and to the parsed buffer
     * afterwards. A non-null value therefore means a parse pass ran, though it may have stopped
     * early. The getter hands back the stored array itself, so changes made by a caller show up
     * here.
     */
    private byte[] m_rawBuffer;
    public byte[] getRawBuffer() {
        return m_rawBuffer;
    }
    public void setRawBuffer(byte[] value) {
        m_rawBuffer = value;
    }

    // Header details
    private  byte machineType;
    /**
     * BMPM710M610Data takes this from byte 2 of the status buffer.
     */
    public byte getMachineType() {
        return machineType;
    }
    public void setMachineType(byte value) {
        machineType = value;
    }

    private int printerStatus;

    public int getPrinterStatus() {
        return printerStatus;
    }

    public void setPrinterStatus(int printerStatus) {
        this.printerStatus = printerStatus;
    }

    /**
     * BMPM710M610Data fills this from one signed byte (byte 4), so it only takes values from -128
     * to 127. The ribbon cell version below comes from byte 5 in the same way.
     */
    private int labelCellVersion;
    public int getLabelCellVersion() {
        return labelCellVersion;
    }
    public void setLabelCellVersion(int value) {
        labelCellVersion = value;
    }

    private int ribbonCellVersion;
    public int getRibbonCellVersion() {
        return ribbonCellVersion;
    }
    public void setRibbonCellVersion(int value) {
        ribbonCellVersion = value;
    }

    /**
     * Decoded from a zero-terminated UTF-8 run of bytes. It is an empty string, not null, when the
     * buffer holds no such run.
     */
    private String partNumber;
    public String getPartNumber() {
        return partNumber;
    }
    public void setPartNumber(String value) {
        partNumber = value;
    }

    private String ribbonPartNumber;
    public String getRibbonPartNumber() {
        return ribbonPartNumber;
    }
    public void setRibbonPartNumber(String value) {
        ribbonPartNumber = value;
    }

    /**
     * Read as a 4-byte little-endian signed integer. The ribbon Y number that follows is read the
     * same way.
     */
    private int partYNumber;
    public int getPartYNumber() {
        return partYNumber;
    }
    public void setPartYNumber(int value) {
        partYNumber = value;
    }

    private int ribbonYNumber;
    public int getRibbonYNumber() {
        return ribbonYNumber;
    }
    public void setRibbonYNumber(int value) {
        ribbonYNumber = value;
    }

    /**
     * BMPM710M610Data sets this only when its 16-bit field equals exactly 1; any other value gives
     * false.
     */
    private boolean isCustom;
    public boolean isIsCustom() { return isCustom; }
    public void setIsCustom(boolean value) {
        isCustom = value;
    }

    /**
     * True only when its 16-bit field equals exactly 4; for example 5 gives false.
     */
    private boolean isPrePrinted;
    public boolean getIsPrePrinted() { return isPrePrinted; }
    public void setIsPrePrinted(boolean value) {
        isPrePrinted = value;
    }

    /**
     * The sensor type and the isContinuous, isDieCut and isNotched flags come from the same two
     * bits and are set together by BMPM710M610Data.decodeSensorType. Calling one setter alone
     * leaves them disagreeing.
     */
    private BMPSensorType sensorType;
    public BMPSensorType getSensorType() { return sensorType; }
    public void setSensorType(BMPSensorType value) {
        sensorType = value;
    }

    private boolean isContinuous;
    public boolean getIsContinuous() { return isContinuous; }
    public void setIsContinuous(boolean value) {
        isContinuous = value;
    }


    private boolean isDieCut;
    public boolean isIsDieCut() { return isDieCut; }
    public void setIsDieCut(boolean value) {
        isDieCut = value;
    }

    private boolean isNotched;
    public boolean isIsNotched() { return isNotched; }
    public void setIsNotched(boolean value) {
        isNotched = value;
    }

    /**
     * This and the size, offset and gap fields below hold the raw signed 16-bit values from the
     * buffer, with no unit conversion.
     */
    private short temperature;
    public short getTemperature() {
        return temperature;
    }
    public void setTemperature(short value) {
        temperature = value;
    }

    private short printSpeedPercentage;
    public short getPrintSpeedPercentage() {
        return printSpeedPercentage;
    }
    public void setPrintSpeedPercentage(short value) {
        printSpeedPercentage = value;
    }

    private short linerWidth;
    public short getLinerWidth() {
        return linerWidth;
    }
    public void setLinerWidth(short value) {
        linerWidth = value;
    }

    private short linerToLabelOffset;
    public short getLinerToLabelOffset() {
        return linerToLabelOffset;
    }
    public void setLinerToLabelOffset(short value) {
        linerToLabelOffset = value;
    }

    private short notchToLabelOffset;
    public short getNotchToLabelOffset() {
        return notchToLabelOffset;
    }
    public void setNotchToLabelOffset(short value) {
        notchToLabelOffset = value;
    }

    private short notchRepeat;
    public short getNotchRepeat() {
        return notchRepeat;
    }
    public void setNotchRepeat(short value) {
        notchRepeat = value;
    }

    private short notchHeight;
    public short getNotchHeight() {
        return notchHeight;
    }
    public void setNotchHeight(short value) {
        notchHeight = value;
    }

    private short labelsPerRow;
    public short getLabelsPerRow() {
        return labelsPerRow;
    }
    public void setLabelsPerRow(short value) {
        labelsPerRow = value;
    }

    private short xGap;
    public short getXGap() {
        return xGap;
    }
    public void setXGap(short value) {
        xGap = value;
    }

    private short labelWidth;
    public short getLabelWidth() {
        return labelWidth;
    }
    public void setLabelWidth(short value) {
        labelWidth = value;
    }

    private short printWidth;
    public short getPrintWidth() {
        return printWidth;
    }
    public void setPrintWidth(short value) {
        printWidth = value;
    }

    private short labelHeight;
    public short getLabelHeight() {
        return labelHeight;
    }
    public void setLabelHeight(short value) {
        labelHeight = value;
    }

    private short printHeight;
    public short getPrintHeight() {
        return printHeight;
    }
    public void setPrintHeight(short value) {
        printHeight = value;
    }

    private short xOffset;
    public short getXOffset() {
        return xOffset;
    }
    public void setXOffset(short value) {
        xOffset = value;
    }

    private short yOffset;
    public short getYOffset() {
        return yOffset;
    }
    public void setYOffset(short value) {
        yOffset = value;
    }

    /**
     * Sets how many 11-byte zone records BMPM710M610Data.decodeZones reads. A zero or negative
     * count gives an empty zone list.
     */
    private short zoneCount;
    public short getZoneCount() {
        return zoneCount;
    }
    public void setZoneCount(short value) {
        zoneCount = value;
    }

    private List<BMPZoneInfo> m_zones;
    public List<BMPZoneInfo> getZones() {
        return m_zones;
    }
    public void setZones(List<BMPZoneInfo> value) {
        m_zones = value;
    }

    /**
     * Holds a packed colour int as built by Color.rgb, with alpha always 0xFF. For example, bytes
     * FF 00 00 give opaque red. The ribbon colour is built the same way.
     */
    private int labelColor;
    public int getLabelColor() {
        return labelColor;
    }
    public void setLabelColor(int value) {
        labelColor = value;
    }

    private int ribbonColor;
    public int getRibbonColor() {
        return ribbonColor;
    }
    public void setRibbonColor(int value) {
        ribbonColor = value;
    }

    /**
     * Copied from one signed byte, so a raw byte above 127 is stored as a negative value. The
     * ribbon percentage is stored the same way.
     */
    private int supplyRemainingPercentage;
    public int getSupplyRemainingPercentage() {
        return supplyRemainingPercentage;
    }
    public void setSupplyRemainingPercentage(int value) {
        supplyRemainingPercentage = value;
    }

    private int ribbonRemainingPercentage;
    public int getRibbonRemainingPercentage() {
        return ribbonRemainingPercentage;
    }
    public void setRibbonRemainingPercentage(int value) {
        ribbonRemainingPercentage = value;
    }

}
