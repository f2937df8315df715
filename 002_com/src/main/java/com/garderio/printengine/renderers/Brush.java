/*
 * Abstract fill type passed to DrawingContext drawing methods; declares no members.
 */
package com.garderio.printengine.renderers;

public abstract class Brush {
}
