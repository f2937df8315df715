/*
 * Rotates points by an angle in degrees about a centre point, which defaults to the origin. It
 * also computes the axis-aligned box that encloses a rotated rectangle. The state is fixed at
 * construction because the setters are private.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class RotateTransform extends Transform {
  private double centerX = 0d;
  private double centerY = 0d;
  private double angle = 0d;


  public RotateTransform(double angle) {
    this.setAngle(angle);
  }

  public RotateTransform(double angle, double centerX, double centerY) {
    this.setAngle(angle);
    this.setCenterX(centerX);
    this.setCenterY(centerY);
  }

  /**
   * Takes the centre from a point, so the point must not be null.
   */
  public RotateTransform(double angel, Point centerPoint) {
    this(angel, centerPoint.getX(), centerPoint.getY());
  }

  private void setCenterX(double x) { this.centerX = x; }

  private void setCenterY(double y) { this.centerY = y; }

  private void setAngle(double value) { this.angle = value; }
  public double getCenterX() { return this.centerX; }
  public double getCenterY() { return this.centerY; }
  public double getAngel() { return this.angle; }

  /**
   * Rotates all four corners and takes the extremes of x and y; for example, the rectangle (0,0) 2
   * x 1 turned 90 degrees about the origin maps its corners to (0,0), (0,2), (-1,0) and (-1,2),
   * giving the box (-1,0) 1 x 2.
   */
  public Rect TransformBounds(Rect rect) {
    List<Point> corners = new ArrayList<>();
    corners.add(Transform(rect.getTopLeft()));
    corners.add(Transform(rect.getTopRight()));
    corners.add(Transform(rect.getBottomLeft()));
    corners.add(Transform(rect.getBottomRight()));

    // Find the new extremes.
    Optional<Point> minX = corners.stream().min(Comparator.comparing(Point::getX));
    Optional<Point> minY = corners.stream().min(Comparator.comparing(Point::getY));
    Optional<Point> maxX = corners.stream().max(Comparator.comparing(Point::getX));
    Optional<Point> maxY = corners.stream().max(Comparator.comparing(Point::getY));

    // The four Optionals always hold a value because the list always has four corners.
    return new Rect(minX.get().getX(), minY.get().getY(), maxX.get().getX() - minX.get().getX(), maxY.get().getY() - minY.get().getY());
  }

  /**
   * Shifts the point so the centre is at the origin, applies the 2D rotation matrix with the angle
   * converted to radians, then shifts it back.
   */
  public Point Transform(Point point) {
    double newX = (centerX + ((point.getX() - centerX) * Math.cos(Math.toRadians(getAngel()))) - ((point.getY() - centerY) * Math.sin(Math.toRadians(getAngel()))));
    double newY = (centerY + ((point.getX() - centerX) * Math.sin(Math.toRadians(getAngel()))) + ((point.getY() - centerY) * Math.cos(Math.toRadians(getAngel()))));

    return new Point(newX, newY);
  }
}
