/*
 * Holds one driver's adjustment of part geometry: width, height, left and top margins, vertical
 * and horizontal gaps, and a sensor type. toXml writes a PrinterAdjustment element with the driver
 * as an attribute and each value as a child element. loadFromXml reads the same shape back and
 * keeps the current value for any element that is missing or empty. The sensor type has no XML
 * form in either method and is carried only by clone.
 */
package com.garderio.printengine.labelpartsdb;

import android.text.TextUtils;

import com.garderio.printengine.common.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class PrinterAdjustment {
    private String driver;
    /**
     * Sizes, margins and gaps start at zero and the sensor type at None until a setter,
     * loadFromXml or clone changes them.
     */
    private double width = 0;
    private double height = 0;
    private double marginLeft = 0;
    private double marginTop = 0;
    private double gapVertical = 0;
    private double gapHorizontal = 0;
    private PartSensorType sensorType = PartSensorType.None;

    public String getDriver() { return driver; }
    public void setDriver(String driver) { this.driver = driver; }

    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }

    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }

    public double getMarginLeft() { return marginLeft; }
    public void setMarginLeft(double marginLeft) { this.marginLeft = marginLeft; }

    public double getMarginTop() { return marginTop; }
    public void setMarginTop(double marginTop) { this.marginTop = marginTop; }

    public double getGapVertical() { return gapVertical; }
    public void setGapVertical(double gapVertical) { this.gapVertical = gapVertical; }

    public double getGapHorizontal() { return gapHorizontal; }
    public void setGapHorizontal(double gapHorizontal) { this.gapHorizontal = gapHorizontal; }

    public PartSensorType getSensorType() { return sensorType; }
    public void setSensorType(PartSensorType sensorType) { this.sensorType = sensorType; }

    /*
    Writes this object to xml using the supplied xml serializer.
    */
    public void toXml(XmlSerializer serializer, String namespace) throws IOException {
        // The Driver attribute is written before any child tag because attributes are accepted
        // only while the start tag is open.
        serializer.startTag(namespace, "PrinterAdjustment");
        serializer.attribute(namespace, "Driver", getDriver());

        serializer.startTag(namespace, "Width");
        serializer.text(formatValue(getWidth()));
        serializer.endTag(namespace, "Width");

        serializer.startTag(namespace, "Height");
        serializer.text(formatValue(getHeight()));
        serializer.endTag(namespace, "Height");

        serializer.startTag(namespace, "MarginLeft");
        serializer.text(formatValue(getMarginLeft()));
        serializer.endTag(namespace, "MarginLeft");

        serializer.startTag(namespace, "MarginTop");
        serializer.text(formatValue(getMarginTop()));
        serializer.endTag(namespace, "MarginTop");

        serializer.startTag(namespace, "GapVertical");
        serializer.text(formatValue(getGapVertical()));
        serializer.endTag(namespace, "GapVertical");

        serializer.startTag(namespace, "GapHorizontal");
        serializer.text(formatValue(getGapHorizontal()));
        serializer.endTag(namespace, "GapHorizontal");

        serializer.endTag(namespace, "PrinterAdjustment");
    }

    /**
     * Whole numbers are written without a fractional part, so 5.0 becomes 5 while 5.25 stays 5.25.
     * Infinities skip the long cast, which would turn them into the largest or smallest long. NaN
     * fails the equality test and is written as NaN.
     */
    private static String formatValue(double value) {
        if (!Double.isInfinite(value) && value == Math.rint(value))
            return String.valueOf((long) value);
        return String.valueOf(value);
    }

    /*
    Loads itself from the Xml serialized object.
    */
    public void loadFromXml(Node printerAdjustmentNode) {
        // The driver is taken from the attribute whatever it holds. Children with other names,
        // including whitespace text nodes, are ignored. Double.parseDouble accepts surrounding
        // whitespace but throws NumberFormatException for non-numeric text.
        setDriver(XmlUtils.getAttribute(printerAdjustmentNode, "Driver"));

        NodeList printerAdjustmentChildren = printerAdjustmentNode.getChildNodes();
        for (int j = 0; j < printerAdjustmentChildren.getLength(); j++) {
            Node childNode = printerAdjustmentChildren.item(j);
            String nodeName = childNode.getNodeName();
            String nodeValue = childNode.getTextContent();

            if (nodeName.equals("Width")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setWidth(Double.parseDouble(nodeValue));
            }
            else if (nodeName.equals("Height")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setHeight(Double.parseDouble(nodeValue));
            }
            else if (nodeName.equals("MarginLeft")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setMarginLeft(Double.parseDouble(nodeValue));
            }
            else if (nodeName.equals("MarginTop")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setMarginTop(Double.parseDouble(nodeValue));
            }
            else if (nodeName.equals("GapVertical")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setGapVertical(Double.parseDouble(nodeValue));
            }
            else if (nodeName.equals("GapHorizontal")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setGapHorizontal(Double.parseDouble(nodeValue));
            }
        }
    }

    @Override
    public PrinterAdjustment clone() {
        // All eight fields are copied, sensor type included. Each field is a primitive or an
        // immutable value, so the copy shares no mutable state with the original.
        PrinterAdjustment result = new PrinterAdjustment();
        result.driver = this.driver;
        result.width = this.width;
        result.height = this.height;
        result.marginLeft = this.marginLeft;
        result.marginTop = this.marginTop;
        result.gapVertical = this.gapVertical;
        result. gapHorizontal= this.gapHorizontal;
        result.sensorType = this.sensorType;

        return result;
    }
}
