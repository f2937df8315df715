/*
 * Models a straight line between two points. The points are stored relative to the entity's
 * position, which is kept at the top-left corner of their bounding box. The absolute-point setters
 * move that position and re-derive both relative points. Width and height are read back from the
 * points, and setting either one moves a single endpoint. Requests to fill, round or close the
 * line are ignored. Copies get their own point objects, and serialization writes the thickness
 * followed by the two relative points.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Vector;

public class LineEntity extends EntityWithDynamicProperties implements ISupportPolyline, Cloneable {

    /**
     * Always holds exactly two points, index 0 and index 1, relative to getPosition(); the other
     * methods read both indexes directly.
     */
    private Vector<Point> points = new Vector<>(2);
    private double lineThickness;

    /**
     * Initializes a new instance of the LineEntity class.
     */
    public LineEntity() {
        super();
        this.setTypeId(EntityType.LineEntity);
        this.setShapeTypeId(EntityType.LineEntity);
        this.points.add(new Point(0, 0));
        this.points.add(new Point(0, 0));
        this.lineThickness = .01;
    }

    /**
     * Offset of an absolute point from the given corner; for example, (5,1) measured from (2,1) is
     * (3,0).
     */
    private Point getRelativePos(Point point, Point topLeft) {
        return new Point((point.getX() - topLeft.getX()), (point.getY() - topLeft.getY()));
    }

    /**
     * Takes the smaller X and the smaller Y separately, so the result is a corner of the bounding
     * box and not necessarily an endpoint: (5,1) and (2,4) give (2,1).
     */
    private Point getTopLeftPosition(Point startPoint, Point endPoint) {
        Point topLeftPoint = new Point(0, 0);

        if (startPoint.getX() < endPoint.getX()) {
            topLeftPoint.setX(startPoint.getX());
        } else {
            topLeftPoint.setX(endPoint.getX());
        }

        if (startPoint.getY() < endPoint.getY()) {
            topLeftPoint.setY(startPoint.getY());
        } else {
            topLeftPoint.setY(endPoint.getY());
        }

        return topLeftPoint;
    }

    /**
     * Turns a stored relative point back into absolute coordinates by adding the position.
     */
    private Point getPoint(int index) {
        return new Point(this.getPosition().getX() + this.points.get(index).getX(), this.getPosition().getY() + this.points.get(index).getY());
    }

    public Point getPoint1() {
        return this.getPoint(0);
    }

    /**
     * Point 2 stays fixed in absolute terms and is read before the position changes, because
     * getPoint2 depends on the position. With point 2 at (2,4), setting point 1 to (5,1) moves the
     * position to (2,1) and stores (3,0) and (0,3).
     */
    public void setPoint1(Point value) {
        Point point2 = this.getPoint2();
        this.setPosition(this.getTopLeftPosition(value, point2));
        this.points.set(0, this.getRelativePos(value, this.getPosition()));
        this.points.set(1, this.getRelativePos(point2, this.getPosition()));
    }

    public Point getPoint2() {
        return this.getPoint(1);
    }

    /**
     * Mirror of setPoint1, with point 1 held fixed instead.
     */
    public void setPoint2(Point value) {
        Point point1 = this.getPoint1();
        this.setPosition(this.getTopLeftPosition(value, point1));
        this.points.set(0, this.getRelativePos(point1, this.getPosition()));
        this.points.set(1, this.getRelativePos(value, this.getPosition()));
    }

    /**
     * A line cannot be filled, rounded or closed, so these getters always return false and their
     * setters ignore the value.
     */
    @Override
    public boolean isFilled() {
        return false;
    }

    /**
     * Set's the IsFilled property
     */
    @Override
    public void setFilled(boolean value) {
        // Do nothing...
    }

    @Override
    public boolean isLineRounded() {
        return false;
    }

    /**
     * Set's the IsLineRounded property
     */
    @Override
    public void setLineRounded(boolean value) {
        // Do nothing...
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void setClosed(boolean value) {
        // Do nothing...
    }

    @Override
    public double getHeight() {

        // Stores the current vertical span as the base height before returning it. Because the
        // value equals the span, setHeight leaves the points where they are and only updates the
        // stored height.
        this.setHeight(Math.abs(this.points.get(1).getY() - this.points.get(0).getY()));
        return super.getHeight();
    }

    /**
     * Set's the Height property
     */
    @Override
    public void setHeight(double value) {
        // Only a changed value moves a point: the endpoint with the smaller Y stays put and the
        // other is placed value below it. For example, relative points (0,0) and (3,2) with value
        // 5 become (0,0) and (3,5).
        if (value != super.getHeight()) {
            Point point1 = this.points.get(0);
            Point point2 = this.points.get(1);

            if (point1.getY() < point2.getY())
                point2.setY(point1.getY() + value);
            else
                point1.setY(point2.getY() + value);

            super.setHeight(value);
        }
    }

    @Override
    public double getWidth() {

        this.setWidth(Math.abs(this.points.get(1).getX() - this.points.get(0).getX()));

        return super.getWidth();
    }

    /**
     * Set's the Width property
     */
    @Override
    public void setWidth(double value) {

        // As in setHeight, the endpoint with the smaller X stays put and the other moves to give
        // the requested width.
        if (value != super.getWidth()) {
            Point point1 = this.points.get(0);
            Point point2 = this.points.get(1);

            if (point1.getX() < point2.getX()) {
                point2.setX(point1.getX() + value);
            } else {
                point1.setX(point2.getX() + value);
            }

            super.setWidth(value);
        }
    }

    /**
     * Scales only the larger relative coordinate on each axis, so the smaller one, normally 0 at
     * the top-left, acts as the anchor: (0,0) and (4,2) with scales 2 and 3 become (0,0) and
     * (8,6). When the coordinates are equal, point 1's value is scaled.
     */
    @Override
    public void resize(double scaleX, double scaleY) {

        Point point1 = this.points.get(0);
        Point point2 = this.points.get(1);

        Point X1Y1Point = new Point(point1.getX(), point1.getY());
        Point X2Y2Point = new Point(point2.getX(), point2.getY());

        if (point1.getX() < point2.getX()) {
            X2Y2Point.setX(point2.getX() * scaleX);
        } else {
            X1Y1Point.setX(point1.getX() * scaleX);
        }

        if (point1.getY() < point2.getY()) {
            X2Y2Point.setY(point2.getY() * scaleY);
        } else {
            X1Y1Point.setY(point1.getY() * scaleY);
        }

        this.points.set(0, X1Y1Point);
        this.points.set(1, X2Y2Point);

        // The base size is set directly because the overridden setWidth and setHeight would move
        // an endpoint again.
        super.setWidth(Math.abs(X2Y2Point.getX() - X1Y1Point.getX()));
        super.setHeight(Math.abs(X2Y2Point.getY() - X1Y1Point.getY()));
    }

    @Override
    public double getLineThickness() {
        return this.lineThickness;
    }

    @Override
    public void setLineThickness(double value) {
        this.lineThickness = value;
    }

    @Override
    public LineEntity clone() {
        LineEntity line = (LineEntity) super.clone();
        assignFields(line);
        return line;
    }

    @Override
    public void assignFields(EntityBase entity) {
        super.assignFields(entity);

        LineEntity lineEntity = (LineEntity) entity;

        // Gives the target its own vector and point copies, so moving one line's endpoints never
        // alters the other's.
        lineEntity.points = new Vector<>();

        for (Point point : this.points) {
            lineEntity.points.add(new Point(point.getX(), point.getY()));
        }

        lineEntity.lineThickness = this.lineThickness;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {

        // deserialize base members
        super.deserialize(reader, context);

        // Reads the thickness, then both relative points, in the order serialize writes them.
        // Width and height are not stored; the getters recompute them from the points.
        this.lineThickness = reader.readUdfDouble();
        this.points.set(0, reader.readUdfPoint());
        this.points.set(1, reader.readUdfPoint());
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {

        // serialize base members
        super.serialize(writer, context);

        writer.writeUdfDouble(this.lineThickness);
        writer.writeUdfPoint(this.points.get(0));
        writer.writeUdfPoint(this.points.get(1));
    }
}
