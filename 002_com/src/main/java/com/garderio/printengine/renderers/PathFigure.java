/*
 * Mutable description of one path figure: a segment collection, a start point, and closed and
 * filled flags. Each value can be reached through its public field or through an equivalent getter
 * and setter.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Point;

public class PathFigure
{
    public PathSegmentCollection getSegments() {
        return Segments;
    }

    public void setSegments(final PathSegmentCollection segments) {
        Segments = segments;
    }

    public boolean isClosed() {
        return IsClosed;
    }

    public void setIsClosed(final boolean isClosed) {
        IsClosed = isClosed;
    }

    public boolean isFilled() {
        return IsFilled;
    }

    public void setIsFilled(final boolean isFilled) {
        IsFilled = isFilled;
    }

    public Point getStartPoint() {
        return StartPoint;
    }

    public void setStartPoint(final Point startPoint) {
        StartPoint = startPoint;
    }

    /// <summary>
    ///  Segments property
    /// </summary>
    public PathSegmentCollection Segments;

    /// <summary>
    ///  IsClosed property
    /// </summary>
    public boolean IsClosed;

    /// <summary>
    ///  IsFilled property
    /// </summary>

    public boolean IsFilled = true;

    /// <summary>
    ///  StartPoint property
    /// </summary>

    public Point StartPoint = new Point(0,0);

    /**
     * A new figure starts with an empty segment collection, a start point of (0,0), filled set to
     * true and closed set to false.
     */
    public PathFigure()
    {
        Segments = new PathSegmentCollection();
    }

}
