package com.garderio.printengine.printing.enums;

/**
 * Side of the sheet being printed.
 */
public enum SideToPrint {
    Side1,
    Side2
}
