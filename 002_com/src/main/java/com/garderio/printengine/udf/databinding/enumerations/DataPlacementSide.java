package com.garderio.printengine.udf.databinding.enumerations;

/**
 * Which side of the part bound data is placed on: Side1 uses the design's first region, Side2 the
 * second, Both places the data on each of them.
 */
public enum DataPlacementSide {
    Side1,
    Side2,
    Both
}
