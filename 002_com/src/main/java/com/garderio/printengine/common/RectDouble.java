/*
 * Stores an axis-aligned rectangle as left, top, width and height in doubles, and derives right,
 * bottom, center and size from them. Setting right or bottom changes width or height while left
 * and top stay fixed, and offset moves the corner while keeping the size. Size and corner points
 * are returned as new SizeDouble and PointDouble objects.
 */
package com.garderio.printengine.common;

public class RectDouble {
    private double top;
    private double left;
    private double width;
    private double height;

    public RectDouble() {

    }

    public RectDouble(RectDouble other) {
        left = other.left;
        top = other.top;
        width = other.width;
        height = other.height;
    }

    public RectDouble(PointDouble location, SizeDouble size) {
        left = location.getX();
        top = location.getY();
        width = size.getWidth();
        height = size.getHeight();
    }

    /**
     * The corners may be given in any order: (5,8) and (2,3) give left 2, top 3, width 3 and
     * height 5.
     */
    public RectDouble(PointDouble pt1, PointDouble pt2) {
        left = Math.min(pt1.getX(), pt2.getX());
        top = Math.min(pt1.getY(), pt2.getY());
        double right = Math.max(pt1.getX(), pt2.getX());
        double bottom = Math.max(pt1.getY(), pt2.getY());

        width = right - left;
        height = bottom - top;
    }

    public RectDouble(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double value) {
        this.left = value;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double value) {
        top = value;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double value) {
        this.width = value;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double value) {
        height = value;
    }

    public double getBottom() {
        return top + height;
    }

    /**
     * A value above top is needed for a positive height; with top 3 and value 1 the height becomes
     * -2, and isEmpty then returns true.
     */
    public void setBottom(double value) {
        height = value - top;
    }

    public double getRight() {
        return left + width;
    }

    public void setRight(double value) {
        width = value - left;
    }

    public SizeDouble getSize() {
        return new SizeDouble(width, height);
    }

    public void setSize(SizeDouble value) {
        width = value.getWidth();
        height = value.getHeight();
    }

    public PointDouble getTopLeft() {
        return new PointDouble(left, top);
    }

    public void setTopLeft(PointDouble value) {
        left = value.getX();
        top = value.getY();
    }

    /**
     * The center is half the width and height from the top-left corner: (0,0,10,4) gives (5,2).
     */
    public PointDouble getCenter() {
        return new PointDouble(left + width / 2, top + height / 2);
    }

    /**
     * Zero width or height counts as empty, as does any negative size.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public void offset(double x, double y) {
        left += x;
        top += y;
    }

    /**
     * For finite values, the first two checks hold only when width and height are positive, so an
     * empty rectangle contains nothing. Shared edges count as inside: (0,0,10,10) contains
     * (2,2,8,8), whose right is exactly 10.
     */
    public boolean contains(RectDouble pt) {
        return left < left + width &&
                top < top + height &&
                left <= pt.left &&
                top <= pt.top &&
                getRight() >= pt.getRight() &&
                getBottom() >= pt.getBottom();
    }
}
