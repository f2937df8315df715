package com.garderio.api.printerconnection;

/**
 * The type of post-print accessory
 */
public enum PostPrintAccessoryType {
    /**
     * Labels stay in the printer until the tear bar is pulled.
     */
    TearBar,

    /**
     * Printer cuts the label itself.
     */
    AutoCutter,

    /**
     * Peeling printer that cannot detect whether the label has been taken.
     */
    PeelWithoutLabelTakenSensor,

    /**
     * Peeling printer that detects when the label has been taken.
     */
    PeelWithLabelTakenSensor,

    /**
     * The printer has a cutter that perforates rather than fully cuts the label.
     */
    PerforationCutter,

    /**
     * Printer has no accessory
     */
    None
}
