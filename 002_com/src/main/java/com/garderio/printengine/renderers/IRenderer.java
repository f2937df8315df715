/*
 * Contract for entity renderers such as BarcodeRenderer. They draw an entity with or without
 * overrides, measure and bound it using its own data or a candidate value, and validate data. In
 * BarcodeRenderer the candidate-value overloads swap the value into the entity and restore it
 * afterwards.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.entities.EntityBase;

public abstract class IRenderer
{
    public abstract void Render(DrawingContext drawingContext, EntityBase b, DrawMode mode);
    public abstract Size Measure(EntityBase b, Object newText);
    public abstract void Render(DrawingContext drawingContext, EntityBase b, DrawMode mode, IRenderOverrides renderOverrides);
    public abstract Size Measure(EntityBase b);
    public abstract Rect CalculateBounds(EntityBase b);
    public abstract Rect CalculateBounds(EntityBase b, boolean bShowLineModeElements);
    public abstract Rect CalculateBounds(EntityBase b, Object newText, boolean bShowLineModeElements);
    public abstract boolean IsDataValid(EntityBase b);
    public abstract boolean IsDataValid(EntityBase b, Object newText);
}
