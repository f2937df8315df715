package com.garderio.api.printerconnection;

/*
 * Enum representing the different possible print quality modes
 */
public enum PrintMode {
	/**
	 * Passed to PrinterDetails.setPrinterQualityMode to choose the print quality.
	 */
	Draft,          // Draft mode
	Precision,      // Precision mode
	Photo,          // Photo mode
	Default         // Default mode
}
