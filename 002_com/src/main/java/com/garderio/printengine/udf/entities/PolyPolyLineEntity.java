/*
 * Groups several PolyLine objects into one shape whose position and size enclose them all, with
 * each polyline stored relative to the shape's top left corner. addPolyLine grows the bounds and
 * shifts the stored polylines whenever the corner moves, and resize scales every polyline before
 * the base entity. The closed, filled, rounded and thickness flags are held on the entity, and
 * their setters push a change down to every stored polyline. serialize and deserialize handle the
 * polylines and then these flags in one fixed order, after the base entity data.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.enumerations.FillRule;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;
import java.util.Vector;

/**
 *
 * PolyPolyLine Entity of UDF
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class PolyPolyLineEntity extends EntityWithDynamicProperties implements ISupportPolyline, Cloneable
{
    /**
     * Each element's coordinates are relative to the entity position; addPolyLine keeps that true
     * whenever the corner moves.
     */
    private Vector<PolyLine> polylines;
    private boolean filled;
    private boolean closed;
    private boolean lineRounded;
    private FillRule fillRule;
    private double lineThickness;

    /**
     * Constructor
     */
    public PolyPolyLineEntity()
    {
        polylines = new Vector<PolyLine>();
        UUID type = EntityType.PolyPolyLine;
        this.setTypeId(type);
        this.setShapeTypeId(type);
        filled = false;
        closed = false;
        lineRounded = false;
        fillRule = FillRule.EvenOdd;
        lineThickness = 0.01; // Default value
    }

    public Vector<PolyLine> getPolyLines()
    {
        return this.polylines;
    }

    /**
     * Adds a polyline, growing the entity bounds to include it and moving the
     * polyline relative to the entity's top left corner.
     * @param polyline Polyline to add.
     */
    public void addPolyLine(PolyLine polyline)
    {
        // These are the incoming polyline's bounds in the coordinates it arrives in, read before
        // it is shifted at the end of the method.
        Point topLeft = polyline.getTopLeftPosition();
        double polylineWidth = polyline.getWidth();
        double polylineHeight = polyline.getHeight();

        Point cumulativeTopLeft = super.getPosition();

        double xResize = 0;
        double yResize = 0;

        // The first polyline sets the bounds outright and also supplies closed, filled and the
        // back color; later polylines change none of these three.
        if( polylines.size() == 0 )
        {
            super.setPosition(topLeft);
            // The corner is now the polyline's own top left, not the old position.
            cumulativeTopLeft = topLeft;
            super.setHeight(polylineHeight);
            super.setWidth(polylineWidth);
            this.setClosed(polyline.isClosed());
            this.setFilled(polyline.isFilled());
            this.setBackColor(polyline.getFillColor());
        }
        else
        {
            // A polyline further left or up moves the corner, and the distance moved is kept so
            // the old content can be shifted and the size grown by the same amount.
            if( topLeft.getX() < cumulativeTopLeft.getX() )
            {
                xResize = cumulativeTopLeft.getX() - topLeft.getX();
                cumulativeTopLeft.setX(topLeft.getX());
            }

            if( topLeft.getY() < cumulativeTopLeft.getY() )
            {
                yResize = cumulativeTopLeft.getY() - topLeft.getY();
                cumulativeTopLeft.setY(topLeft.getY());
            }

            if( xResize != 0 || yResize != 0 )
            {
                // Existing polylines are relative to the old corner, so moving the corner left or
                // up by (xResize, yResize) means shifting them right or down by the same amount to
                // keep them in place.
                for( PolyLine polyline1 : polylines)
                {
                    polyline1.adjustPosition(xResize, yResize);
                }
            }

            // Growing by the resize keeps the old right and bottom edges fixed. Example: bounds at
            // (10,10) size 20x20 and a new polyline at (5,15) size 10x30 give xResize 5 and width
            // 25; the right edge stays at 30, and the bottom edge of 30 grows to 45, so height
            // becomes 35.
            super.setWidth(super.getWidth() + xResize);
            super.setHeight(super.getHeight() + yResize);

            double maxX = cumulativeTopLeft.getX() + super.getWidth();
            double newMaxX = topLeft.getX() + polylineWidth;
            if( newMaxX > maxX )
            {
                super.setWidth(super.getWidth() + newMaxX - maxX);
            }

            double maxY = cumulativeTopLeft.getY() + super.getHeight();
            double newMaxY = topLeft.getY() + polylineHeight;
            if( newMaxY > maxY )
            {
                super.setHeight(super.getHeight() + newMaxY - maxY);
            }

        }

        // Makes the new polyline relative to the final corner; in the example above it moves by
        // (-5,-10), so its corner lands at (0,5).
        polyline.adjustPosition(-cumulativeTopLeft.getX(), -cumulativeTopLeft.getY());
        polylines.add(polyline);
    }

    @Override
    public void resize(double width, double height)
    {
        // width and height are scale factors (see EntityBase.resize); every polyline is scaled by
        // the same factors before the base class applies them.
        for( PolyLine line : polylines )
        {
            line.resize(width, height);
        }
        super.resize(width, height);
    }


    public FillRule getFillRule()
    {
        return this.fillRule;
    }

    public void setFillRule(FillRule fillRule)
    {
        this.fillRule = fillRule;
    }


    @Override
    public PolyPolyLineEntity clone()
    {
        PolyPolyLineEntity clone = (PolyPolyLineEntity)super.clone();
        // The copy made by super.clone would share this Vector with the original, so a fresh one
        // is set before assignFields adds deep copies to it.
        clone.polylines = new Vector<PolyLine>();
        assignFields(clone);
        return clone;
    }

    @Override
    public void assignFields(EntityBase cloneObject)
    {
        super.assignFields(cloneObject);
        PolyPolyLineEntity polyPoly = (PolyPolyLineEntity)cloneObject;
        for(PolyLine polyline: polylines)
        {
            // Each polyline is cloned, so later changes to the copy's polylines leave the
            // original's alone.
            polyPoly.polylines.add(polyline.clone());
        }

        polyPoly.setFillRule(this.getFillRule());
        polyPoly.setClosed(this.isClosed());
        polyPoly.setFilled(this.isFilled());
        polyPoly.setLineThickness(this.getLineThickness());
        polyPoly.setLineRounded(this.isLineRounded());
    }


    @Override
    public boolean isFilled() { return filled; }

    @Override
    public void setFilled(boolean filled)
    {
        // The stored flag is first reduced to closed && filled, and lines are only updated when
        // the request differs from this reduced value. Example: an open entity with filled true
        // gets setFilled(true); the flag drops to false, then is set back to true and pushed to
        // every line.
        boolean f = closed && this.filled;
        this.filled = f;

        if(f == filled)
            return;

        this.filled = filled;

        for( PolyLine line : polylines )
        {
            line.setFilled(this.filled);
        }
    }

    /**
     * Gets a value indicating whether this polypolyline is line rounded.
     *
     * @return {@code true} if all segments in this polypolyline are line rounded.
     */
    @Override
    public boolean isLineRounded() { return lineRounded; }

    @Override
    public void setLineRounded(boolean round)
    {
        // Unchanged values return early, so a polyline added with a different rounding keeps it
        // until the entity value actually changes.
        if( lineRounded == round )
            return;

        lineRounded = round;

        for( PolyLine line : polylines )
        {
            line.setLineRounded(lineRounded);
        }
    }


    /**
     * Gets a value indicating whether this polypolyline is closed.
     *
     * @return {@code true} if all segments in this polypolyline are closed.
     */
    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public void setClosed(boolean close)
    {
        if( closed == close )
            return;

        closed = close;

        for( PolyLine line : polylines )
        {
            line.setClosed(closed);
        }

        // Opening clears the stored filled flag through setFilled, while closing keeps whatever
        // fill was stored.
        setFilled(closed && this.isFilled());
    }

    /**
     * Gets the line thickness.
     *
     * @return Width of the line.
     */
    @Override
    public double getLineThickness() { return lineThickness; }

    /**
     * Sets the line thickness for this poly polyline entity.
     *
     * @param thickness line thickness.
     */
    @Override
    public void setLineThickness(double thickness)
    {
        // As with rounding, an unchanged thickness is not pushed, so polylines with another
        // thickness keep theirs.
        if( lineThickness == thickness )
            return;

        lineThickness = thickness;

        for( PolyLine line : polylines )
        {
            line.setThickness(thickness);
        }

    }

    public boolean isVerticalLine() {
        // This is true only for a single polyline made of exactly two points that share an x
        // value, compared exactly as doubles; isHorizontalLine does the same with y.
        if (getPolyLines().size() == 1) {
            return getPolyLines().get(0).getPoints().size() == 2 &&
                    getPolyLines().get(0).getPoints().get(0).getX() == getPolyLines().get(0).getPoints().get(1).getX();
        }
        return false;
    }

    public boolean isHorizontalLine() {
        if (getPolyLines().size() == 1) {
            return getPolyLines().get(0).getPoints().size() == 2 &&
                    getPolyLines().get(0).getPoints().get(0).getY() == getPolyLines().get(0).getPoints().get(1).getY();
        }
        return false;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        // The read order must match serialize: count, the polylines, fill rule ordinal, filled,
        // closed, rounded, then thickness. Polylines are appended to whatever the list already
        // holds.
        int polylineCount = reader.readUdfInt();
        for (int i = 0; i < polylineCount; i++) {
            PolyLine polyline = new PolyLine();
            polyline.deserialize(reader, context);
            polylines.add(polyline);
        }

        // The rule is stored as its enum ordinal, so reordering FillRule changes the meaning of
        // stored data, and an ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        fillRule = FillRule.values()[(reader.readUdfInt())];
        // The flags are set directly rather than through the setters, so nothing is pushed to the
        // polylines read above.
        filled = reader.readUdfBoolean();
        closed = reader.readUdfBoolean();
        lineRounded = reader.readUdfBoolean();
        lineThickness = reader.readUdfDouble();

    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        writer.writeUdfInt(polylines.size());
        for (PolyLine polyline : polylines) {
            polyline.serialize(writer, context);
        }

        writer.writeUdfInt(this.getFillRule().ordinal());
        writer.writeUdfBoolean(filled);
        writer.writeUdfBoolean(closed);
        writer.writeUdfBoolean(lineRounded);
        writer.writeUdfDouble(lineThickness);
    }
}
