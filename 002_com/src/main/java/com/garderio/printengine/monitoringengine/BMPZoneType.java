package com.garderio.printengine.monitoringengine;

/**
  * Type of printable zone for the label
  */
public enum BMPZoneType
{
    Printable,          // Able to print
    SelfLaminated,
    Cutout,
    /**
     * Declaration order fixes each ordinal; keep this value last.
     */
    ZoneTypeNotDefined
}
