/*
 * Holds optional overrides for a line entity's two endpoints and copies them onto a LineEntity
 * when applied. Each endpoint is stored both as a Point and as nullable X and Y values: setting a
 * Point fills or clears both coordinates, while the per-coordinate setters change only the
 * nullable values and leave the Point as it was. applyTo reads only the nullable coordinates, so a
 * null one leaves that coordinate of the entity untouched, and any entity that is not a LineEntity
 * is left unchanged.
 */
package com.garderio.printengine.udf.labelproperties;

import android.util.Log;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.LineEntity;

public class LineProperties implements IEntityProperties, Cloneable {

    private Point point1;
    private Point point2;

    private Double point1X;
    private Double point1Y;
    private Double point2X;
    private Double point2Y;
    private Double height;
    private Double width;

    public Point getPoint1() {
        return point1;
    }
    public void setPoint1(Point point1) {
        this.point1 = point1;
        if(point1 != null) {
            this.point1X = point1.getX();
            this.point1Y = point1.getY();
        }
        else {
            this.point1X = null;
            this.point1Y = null;
        }
    }
    public Point getPoint2() {
        return point2;
    }
    public void setPoint2(Point point2) {
        this.point2 = point2;
        if(point2 != null) {
            this.point2X = point2.getX();
            this.point2Y = point2.getY();
        }
        else {
            this.point2X = null;
            this.point2Y = null;
        }
    }
    public Double getHeight() {
        return height;
    }
    public void setHeight(Double height) {
        this.height = height;
    }
    public Double getWidth() {
        return width;
    }
    public void setWidth(Double width) {
        this.width = width;
    }
    public Double getPoint1X() {
        return point1X;
    }
    public void setPoint1X(Double point1X) {
        this.point1X = point1X;
    }
    public Double getPoint1Y() {
        return point1Y;
    }
    public void setPoint1Y(Double point1Y) {
        this.point1Y = point1Y;
    }
    public Double getPoint2X() {
        return point2X;
    }
    public void setPoint2X(Double point2X) {
        this.point2X = point2X;
    }
    public Double getPoint2Y() {
        return point2Y;
    }
    public void setPoint2Y(Double point2Y) {
        this.point2Y = point2Y;
    }

    @Override
    public void applyTo(EntityBase entity) {
        if (!(entity instanceof LineEntity)) {
            return;
        }

        LineEntity lineEntity = (LineEntity)entity;

        // Each coordinate is applied in its own step, rebuilding the Point from the entity's
        // current value so a change made by an earlier step is kept; for example, point1 (1,2)
        // with overrides X=3 and Y=4 becomes (3,2), then (3,4).
        if (getPoint1X() != null && lineEntity.getPoint1().getX() != getPoint1X()) {
            lineEntity.setPoint1(new Point(getPoint1X(), lineEntity.getPoint1().getY()));
        }

        if (getPoint1Y() != null && lineEntity.getPoint1().getY() != getPoint1Y()) {
            lineEntity.setPoint1(new Point(lineEntity.getPoint1().getX(), getPoint1Y()));
        }

        if (getPoint2X() != null && lineEntity.getPoint2().getX() != getPoint2X()) {
            lineEntity.setPoint2(new Point(getPoint2X(), lineEntity.getPoint2().getY()));
        }

        if (getPoint2Y() != null && lineEntity.getPoint2().getY() != getPoint2Y()) {
            lineEntity.setPoint2(new Point(lineEntity.getPoint2().getX(), getPoint2Y()));
        }
    }

    @Override
    public LineProperties clone(){
        LineProperties result = null;
        try{
            // Object.clone makes a shallow copy, so the clone shares the same Point objects as the
            // original.
            result = (LineProperties)super.clone();
        }catch (CloneNotSupportedException e){
            // The class implements Cloneable, so this branch is not expected; if it is reached,
            // the failure is logged through Log.wtf and null is returned.
            Log.wtf("LineProperties", "Clone should always be supported");
        }

        return result;
    }
}
