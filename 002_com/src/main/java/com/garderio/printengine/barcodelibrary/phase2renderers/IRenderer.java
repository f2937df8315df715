package com.garderio.printengine.barcodelibrary.phase2renderers;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.entities.EntityBase;

/**
 * Knows how to draw (the subtypes of) EntityBase. They should be
 * <list type="bullet">
 * <item>Immutable with respect to non-static fields. Always the same regardless of when they are
 * called.</item>
 * <item>Parameterless constructor</item>
 * </list>
 */
public abstract class IRenderer {

    // x left, y top
    // in pixels
    // context transformation zoom factor should be 1.0
    public abstract void Render(DrawingContext canvas, EntityBase entity, DrawMode drawMode, IRenderOverrides renderOverrides);
    /**
     * Overload without overrides. Both overloads are abstract, so each implementation must handle
     * this case itself.
     */
    public abstract void Render(DrawingContext canvas, EntityBase entity, DrawMode drawMode);

    public abstract Size Measure(EntityBase entity);
    /**
     * The type of context depends on the implementation; the base class puts no rule on it.
     */
    public abstract Size Measure(EntityBase entity, Object context);

    /**
     * ifHighResolution: UDF coordinates are in finer-grained lower "page" units, where pageResolutionDPI = 4*printerResolutionDPI.
     */
    public abstract Rect CalculateBounds(EntityBase entity);
    /**
     * Worked example: with a 300 dpi printer, page units run at 1200 per inch, so a bound 300
     * units wide in high resolution spans a quarter inch.
     */
    public abstract Rect CalculateBounds(EntityBase entity, boolean ifHighResolution);
    public abstract Rect CalculateBounds(EntityBase entity, Object context, boolean ifHighResolution);

    /// If the entity as defined by the UDF is able to Render without errors.
    /// It requires the support code to implement a check method
    public abstract boolean IsDataValid(EntityBase entity);
    /**
     * Same check as the one-argument form, with an implementation-specific context object.
     */
    public abstract boolean IsDataValid(EntityBase entity, Object context);
}
