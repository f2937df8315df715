/*
 * Decodes a M710/M610 status buffer into the BMPData fields, plus a structure version, battery
 * state and error status. refresh is the entry point. It ignores buffers shorter than 80 bytes,
 * resets many fields and then calls parseData. parseData walks the buffer with one running index,
 * using decodeSensorType, decodeZones and the little-endian toInt16/toInt32 readers. Each offset
 * after the two zero-terminated part numbers shifts with their lengths, and each field after the
 * zone count shifts by 11 bytes per zone. Any exception stops decoding but keeps the fields
 * already set, and refresh then stores the buffer.
 */
package com.garderio.printengine.monitoringengine;

import android.graphics.Color;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/*
BMPM710M610Data class
Class representing the data listed for communications with M710/M610 Label Printer
*/
public class BMPM710M610Data extends BMPData {
    /**
     * getPrinterErrorStatusValue maps each constant from exactly one bit value, from 1 up to 256.
     * A status word with several bits set, or with none, maps to no constant.
     */
    public enum ErrorStatuses {
        HeadOpen,
        OutOfMedia,
        OutOfRibbon,
        NoMediaInstalled,
        NoRibbonInstalled,
        InvalidMedia,
        Media_RibbonMismatch,
        CutterJam,
        BatteryTooLow
    }

    //Additional properties, apart from detailed in the BMPData class
    private byte structureVersion;
    /**
     * Holds 0 to 127, taken from the low 7 bits of one status byte.
     */
    private int batteryChargePercent;
    private boolean isCharging;
    /**
     * Null when the status word is not exactly one of the known single-bit codes.
     */
    private ErrorStatuses printerErrorStatus;

    //Parse out the data from the fetched buffer
    private void parseData(byte[] dataArray) {
        // Bytes 0 and 1 are not read. The fixed header is machine type at byte 2, structure
        // version at 3 and the label and ribbon cell versions at 4 and 5; the part number starts
        // at 6.
        try {
            this.setMachineType(dataArray[2]);
            this.setStructureVersion(dataArray[3]);
            this.setLabelCellVersion(dataArray[4]);
            this.setRibbonCellVersion(dataArray[5]);
            String strPartNum = "";
            int currentByteIndex = 6;
            //Decode null-terminated part number
            if (currentByteIndex <= dataArray.length) {
                // Stops at the first zero byte or at the end of the buffer, so a part number with
                // no terminator runs to the last byte.
                while (currentByteIndex < dataArray.length && dataArray[currentByteIndex] != 0)
                    currentByteIndex++;
                String str = new String(dataArray, 6, currentByteIndex - 6, StandardCharsets.UTF_8);
                strPartNum += str;
                // Steps past the terminator. For example, a 5-byte part number puts the
                // ribbon part number at byte 12.
                currentByteIndex = currentByteIndex + 1;
                this.setPartNumber(strPartNum);
            } else {
                this.setPartNumber("");
            }

            // If the first string had no terminator, the index is now length + 1 and the ribbon
            // part number becomes empty. If the terminator was the last byte, the index equals
            // length and the loop reads an empty string.
            if (currentByteIndex <= dataArray.length) {
                String strRibbonPartNum = "";
                int startIndex = currentByteIndex;
                while (currentByteIndex < dataArray.length && dataArray[currentByteIndex] != 0)
                    currentByteIndex++;
                String str = new String(dataArray, startIndex, currentByteIndex - startIndex, StandardCharsets.UTF_8);
                strRibbonPartNum += str;
                currentByteIndex = currentByteIndex + 1;
                this.setRibbonPartNumber(strRibbonPartNum);
            } else {
                this.setRibbonPartNumber("");
            }

            // If the strings pushed the index near the end, this read throws
            // ArrayIndexOutOfBoundsException. The catch below then ends parsing with all later
            // fields left as they were.
            this.setPartYNumber(toInt32(dataArray, currentByteIndex));
            currentByteIndex += 4;
            this.setRibbonYNumber(toInt32(dataArray, currentByteIndex));
            currentByteIndex += 4;
            this.setIsCustom((toInt16(dataArray, currentByteIndex) == 1) ?
                    true : false);
            currentByteIndex += 2;
            this.setIsPrePrinted((toInt16(dataArray, currentByteIndex) == 4) ?
                    true : false);
            currentByteIndex += 2;
            // The 16-bit sensor word sets the sensor type and all three media flags in one call.
            this.decodeSensorType(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setTemperature(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setPrintSpeedPercentage(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setLinerWidth(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setLinerToLabelOffset(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setNotchToLabelOffset(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setNotchRepeat(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setNotchHeight(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setLabelsPerRow(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setXGap(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setLabelWidth(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setPrintWidth(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setLabelHeight(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setPrintHeight(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setXOffset(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            this.setYOffset(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;
            // The zone count must be read before decodeZones, because it sets how many records
            // that call consumes.
            this.setZoneCount(toInt16(dataArray, currentByteIndex));
            currentByteIndex += 2;

            //Decode zones
            currentByteIndex = this.decodeZones(dataArray, currentByteIndex);

            // The & 0xFF turns each signed byte into 0 to 255 before Color.rgb packs them. For
            // example, bytes 80 40 20 give red 128, green 64 and blue 32.
            this.setLabelColor(Color.rgb(dataArray[currentByteIndex] & 0xFF,
                    dataArray[currentByteIndex+1] & 0xFF,
                    dataArray[currentByteIndex+2] & 0xFF));  //Color value of Label, RGB
            currentByteIndex += 3;
            this.setRibbonColor(Color.rgb(dataArray[currentByteIndex] & 0xFF,
                        dataArray[currentByteIndex+1] & 0xFF,
                        dataArray[currentByteIndex+2] & 0xFF));   //Color value of Ribbon, RGB
            // Moves past the 3 ribbon colour bytes and 16 further bytes that are not decoded, a
            // 19-byte step in all.
            currentByteIndex += 19;
            this.setSupplyRemainingPercentage(dataArray[currentByteIndex]);
            ++currentByteIndex;
            this.setRibbonRemainingPercentage(dataArray[currentByteIndex]);
            ++currentByteIndex;
            //Low 7 bits hold the charge, the top bit the charging flag
            this.setBatteryChargePercent(dataArray[currentByteIndex]&0x7F);
            this.setIsCharging((dataArray[currentByteIndex]>>7) != 0);
            ++currentByteIndex;

            // The status word is the last field read. A combination of several bits gives null.
            this.setPrinterErrorStatus(getPrinterErrorStatusValue(toInt32(dataArray, currentByteIndex)));
        } catch (Exception ex) {
            //Values parsed before a malformed field are kept
        }
    }

    /**
     * Replaces the zone list and reads getZoneCount() records of 11 bytes each. Each record holds
     * width, height, x offset and y offset as little-endian 16-bit values, then a shape byte, a
     * type byte and a rotation byte. Returns the index just past the last record, for example
     * start + 33 for three zones. A record running past the buffer throws out to parseData's
     * catch, so the zones added before it are kept.
     */
    private int decodeZones(byte[] dataArray, int currentByteIndex) {
        setZones(new ArrayList<BMPZoneInfo>());
        byte[] tmpArray = new byte[2];
        for (int i = 0; i < this.getZoneCount(); i++) {
            BMPZoneInfo bmpZoneInfo = new BMPZoneInfo();

            System.arraycopy(dataArray, currentByteIndex, tmpArray, 0, 2);
            bmpZoneInfo.setWidth(toInt16(tmpArray, 0));
            System.arraycopy(dataArray, currentByteIndex + 2, tmpArray, 0, 2);
            bmpZoneInfo.setHeight(toInt16(tmpArray, 0));
            System.arraycopy(dataArray, currentByteIndex + 4, tmpArray, 0, 2);
            bmpZoneInfo.setXOffset(toInt16(tmpArray, 0));
            System.arraycopy(dataArray, currentByteIndex + 6, tmpArray, 0, 2);
            bmpZoneInfo.setYOffset(toInt16(tmpArray, 0));
            // Shape codes other than 0 and 1 leave the zone's shape unset.
            switch (dataArray[currentByteIndex + 8]) {
                case 0:
                    bmpZoneInfo.setZoneShape(BMPZoneShape.Rectangle);
                    break;
                case 1:
                    bmpZoneInfo.setZoneShape(BMPZoneShape.Elliptical);
                    break;
            }

            // Unlike shape and rotation, unknown type codes are recorded explicitly as
            // ZoneTypeNotDefined.
            switch (dataArray[currentByteIndex + 9]) {
                case 0:
                    bmpZoneInfo.setBmpZoneType(BMPZoneType.Printable);
                    break;
                case 1:
                    bmpZoneInfo.setBmpZoneType(BMPZoneType.SelfLaminated);
                    break;
                case 2:
                    bmpZoneInfo.setBmpZoneType(BMPZoneType.Cutout);
                    break;
                default:
                    bmpZoneInfo.setBmpZoneType(BMPZoneType.ZoneTypeNotDefined);
                    break;
            }
            // Rotation codes above 3, or negative ones, leave the zone's rotation unset.
            switch (dataArray[currentByteIndex+10]) {
                //Even rotation codes are portrait, odd ones landscape
                case 0:
                case 2:
                    bmpZoneInfo.setRotation(BMPRotation.Portrait);
                    break;
                case 1:
                case 3:
                    bmpZoneInfo.setRotation(BMPRotation.Landscape);
                    break;
                default:
                    break;
            }
            //Each zone record is 11 bytes long
            currentByteIndex += 11;
            this.getZones().add(bmpZoneInfo);
        }
        return currentByteIndex;
    }

    /**
     * Only the two low bits count, so the masked value is always 0 to 3 and the default case is
     * never reached. Bit 0 set means die cut, and values 2 or 3 mean notched. Example: 0x0003
     * gives DieCutNotched, with isDieCut and isNotched true and isContinuous false.
     */
    private void decodeSensorType(short dataArray) throws InvalidOperationException {
        BMPSensorType sensorType1 = BMPSensorType.Continuous;
        switch (dataArray & 3) {
            case 0:
                break;
            case 1:
                sensorType1 = BMPSensorType.DieCutGapped;
                break;
            case 2:
                sensorType1 = BMPSensorType.ContinuousNotched;
                break;
            case 3:
                sensorType1 = BMPSensorType.DieCutNotched;
                break;
            default:
                throw new InvalidOperationException();
        }

        this.setIsContinuous((dataArray & 1) == 0);
        this.setIsDieCut((dataArray & 1) == 1);
        this.setIsNotched((dataArray & 3) > 1);
        this.setSensorType(sensorType1);
    }

    /**
     * Reads four bytes, least significant first. Bytes 01 00 00 00 give 1, and a top byte of 0x80
     * or more gives a negative result.
     */
    private int toInt32(byte[] dataArray, int index) {
        return ((dataArray[index] & 0xFF) |
                ((dataArray[index + 1] & 0xFF) << 8) |
                ((dataArray[index + 2] & 0xFF) << 16) |
                ((dataArray[index + 3] & 0xFF) << 24));
    }

    /**
     * Reads two bytes, least significant first. Bytes 2C 01 give 300, and a high byte of 0x80 or
     * more gives a negative short.
     */
    private short toInt16(byte[] dataArray, int index) {
        return (short) ((dataArray[index] & 0xFF) |
                (((dataArray[index + 1] & 0xFF) << 8)));
    }

    public byte getStructureVersion() {
        return structureVersion;
    }
    public void setStructureVersion(byte structureVersion) {
        this.structureVersion = structureVersion;
    }

    public int getBatteryChargePercent() {
        return batteryChargePercent;
    }
    public void setBatteryChargePercent(int value) {
        batteryChargePercent = value;
    }

    public boolean getIsCharging() {
        return isCharging;
    }
    public void setIsCharging(boolean value) {
        isCharging = value;
    }

    /**
     * Matches only exact single-bit values. For example, 4 maps to OutOfRibbon, while 5 (head open
     * plus out of ribbon) returns null.
     */
    public ErrorStatuses getPrinterErrorStatusValue(int value) {
        switch(value){
            case 1:
                return ErrorStatuses.HeadOpen;
            case 2:
                return ErrorStatuses.OutOfMedia;
            case 4:
                return ErrorStatuses.OutOfRibbon;
            case 8:
                return ErrorStatuses.NoMediaInstalled;
            case 16:
                return ErrorStatuses.NoRibbonInstalled;
            case 32:
                return ErrorStatuses.InvalidMedia;
            case 64:
                return ErrorStatuses.Media_RibbonMismatch;
            case 128:
                return ErrorStatuses.CutterJam;
            case 256:
                return ErrorStatuses.BatteryTooLow;
            default:
                return null;
        }
    }

    public ErrorStatuses getPrinterErrorStatus() {
        return printerErrorStatus;
    }
    public void setPrinterErrorStatus(ErrorStatuses value) {
        printerErrorStatus = value;
    }

    //Reset all values and parse out the return buffer for communication with printer
    public void refresh(byte[] buffer) {
        // A short buffer leaves every field from the previous refresh in place, including the raw
        // buffer. A null buffer throws NullPointerException here.
        if (buffer.length < 80) {
            return;
        }
        //Initialize
        setRawBuffer(null);
        setLabelCellVersion(0);
        setRibbonCellVersion(0);
        setPartNumber("");
        setRibbonPartNumber("");
        setPartYNumber(0);
        setRibbonYNumber(0);
        setIsCustom(false);
        setIsPrePrinted(false);
        setSensorType(BMPSensorType.Continuous);
        setTemperature(((short) 0));
        setPrintSpeedPercentage(((short) 0));
        setLinerWidth(((short) 0));
        setLinerToLabelOffset(((short) 0));
        setNotchToLabelOffset(((short) 0));
        setNotchRepeat(((short) 0));
        setNotchHeight(((short) 0));

        setPrinterErrorStatus(null);
        setBatteryChargePercent(0);
        setStructureVersion((byte) 0);
        setMachineType((byte) 0);

        // The buffer is stored after parsing, even if parsing stopped part way.
        parseData(buffer);
        setRawBuffer(buffer);
    }
}
