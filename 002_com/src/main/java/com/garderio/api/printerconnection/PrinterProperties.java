package com.garderio.api.printerconnection;

/**
 * Supported printer properties
 *
 */
 public enum PrinterProperties {
    /**
     * Keys for values read back from a printer. The supply width, height and offset entries are in
     * inches.
     */
    JobsInQueue,
    RibbonPartNumber,
    RibbonColor,
    RibbonRemainingPercent,
    RibbonIsInvalid,
    SupplyName,
    SupplyYNumber,
    SupplyWidth, //in inches
    SupplyHeight, //in inches
    SupplyLeftOffset, //in inches
    SupplyVerticalOffset, //in inches
    SupplyRemainingPercent,
    SupplyIsTearoff,
	SupplyIsDirectThermal, //true if type is direct thermal false otherwise
    SupplyColor,
    SupplyInvalid,
    Message, //message text to be presented to the user if there is a problem with the printer
    RemedyExplanationMessage,
    CurrentStatus,
    MessageTitle,
    FirmwareVersion,
    AcConnected,
    BatteryChargePercentage,
    TotalJobsQueued, //Total number of jobs queued
    AllJobsGroup, //Same as TotalJobsQueued , but each job has name/value pairs for job-specific information
    SupplyIsPreSized,
	AutoShutoffTime,
	PostPrintAccessoryType,
    DotsPerInch,
}
