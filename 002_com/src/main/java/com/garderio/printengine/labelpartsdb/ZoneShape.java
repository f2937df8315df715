package com.garderio.printengine.labelpartsdb;

/**
 * Shape of a zone of a part; parsed from the parts database by name.
 */
public enum ZoneShape {
    Rectangle,
    RoundedRectangle,
    Circle
}
