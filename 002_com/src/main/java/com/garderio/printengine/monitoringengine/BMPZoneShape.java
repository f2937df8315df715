package com.garderio.printengine.monitoringengine;

/**
  * Shape of the printable area
  */
public enum BMPZoneShape
{
    /**
     * Declaration order fixes each ordinal; append new values to keep it.
     */
    Rectangle,
    Elliptical
}
