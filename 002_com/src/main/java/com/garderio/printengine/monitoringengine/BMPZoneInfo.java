/*
 * Plain holder for one reported zone: callers fill it through the setters and read it back through
 * the getters, with no checks, rounding or conversion in between. Until a setter runs, the int
 * fields read 0 and the shape, type and rotation read null.
 */
package com.garderio.printengine.monitoringengine;

/**
 * One zone of a BMP label part as the printer reports it, in the printer's units.
 */
public class BMPZoneInfo {
    private int width;
    private int height;
    /**
     * The offsets and sizes are kept exactly as set, so any range check or unit conversion has to
     * happen in the code that reads them.
     */
    private int xOffset;
    private int yOffset;
    private BMPZoneShape zoneShape;
    private BMPZoneType bmpZoneType;
    private BMPRotation rotation;

    public int getWidth() { return width; }
    public void setWidth(int value) { width = value; }

    public int getHeight() { return height; }
    public void setHeight(int value) { height = value; }

    public int getXOffset() { return xOffset; }
    public void setXOffset(int value) { xOffset = value; }

    public int getYOffset() { return yOffset; }
    public void setYOffset(int value) { yOffset = value; }

    public BMPZoneShape getZoneShape() { return zoneShape; }
    public void setZoneShape(BMPZoneShape value) { zoneShape = value; }

    public BMPZoneType getBmpZoneType() { return bmpZoneType; }
    public void setBmpZoneType(BMPZoneType value) { bmpZoneType = value; }

    public BMPRotation getRotation() { return rotation; }
    public void setRotation(BMPRotation value) { rotation = value; }
}
