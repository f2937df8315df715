package com.garderio.printengine.renderers;

/**
 * Base of the shapes DrawingContext.DrawGeometry draws.
 */
public abstract class Geometry {
}
