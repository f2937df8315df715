/*
 * Holds one zone of a label part: its ID, name, shape, type, side, size, offset, corner radius and
 * rotation, plus a link back to the part that owns it. loadFromXml fills it from a DOM Zone
 * element, and toXml writes a Zone element through a pull serializer, so the two methods define
 * the stored form and must change together. clone makes a field-by-field copy. getRect and setRect
 * treat the offset and size as a single rectangle.
 */
package com.garderio.printengine.labelpartsdb;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.XmlUtils;

import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Zones are areas of label part which are used to group content.
 * Summary information about a zone.
 */
public class LabelZoneInfo {
    private String labelPartId;
    private UUID id;
    private String name;
    private boolean userEditable;
    /**
     * Shape stays Rectangle and type stays Nonprintable until a setter or loadFromXml replaces
     * them.
     */
    private ZoneShape zoneShape = ZoneShape.Rectangle;
    private int labelSide;
    private double height = 0;
    private double width = 0;
    private double offsetX = 0;
    private double offsetY = 0;
    private double cornerRadius = 0;
    /**
     * The owning part is set only from outside: neither XML method touches it, and clone does not
     * carry it over.
     */
    private LabelPartInfo parentLabelPart;
    private int rotation = 0;
    private ZoneType zoneType = ZoneType.Nonprintable;

    public String getLabelPartId() {
        return labelPartId;
    }

    public void setLabelPartId(String labelPartId) {
        this.labelPartId = labelPartId;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() { return name; }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isUserEditable() {
        return userEditable;
    }

    public void setUserEditable(boolean value) {
        this.userEditable = value;
    }

    public ZoneShape getZoneShape() {
        return zoneShape;
    }

    public void setZoneShape(ZoneShape zoneShape) {
        this.zoneShape = zoneShape;
    }

    public int getLabelSide() {
        return labelSide;
    }

    public void setLabelSide(int labelSide) {
        this.labelSide = labelSide;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public double getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public LabelPartInfo getParentLabelPart() {
        return parentLabelPart;
    }

    public void setParentLabelPart(LabelPartInfo parentLabelPart) {
        this.parentLabelPart = parentLabelPart;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public ZoneType getZoneType() {
        return zoneType;
    }

    public void setZoneType(ZoneType zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * Attributes are written before the Name child because a pull serializer accepts attributes
     * only while the start tag is still open. Sizes and offsets are cast to int, which truncates
     * toward zero, so a width of 12.7 is written as 12 and an offset of -3.9 as -3. Rotation,
     * label part ID and parent are not written, and the ID must be set because toString is called
     * on it.
     */
    public void toXml(XmlSerializer serializer, String targetNamespace) throws IOException {
        serializer.startTag(targetNamespace, "Zone");
        serializer.attribute(targetNamespace, "ID", getId().toString());
        serializer.attribute(targetNamespace, "Type", getZoneType().toString());
        serializer.attribute(targetNamespace, "Shape", getZoneShape().toString());
        serializer.attribute(targetNamespace, "LabelSide", String.valueOf(getLabelSide()));
        serializer.attribute(targetNamespace, "Width", String.valueOf((int) getWidth()));
        serializer.attribute(targetNamespace, "Height", String.valueOf((int) getHeight()));
        serializer.attribute(targetNamespace, "OffsetX", String.valueOf((int) getOffsetX()));
        serializer.attribute(targetNamespace, "OffsetY", String.valueOf((int) getOffsetY()));
        serializer.attribute(targetNamespace, "CornerRadius", String.valueOf((int) getCornerRadius()));
        serializer.attribute(targetNamespace, "UserEditable", String.valueOf(isUserEditable()));

        serializer.startTag(targetNamespace, "Name");
        serializer.text(getName());
        serializer.endTag(targetNamespace, "Name");

        serializer.endTag(targetNamespace, "Zone");
    }

    /**
     * Expects every attribute that toXml writes. A missing or badly formed number makes
     * Integer.parseInt or Double.parseDouble throw. Type and shape must match a ZoneType or
     * ZoneShape constant name exactly, or valueOf throws IllegalArgumentException.
     */
    public void loadFromXml(Node zoneNode)
    {
        // Braces around the ID are stripped so that both the braced and the bare UUID forms parse.
        // If the attribute came back null, String.valueOf would give the text null, which
        // UUID.fromString rejects.
        String idValue = String.valueOf(XmlUtils.getAttribute(zoneNode, "ID"));
        if (idValue.startsWith("{"))
            idValue = idValue.substring(1);
        if (idValue.endsWith("}"))
            idValue = idValue.substring(0, idValue.length() - 1);
        this.setId(UUID.fromString(idValue));
        this.setZoneType(ZoneType.valueOf(XmlUtils.getAttribute(zoneNode, "Type")));
        this.setZoneShape(ZoneShape.valueOf(XmlUtils.getAttribute(zoneNode, "Shape")));
        this.setLabelSide(Integer.parseInt(XmlUtils.getAttribute(zoneNode, "LabelSide")));
        this.setWidth(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "Width")));
        this.setHeight(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "Height")));
        this.setOffsetX(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "OffsetX")));
        this.setOffsetY(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "OffsetY")));
        this.setCornerRadius(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "CornerRadius")));
        // Boolean.parseBoolean gives true only for true in any letter case; any other text becomes
        // false.
        this.setUserEditable(Boolean.parseBoolean(XmlUtils.getAttribute(zoneNode, "UserEditable")));

        // Child nodes include whitespace text nodes, so only elements named Name are used. If
        // several are present, the last accepted one sets the name; with none, the name keeps its
        // earlier value.
        NodeList zoneNodeChildren = zoneNode.getChildNodes();
        for (int j = 0; j < zoneNodeChildren.getLength(); j++) {
            Node childNode = zoneNodeChildren.item(j);
            String nodeName = childNode.getNodeName();
            String nodeValue = childNode.getTextContent();
            if (nodeName.equals("Name")) {
                if (!(nodeValue == ""))
                    this.setName(nodeValue);
            }
        }
    }

    /**
     * The copy has no parent label part. The UUID is shared, which is harmless because UUID is
     * immutable.
     */
    @Override
    public LabelZoneInfo clone() {
        LabelZoneInfo result = new LabelZoneInfo();
        result.labelPartId = this.labelPartId;
        result.id = this.id;
        result.name = this.name;
        result.userEditable = this.userEditable;
        result.zoneShape = this.zoneShape;
        result.labelSide = this.labelSide;
        result.height = this.height;
        result.width = this.width;
        result.offsetX = this.offsetX;
        result.offsetY = this.offsetY;
        result.cornerRadius = this.cornerRadius;
        result.rotation = this.rotation;
        result.zoneType = this.zoneType;

        return result;
    }

    /**
     * Offset maps to the rectangle's left and top, and size to its width and height; setRect reads
     * them back in the same way, so the two round-trip.
     */
    public Rect getRect() {
        return new Rect(getOffsetX(), getOffsetY(), getWidth(), getHeight());
    }

    public void setRect(Rect value) {
        this.offsetX = value.getLeft();
        this.offsetY = value.getTop();
        this.width = value.getWidth();
        this.height = value.getHeight();
    }
}
