/*
 * Corner style drawn where two stroked segments of a pen meet.
 */
package com.garderio.printengine.renderers;

public enum PenLineJoin {
    Miter,
    Bevel,
    Round
}
