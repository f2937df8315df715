package com.garderio.printengine.labelpartsdb;

/**
 * Kind of a zone of a part; parsed from the parts database by name.
 */
public enum ZoneType {
    Printable,
    Nonprintable
}
