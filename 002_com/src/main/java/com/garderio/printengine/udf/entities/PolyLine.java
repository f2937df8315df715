/*
 * Holds a polygon or polyline as an ordered vector of points, together with thickness, closed,
 * filled, colour and rounding settings. The size methods scan the points for their extent. The
 * transform methods build a new vector instead of editing points in place, so a vector obtained
 * earlier from getPoints keeps the old coordinates. clone copies every point, and serialize and
 * deserialize share one field order that ends with a point count and the points.
 */
package com.garderio.printengine.udf.entities;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.RectDouble;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class PolyLine implements IUdfSerializable, Cloneable {

    private Vector<Point> points = new Vector<>();
    private double thickness;
    private boolean closed;
    private boolean filled;
    private Color strokeColor;
    private Color fillColor;
    private boolean isLineRounded;

    /**
     * New polylines default to closed and filled, with a black stroke and a transparent fill;
     * thickness starts at 0.
     */
    public PolyLine() {
        this.isLineRounded = false;
        this.closed = true;
        this.filled = true;
        this.strokeColor = Colors.BLACK;
        this.fillColor = Colors.TRANSPARENT;
    }

    /**
     * Vertical extent is the largest Y minus the smallest Y, and 0 when there are no points; for
     * example, Y values 2, 7 and 5 give 5.
     */
    public double getHeight() {

        if (this.points.size() == 0)
            return 0;

        double lowestY = 1_000_000;
        double heighestY = -1_000_000;

        Iterator<Point> iterator = this.points.iterator();

        while (iterator.hasNext()) {
            Point point = iterator.next();
            if (point.getY() < lowestY) {
                lowestY = point.getY();
            }

            if (point.getY() > heighestY) {
                heighestY = point.getY();
            }
        }

        return heighestY - lowestY;
    }

    /**
     * Horizontal extent, computed like getHeight from the smallest and largest X.
     */
    public double getWidth() {

        if (this.points.size() == 0)
            return 0;

        double furthersPointX_Left = 1_000_000;
        double furtherPointX_Right = -1_000_000;

        Iterator<Point> iterator = this.points.iterator();

        while (iterator.hasNext()) {
            Point point = iterator.next();
            if (point.getX() < furthersPointX_Left) {
                furthersPointX_Left = point.getX();
            }

            if (point.getX() > furtherPointX_Right) {
                furtherPointX_Right = point.getX();
            }
        }

        return furtherPointX_Right - furthersPointX_Left;
    }

    /**
     * Moves every point by the same offset; for example, (1,2) moved by (3,-1) becomes (4,1).
     */
    public void adjustPosition(double deltaX, double deltaY) {

        Vector<Point> newPoints = new Vector<>();
        Iterator<Point> pointsIterator = this.points.iterator();

        while (pointsIterator.hasNext()) {
            Point point = pointsIterator.next();
            newPoints.add(new Point(point.getX() + deltaX, point.getY() + deltaY));
        }

        this.points = newPoints;
    }

    /**
     * Scales each coordinate about the origin, not about the shape, so a shape away from (0,0)
     * also moves: (2,3) with scales 2 and 0.5 becomes (4,1.5).
     */
    public void resize(double scaleX, double scaleY) {

        Vector<Point> newPoints = new Vector<>();
        Iterator<Point> pointsIterator = this.points.iterator();

        while (pointsIterator.hasNext()) {
            Point point = pointsIterator.next();
            newPoints.add(new Point(point.getX() * scaleX, point.getY() * scaleY));
        }

        this.points = newPoints;
    }

    /**
     * Needs at least one point, since Collections.max and Collections.min throw
     * NoSuchElementException on an empty vector.
     */
    public void scaleToFit(RectDouble rect) {
        double polyWidth = Collections.max(points, Comparator.comparing(Point::getX)).getX() - Collections.min(points, Comparator.comparing(Point::getX)).getX();
        double polyHeight = Collections.max(points, Comparator.comparing(Point::getY)).getY() - Collections.min(points, Comparator.comparing(Point::getY)).getY();

        // A zero span on an axis keeps a ratio of 1, which avoids dividing by zero for flat or
        // single-point shapes.
        double widthRatio = polyWidth == 0 ? 1 : rect.getWidth() / polyWidth;
        double heightRatio = polyHeight == 0 ? 1 : rect.getHeight() / polyHeight;

        Vector<Point> newPoints = new Vector<>();

        // Points are scaled about the rectangle's top-left corner rather than the shape's own.
        // With a rect left of 0 and width of 5, X values 10 and 20 give a ratio of 0.5 and become
        // 5 and 10.
        for (Point point : points) {
            newPoints.add(new Point(
                    (point.getX() - rect.getLeft()) * widthRatio + rect.getLeft(),
                    (point.getY() - rect.getTop()) * heightRatio + rect.getTop()
            ));
        }

        this.points = newPoints;
    }

    /**
     * Takes the smallest X and the smallest Y independently, so the result may not be a vertex;
     * with no points it stays at (Double.MAX_VALUE, Double.MAX_VALUE).
     */
    public Point getTopLeftPosition() {

        Point topLeftPoint = new Point(Double.MAX_VALUE, Double.MAX_VALUE);

        for (Point pt : points) {
            if (pt.getX() < topLeftPoint.getX()) {
                topLeftPoint.setX(pt.getX());
            }

            if (pt.getY() < topLeftPoint.getY()) {
                topLeftPoint.setY(pt.getY());
            }
        }

        return topLeftPoint;
    }

    @Override
    public PolyLine clone() {
        PolyLine poly;
        try {
            poly = (PolyLine) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }

        // Replaces the vector shared by the shallow copy with new point objects, so edits to
        // either polyline stay separate; the colour objects are still shared.
        poly.points = new Vector<>();

        for (Point point : this.points)
            poly.points.add(new Point(point.getX(), point.getY()));

        poly.thickness = this.thickness;
        poly.closed = this.closed;
        poly.filled = this.filled;
        poly.fillColor = this.fillColor;
        poly.strokeColor = this.strokeColor;
        poly.isLineRounded = this.isLineRounded;

        return poly;
    }

    public Color getFillColor() {
        return this.fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getStrokeColor() {
        return this.strokeColor;
    }

    public void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }

    public boolean isFilled() {
        return this.filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isLineRounded() {
        return this.isLineRounded;
    }

    public void setLineRounded(boolean isLineRounded) {
        this.isLineRounded = isLineRounded;
    }

    public double getThickness() {
        return this.thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    /**
     * Returns the live vector, so adding to it changes this polyline until a transform method
     * replaces the vector.
     */
    public Vector<Point> getPoints() {
        return this.points;
    }

    /**
     * Stores the caller's vector as it is, so the caller and this polyline share it afterwards.
     */
    public void setPoints(Vector<Point> points) {
        this.points = points;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The field order must match serialize exactly, since the stream carries no field names.
        this.thickness = reader.readUdfDouble();
        this.closed = reader.readUdfBoolean();
        this.filled = reader.readUdfBoolean();
        this.strokeColor = reader.readPeTypesColor();
        this.fillColor = reader.readPeTypesColor();
        this.isLineRounded = reader.readUdfBoolean();

        // read in number of points
        int pointCount = reader.readUdfInt();

        // clear any existing points
        this.points.clear();

        // loop through each point and read it
        for (int counter = 0; counter < pointCount; counter++) {

            // read the individual point
            Point point = reader.readUdfPoint();

            // add the point to the collection
            this.points.add(point);
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {

        // Writes the fields in the order deserialize reads them, then the point count so the
        // reader knows how many points follow.
        writer.writeUdfDouble(this.thickness);
        writer.writeUdfBoolean(this.closed);
        writer.writeUdfBoolean(this.filled);
        writer.writePeTypesColor(this.strokeColor);
        writer.writePeTypesColor(this.fillColor);
        writer.writeUdfBoolean(this.isLineRounded);

        // write the number of points
        writer.writeUdfInt(this.points.size());

        // loop through each point
        Iterator<Point> iterator = this.points.iterator();

        while (iterator.hasNext()) {

            // get the next point
            Point point = iterator.next();

            // write the point to the stream
            writer.writeUdfPoint(point);
        }
    }
}
