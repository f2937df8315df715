package com.garderio.printengine.renderers;

/**
 * A visual whose content is drawn through the context RenderOpen returns.
 */
public abstract class DrawingVisual {
    public abstract DrawingContext RenderOpen();
}
