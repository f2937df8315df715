/*
 * Scales rectangles about a fixed centre point and an immutable pair of scale factors. The
 * rectangle passed in is changed in place rather than copied.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;

public class ScaleTransform extends Transform {
  private final double scaleX;
  private final double scaleY;
  private final double centerX;
  private final double centerY;

  public ScaleTransform(double scaleX, double scaleY, double centerX, double centerY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.centerX = centerX;
    this.centerY = centerY;
  }

  public double getScaleX() {
    return this.scaleX;
  }

  public double getScaleY() {
    return this.scaleY;
  }

  public double getCenterX() {
    return this.centerX;
  }

  public double getCenterY() {
    return this.centerY;
  }

  /**
   * Moves the rectangle so the centre becomes the origin, scales it with Rect.Scale, then moves it
   * back; an empty rectangle is left unchanged.
   */
  public void TransformRect(Rect rect) {
    if (rect.IsEmpty()) {
      return;
    }
    
    double scX = getScaleX();
    double scY = getScaleY();
    double ctrX = getCenterX();
    double ctrY = getCenterY();
    
    // The shift is skipped when the centre is the origin, because subtracting and adding zero
    // would have no effect.
    boolean nonDefaultCenter = ((0D != ctrX) || (0D != ctrY));
    if (nonDefaultCenter) {
      rect.setX(rect.getX() - ctrX);
      rect.setY(rect.getY() - ctrY);
    }
    
    rect.Scale(scX, scY);
    
    if (nonDefaultCenter) {
      rect.setX(rect.getX() + ctrX);
      rect.setY(rect.getY() + ctrY);
    }    
  }

  /**
   * Returns the same rectangle it was given after mutating it, so callers that need the original
   * must pass a copy.
   */
  public Rect TransformBounds(Rect originalBounds) {
    TransformRect(originalBounds);
    return originalBounds;
  }
}
