package com.garderio.printengine.monitoringengine;

/**
 * What PICLService.StartPICLService does with the current and the requested session.
 */
enum PiclSessionStartupMode {
    WaitForExistingSession,
    CloseExistingSession,
    StartNewSession
}
