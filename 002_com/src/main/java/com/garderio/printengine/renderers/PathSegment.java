package com.garderio.printengine.renderers;

/**
 * Base of the segments of a PathFigure.
 */
public abstract class PathSegment {
}
