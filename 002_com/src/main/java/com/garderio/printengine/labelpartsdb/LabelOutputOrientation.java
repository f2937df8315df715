package com.garderio.printengine.labelpartsdb;

/**
 * Orientation of the printed output of a part; parsed from the parts database by name.
 */
public enum LabelOutputOrientation {
    Portrait,
    Landscape
}
