/*
 * Lists two maintenance-station choices: Reset and RemindMeLater.
 */
package com.garderio.api.printerconnection;

public enum MaintenanceStation {
	Reset,
	RemindMeLater
}
