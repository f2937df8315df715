/*
 * Rectangle shape entity that adds a line thickness and a filled flag to the base entity, and
 * reports itself as always closed and never rounded. resize checks its factors before passing them
 * on, and serialize and deserialize handle thickness and then filled after the base entity data.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

/**
 * Rectangle Shape Entity
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class RectangleEntity extends EntityWithDynamicProperties implements ISupportPolyline, Cloneable
{
    private double thickness;
    private boolean filled;

    /**
     * Constructor
     */
    public RectangleEntity()
    {
        UUID type = EntityType.RectangleEntity;
        this.setTypeId(type);
        this.setShapeTypeId(type);
        this.thickness = 0.01;
        this.filled = false;
    }

    @Override
    public void resize(double width, double height)
    {
        // Negative factors throw IllegalArgumentException, while zero is passed through to the
        // base resize.
        if( width < 0 || height < 0 )
            throw new IllegalArgumentException();

        super.resize(width, height);
    }

    @Override
    public RectangleEntity clone()
    {
        RectangleEntity clone = (RectangleEntity)super.clone();
        assignFields(clone);
        return clone;
    }

    @Override
    public void assignFields(EntityBase cloneObject)
    {
        super.assignFields(cloneObject);
        RectangleEntity rect = (RectangleEntity)cloneObject;
        if(rect != null)
        {
            rect.setLineThickness(this.getLineThickness());
            rect.setFilled(this.isFilled());
        }
    }


    @Override
    public boolean isFilled() { return filled; }

    @Override
    public void setFilled(boolean filled) { this.filled = filled; }

    /**
     * A rectangle is never line rounded.
     *
     * @return always {@code false}.
     */
    @Override
    public boolean isLineRounded() { return false; }

    /**
     * Rounding and closing are fixed for a rectangle, so this setter and setClosed ignore their
     * argument, and the getters keep returning false and true.
     */
    @Override
    public void setLineRounded(boolean round)
    {}


    /**
     * A rectangle is always closed.
     *
     * @return always {@code true}.
     */
    @Override
    public boolean isClosed() { return true; }

    @Override
    public void setClosed(boolean close)
    {}

    /**
     * Gets the line thickness.
     *
     * @return Width of the line.
     */
    @Override
    public double getLineThickness() { return thickness; }

    /**
     * Sets the line thickness for this rectangle entity.
     *
     * @param thickness line thickness.
     */
    @Override
    public void setLineThickness(double thickness)
    {
        this.thickness = thickness;
    }


    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);
        // These reads must stay in the order serialize writes them, thickness first and then
        // filled, or every later value is misread.
        thickness = reader.readUdfDouble();
        filled = reader.readUdfBoolean();
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        writer.writeUdfDouble(thickness);
        writer.writeUdfBoolean(filled);
    }
}
