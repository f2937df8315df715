package com.garderio.printengine.renderers;

/**
 * Base of the transforms a DrawingContext pushes (translate, rotate, scale).
 */
public abstract class Transform {
}
