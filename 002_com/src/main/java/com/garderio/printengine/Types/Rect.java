package com.garderio.printengine.Types;

import android.graphics.RectF;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

/**
 * Stores an axis-aligned rectangle as x, y, width and height. IsEmpty only tests width <= 0, so
 * any zero-width rectangle counts as empty, including the 0,0,0,0 rectangle that Empty() returns.
 * The internal empty state is x and y at positive infinity with width and height at negative
 * infinity.
 */
public class Rect
{
    //#region Data
    private static Rect S_EMPTY;

    private double x;
    private double y;
    private double width;
    private double height;

    private Point location;
    private Size size;

    //#endregion Data

    //#region Constructors

    /**
     * Creates a rectangle from a point and a size.
     */
    public Rect(Point location, Size size) {
        if(size.IsEmpty())
            setCurrentRectToEmpty();
        else {
            x = location.getX();
            y = location.getY();
            width = size.getWidth();
            height = size.getHeight();
        }
    }

    /**
     * Creates a rectangle from a size.
     */
    public Rect(Size size) {
        if(size.IsEmpty())
            setCurrentRectToEmpty();
        else {
            y = 0.0;
            x = 0.0;
            width = size.getWidth();
            height = size.getHeight();
        }
    }

    public Rect(double x, double y, double width, double height)
    {
        if (width < 0 || height < 0)
        {
            throw new IllegalArgumentException("Size_WidthAndHeightCannotBeNegative");
        }
        else
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The corners may be given in any order. (5,1) and (2,4) give x=2, y=1, width=3, height=3.
     */
    public Rect(Point point1, Point point2)
    {
        x = Math.min(point1.getX(), point2.getX());
        y = Math.min(point1.getY(), point2.getY());
        width = Math.max(Math.max(point1.getX(), point2.getX()) - x, 0.0D);
        height = Math.max(Math.max(point1.getY(), point2.getY()) - y, 0.0D);
    }

    //#endregion Constructors

    //#region Public Static Methods
    public static Rect Empty()
    {
        if (S_EMPTY == null)
        {
            CreateEmptyRect();
        }
        return new Rect(S_EMPTY.getX(), S_EMPTY.getY(), S_EMPTY.getWidth(), S_EMPTY.getHeight());
    }

    /// <summary>
    ///      Returns true if a rectangle does not equal another rectangle.
    /// </summary>
    public static boolean notEquals(Rect rect1, Rect rect2)
    {
        return !equals(rect1, rect2);
    }

    /// <summary>
    ///      Returns true if a rectangle equals another rectangle.
    /// </summary>
    public static boolean equals(Rect rect1, Rect rect2)
    {
        // Two empty rectangles are equal whatever their coordinates. Double.equals compares bit
        // patterns, so NaN equals NaN and 0.0 does not equal -0.0.
        if (rect1.IsEmpty()) { return rect2.IsEmpty(); }
        else
        {
            return
                    Double.valueOf(rect1.getX()).equals(rect2.getX()) &&
                            Double.valueOf(rect1.getY()).equals(rect2.getY()) &&
                            Double.valueOf(rect1.getWidth()).equals(rect2.getWidth()) &&
                            Double.valueOf(rect1.getHeight()).equals(rect2.getHeight());
        }
    }

    /// <summary>
    ///      Intersects the first rectangle with the second one in place and returns the first rectangle.
    /// </summary>
    public static Rect Intersect(Rect rect1, Rect rect2)
    {
        // Changes rect1 itself and returns that same instance, not a new rectangle.
        rect1.Intersect(rect2);
        return rect1;
    }

    //#endregion Public Static Methods

    //#region Private Methods
    private boolean ContainsInternal(double pointX, double pointY) {
        // Edges are inclusive. pointX - width <= x is the same test as pointX <= x + width, so for
        // x=2 and width=3 the points 2 through 5 are inside.
        return(pointX >= x && pointX - width <= x &&
                pointY >= y && pointY - height <= y);
    }

    private static void CreateEmptyRect() {
        S_EMPTY = new Rect(0.0, 0.0, 0.0, 0.0);
    }

    /// <summary>
    ///      Sets the rectangle to a useful 'Empty' value.
    /// </summary>
    private void setCurrentRectToEmpty()
    {
        setX(Double.POSITIVE_INFINITY);
        setY(Double.POSITIVE_INFINITY);
        // The setters reject negative sizes, so the empty size is assigned directly.
        width = Double.NEGATIVE_INFINITY;
        height = Double.NEGATIVE_INFINITY;
    }

    private void setCurrentRectToRect(Rect rect)
    {
        setX(rect.getX());
        setY(rect.getY());
        width = rect.getWidth();
        height = rect.getHeight();
    }

    //#endregion Private Methods

    //#region Properties

    public Point GetCenter()
    {
        return new Point(this.x + this.width/2, this.y + this.height/2);
    }

    /// <summary>
    ///      Returns true if this rectangle is the Empty rectangle.
    ///      Width &amp; Height properties of the Empty rectangle are negative Infinity, and
    ///      X &amp; Y are positive Infinity.
    /// </summary>
    public boolean IsEmpty() { return width <= 0.0D; }

    /// <summary>
    ///      The width of this rectangle.
    /// </summary>
    public double getWidth() { return width; }
    public void setWidth(double val)
    {
        if (val < 0.0D)
            throw new IllegalArgumentException("Size_WidthCannotBeNegative");
        width = val;
    }

    /// <summary>
    ///      The height of this rectangle.
    /// </summary>
    public double getHeight() { return height; }
    public void setHeight(double value)
    {
        if (value < 0.0D)
            throw new IllegalArgumentException("Size_HeightCannotBeNegative");
        height = value;
    }

    /// <summary>
    ///      The x-axis value of the left side of this rectangle.
    /// </summary>
    public double getLeft() { return x; }

    /// <summary>
    ///      The y-axis value of the top side of this rectangle.
    /// </summary>
    public double getTop() { return y; }

    /// <summary>
    ///      The x-axis value of the right side of this rectangle.
    /// </summary>
    public double getRight()
    {
        // For the empty state, x + width would be positive infinity plus negative infinity, which
        // is NaN. Returning negative infinity keeps comparisons well-defined.
        if (IsEmpty())
        {
            return Double.NEGATIVE_INFINITY;
        }
        return x + width;
    }

    /// <summary>
    ///      The y-axis value of the bottom of this rectangle.
    /// </summary>
    public double getBottom()
    {
        if (IsEmpty())
        {
            return Double.NEGATIVE_INFINITY;
        }
        return y + height;
    }

    /// <summary>
    ///      The top-left corner of this rectangle.
    /// </summary>
    public Point getTopLeft()
    {
        return new Point(this.getLeft(), this.getTop());
    }

    /// <summary>
    ///      The top-right corner of this rectangle.
    /// </summary>
    public Point getTopRight()
    {
        return new Point(this.getRight(), this.getTop());
    }

    /// <summary>
    ///      The bottom-left corner of this rectangle.
    /// </summary>
    public Point getBottomLeft()
    {
        return new Point(this.getLeft(), this.getBottom());
    }

    /// <summary>
    ///      The bottom-right corner of this rectangle.
    /// </summary>
    public Point getBottomRight()
    {
        return new Point(this.getRight(), this.getBottom());
    }

    /// <summary>
    ///      The location value representing the top-left corner of this rectangle.
    /// </summary>
    public Point getLocation()
    {
        return new Point(this.x, this.y);
    }
    /**
     * An empty rectangle cannot be moved. A finite location would otherwise sit next to the
     * negative-infinity size.
     */
    public void setLocation(Point location)
    {
        if (!IsEmpty())
        {
            this.x = location.getX();
            this.y = location.getY();
        }
        else
            throw new IllegalArgumentException("Rect_CannotModifyEmptyRect");
    }

    /// <summary>
    ///      The size value of this rectangle.
    /// </summary>
    public Size getSize()
    {
        // For the empty state, returns the empty Size rather than building one from the
        // negative-infinity dimensions.
        if(IsEmpty())
            return Size.Empty();
        else
            return new Size(width, height);
    }

    /**
     * An empty size resets the whole rectangle to empty, including its location.
     */
    public void setSize(Size size)
    {
        if (size.IsEmpty())
            setCurrentRectToEmpty();
        else
        {
            width = size.getWidth();
            height = size.getHeight();
        }
    }

    /// <summary>
    ///      The x value of this rectangle.
    /// </summary>
    public double getX() { return x; }
    public void setX(double value) { x = value; }

    /// <summary>
    ///      The y value of this rectangle.
    /// </summary>
    public double getY() { return y; }
    public void setY(double value) { y = value; }

    //#endregion Public Properties

    //#region Public Methods

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || !(obj instanceof Rect))
        {
            return false;
        }
        else
        {
            return equals(this, (Rect)obj);
        }
    }

    public String ToString()
    {
        return ConvertToString("");
    }

    public String ConvertToString(String format)
    {
        if (IsEmpty())
        {
            return "Empty";
        }
        else
        {
            // The format text is concatenated as-is after each value; it is not applied as a
            // number pattern.
            return x + format + ',' + y + format + ',' + width + format + ',' + height + format;
        }
    }

    public boolean Contains(Point pt)
    {
        return Contains(pt.getX(), pt.getY());
    }

    /**
     * Returns true if the specified point is contained within this rectangle.
     */
    public boolean Contains(double pointX, double pointY) {
        if (IsEmpty()) {
            return false;
        }
        return ContainsInternal(pointX, pointY);
    }

    /**
     * Edges are inclusive, and the result is false if either rectangle is empty. (0,0,4,4)
     * contains (1,1,3,3), whose right edge touches 4.
     */
    public boolean Contains(Rect rect)
    {
        if ((IsEmpty() || rect.IsEmpty()) ||
                x > rect.x || y > rect.y ||
                x + width < rect.x + rect.width ||
                !(y + height >= rect.y + rect.height))
        {
            return false;
        }
        return true;
    }

    /**
     * Edges that only touch count as intersecting. (0,0,2,2) and (2,0,2,2) intersect, and
     * Intersect turns that into a zero-width rectangle, which IsEmpty then reports as empty.
     */
    public boolean IntersectsWith(Rect rect)
    {
        return (!IsEmpty() && !rect.IsEmpty() &&
                !(rect.getLeft() > getRight()) && !(rect.getRight() < getLeft()) &&
                !(rect.getTop() > getBottom()) && rect.getBottom() >= getTop());
    }

    /// <summary>
    ///      Modifies the current rectangle to the intersection of this rectangle and another rectangle.
    /// </summary>
    public void Intersect(Rect rect)
    {
        if (!IntersectsWith(rect))
            setCurrentRectToEmpty();
        else
        {
            // Left and top are taken before anything is assigned, because getRight and getBottom
            // still read the old x and y. x and y are set last.
            double left = Math.max(getLeft(), rect.getLeft());
            double top = Math.max(getTop(), rect.getTop());

            width = Math.max(Math.min(getRight(), rect.getRight()) - left, 0.0D);
            height = Math.max(Math.min(getBottom(), rect.getBottom()) - top, 0.0D);
            x = left;
            y = top;
        }
    }

    /// <summary>
    ///      Modifies the current rectangle to be the union of this rectangle and another rectangle.
    /// </summary>
    public void Union(Rect rect)
    {
        // An empty rectangle simply takes the other rectangle's bounds.
        if (IsEmpty())
            setCurrentRectToRect(rect);
        else
        {
            if (rect.IsEmpty())
                return;

            double left = Math.min(getLeft(), rect.getLeft());
            double top = Math.min(getTop(), rect.getTop());

            // An infinite extent stays infinite. It is not derived from right minus left, which
            // would be NaN if left were also infinite.
            if (rect.getWidth() == Double.POSITIVE_INFINITY || getWidth() == Double.POSITIVE_INFINITY)
                width = Double.POSITIVE_INFINITY;
            else
            {
                width = Math.max(Math.max(getRight(), rect.getRight()) - left, 0.0D);
            }
            if (rect.getHeight() == Double.POSITIVE_INFINITY || getHeight() == Double.POSITIVE_INFINITY)
                height = Double.POSITIVE_INFINITY;
            else
            {
                height = Math.max(Math.max(getBottom(), rect.getBottom()) - top, 0.0D);
            }
            // Assigned only after width and height, because getRight and getBottom above read the
            // old x and y.
            x = left;
            y = top;
        }
    }

    //#endregion Methods

    /// <summary>
    ///      Translates this rectangle by a given direction.
    /// </summary>
    public void Offset(double dx, double dy)
    {
        if (IsEmpty())
        {
            try
            {
                throw new InvalidOperationException("CannotCallMethod");
            }
            catch (InvalidOperationException e)
            {
                System.out.println(e.getMessage());
            }
        }
        x += dx;
        y += dy;
    }

    /// <summary>
    ///      Inflates the rectangle by dx and dy on each side; negative values deflate it.
    /// </summary>
    public void Inflate(double dx, double dy)
    {
        if (IsEmpty())
        {
            try
            {
                throw new InvalidOperationException("Rect_CannotCallMethod");
            }
            catch (InvalidOperationException e)
            {
                System.out.println(e.getMessage());
            }
        }
        // Each side moves out by dx and dy, so the size grows by twice each amount. (0,0,4,4)
        // inflated by 1,1 becomes (-1,-1,6,6).
        x -= dx;
        y -= dy;

        double creatorTemp1 = width + dx + dx;
        width = creatorTemp1;
        double creatorTemp2 = height + dy + dy;
        height = creatorTemp2;

        // If either dimension ends up negative, the whole rectangle becomes empty. For example,
        // width 4 inflated by -3 gives -2.
        if (!(creatorTemp1 >= 0 && creatorTemp2 >= 0))
        {
            setCurrentRectToEmpty();
        }
    }

    /// <summary>
    ///      Scales the rectangle by the given factors; negative factors mirror it.
    /// </summary>
    public void Scale(double scaleX, double scaleY)
    {
        if (IsEmpty())
        {
            return;
        }

        x = x * scaleX;
        y = y * scaleY;

        double creatorTemp1 = width * scaleX;
        width = creatorTemp1;
        double creatorTemp2 = height * scaleY;
        height = creatorTemp2;

        // A negative factor makes the width negative, so the left edge moves to the far side and
        // the width is flipped back. With x=2, width=3 and scaleX=-1, the result is x=-5, width=3:
        // the span -5 to -2 mirrors 2 to 5.
        if (scaleX < 0.0D)
        {
            x = x + creatorTemp1;
            width = creatorTemp1 * -1.0D;
        }

        if (scaleY >= 0.0D)
        {
            return;
        }
        else
        {
            y = y + creatorTemp2;
            height = creatorTemp2 * -1.0D;
        }
    }
    /**
     * RectF takes left, top, right and bottom, so the edges are derived from width and height and
     * narrowed to float.
     */
    public RectF ToNativeRectF()
    {
        float left = (float)this.getLeft();
        float top = (float)this.getTop();
        float right = (float)(this.getLeft() + this.getWidth());
        float bottom = (float)(this.getTop() + this.getHeight());
        return new RectF(left, top, right, bottom);
    }
}
