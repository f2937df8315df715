/*
 * Two orientations, portrait and landscape, for the monitoring data.
 */
package com.garderio.printengine.monitoringengine;

public enum BMPRotation {
    Portrait,
    Landscape
}
