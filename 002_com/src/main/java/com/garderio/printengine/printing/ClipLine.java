package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;

import kotlin.Pair;
import kotlin.Triple;

public class ClipLine {

    /**
     * Returns (visible, start, end). When visible is true the points are clipped to the rect;
     * otherwise the inputs come back unchanged. The bits are 1 left, 2 right, 4 bottom and 8 top,
     * so BotLeft must hold the smaller x and y.
     */
    public static Triple<Boolean, Point, Point> Clip(Point P1, Point P2, Point BotLeft, Point TopRight)
    {
        // first, check start and end points and see if they aren't inside of the clipping rect
        int BitField = 0;

        if (P1.getX() < BotLeft.getX())        // left part
            BitField = 1;
        else if (P1.getX() > TopRight.getX())    // right part
            BitField = 2;

        if (P1.getY() < BotLeft.getY())        // bottom part
            BitField |= 4;
        else if (P1.getY() > TopRight.getY())    // top part
            BitField |= 8;

        // now check the end part (P2)
        int BitField2 = 0;

        if (P2.getX() < BotLeft.getX())        // left part
            BitField2 = 1;
        else if (P2.getX() > TopRight.getX())    // right part
            BitField2 = 2;

        if (P2.getY() < BotLeft.getY())        // bottom part
            BitField2 |= 4;
        else if (P2.getY() > TopRight.getY())    // top part
            BitField2 |= 8;

        // Both codes zero means the line is fully inside. A shared bit means both ends lie beyond
        // the same side, so the line is rejected without any intersection math.
        if ((BitField == 0) && (BitField2 == 0)) {// line is within clipping rect
            return new Triple<>(true,P1,P2);
        } else if ((BitField & BitField2) != 0) {// no part of line is within clipping rect
            return new Triple<>(false,P1,P2);
        } else {
            // line intersects with at least one side of the clipping rect
            if (BitField != 0) {
                // we have to see where P1 needs to be clipped to, so get intersection of line with clipping rect.
                // but first, we need to find which side has the intersection
                // sides: 1 = y of BotLeft, 2 = x of TopRight, 3 = y of TopRight, 4 = x of BotLeft
                Pair<Boolean, Point> valuePair = GetIntersectPoint(P1, P2, BotLeft, TopRight);
                boolean Intersects = valuePair.getFirst().booleanValue();

                if (!Intersects) {// line didn't intersect with any side and is therefore not on screen.
                    return new Triple<>(false,P1,P2);
                }
                // P1 must be replaced before P2 is clipped, because GetEndPoint intersects from
                // the clipped start.
                P1 = valuePair.getSecond();
            }

            // do same for P2
            if (BitField2 != 0) {
                P2 = GetEndPoint(P1, P2, BotLeft, TopRight);
            }
        }

        return new Triple<>(true,P1,P2);
    }


    // Gets the point where the line intersects with one of the rect's sides, if any
    // If the point is on one of the corner points of the rect, then it will only find the point for
    // the first side that it tries.
    // If this happens, then this function should be called again to find any intersections that
    // point may have between it and the end point.
    private static Pair<Boolean, Point> GetIntersectPoint(Point L1, Point L2, Point BotLeft, Point TopRight)
    {
        Point Result = new Point(0, 0);    // initialize to no intersection

        // Sides are walked as 1 bottom, 2 right, 3 top, 4 left. A point outside near a corner
        // borders two sides, so trying the first side and the one after it covers both.
        int SideToCheck = GetFirstSideToCheck(L1, BotLeft, TopRight);

        // first check possible intersection point of P1
        Triple<Integer, Point, Point> vListPoints = GetClipRectSidePoints(SideToCheck, BotLeft, TopRight);
        // The returned number is the next side, not the one just built; passing it back in below
        // yields the neighbouring side.
        SideToCheck = vListPoints.getFirst().intValue();
        Point ClipRectL1 = vListPoints.getSecond();
        Point ClipRectL2 = vListPoints.getThird();

        if (DoTheyIntersect(L1, L2, ClipRectL1, ClipRectL2)) {
            Result = Intersect(L1, L2, ClipRectL1, ClipRectL2);
            return new Pair<>(true,Result);
        } else {
            vListPoints = GetClipRectSidePoints(SideToCheck, BotLeft, TopRight);
            ClipRectL1 = vListPoints.getSecond();
            ClipRectL2 = vListPoints.getThird();

            if (DoTheyIntersect(L1, L2, ClipRectL1, ClipRectL2)) {
                Result = Intersect(L1, L2, ClipRectL1, ClipRectL2);
                return new Pair<>(true,Result);
            }
        }

        // check if the end point lies on the edge of the clip rect
        if (((L2.getX() == BotLeft.getX() || L2.getX() == TopRight.getX())
                && (L2.getY() >= BotLeft.getY() && L2.getY() <= TopRight.getY()))
                || ((L2.getY() == BotLeft.getY() || L2.getY() == TopRight.getY())
                && (L2.getX() >= BotLeft.getX() && L2.getX() <= TopRight.getX()))) {
            // An end point resting on an edge counts as the intersection.
            return new Pair<>(true,L2);
        }

        // we shouldn't really ever get here because it means the line is not on screen at all and should have been caught in the calling function
        return new Pair<>(false,Result);
    }

    private static int GetFirstSideToCheck(Point Start, Point BotLeft, Point TopRight)
    {
        // check if Start is overlapping an edge and if it is, then set it
        // to be outside of the edge so it can be detected easier.
        int StartX = (int)Start.getX();    // save original values
        int StartY = (int)Start.getY();

        // A point exactly on an edge is pushed one unit outward, so the strict comparisons below
        // still place it in an outside region instead of returning 0. With BotLeft at (0,0), a
        // start at (0,-5) becomes (-1,-5) and yields side 4.
        if (StartX == BotLeft.getX())
            StartX--;
        else if (StartX == TopRight.getX())
            StartX++;
        if (StartY == BotLeft.getY())
            StartY--;
        else if (StartY == TopRight.getY())
            StartY++;

        if ((StartX > BotLeft.getX()) && (StartY < BotLeft.getY())) {
            return 1;
        } else if ((StartX > TopRight.getX()) && (StartY > BotLeft.getY())) {
            return 2;
        } else if ((StartX < TopRight.getX()) && (StartY > TopRight.getY())) {
            return 3;
        } else if ((StartX < BotLeft.getX()) && (StartY < TopRight.getY())) {
            return 4;
        } else {
            // 0 means the point is strictly inside, so GetEndPoint keeps P2 as it is.
            return 0;
        }
    }

    /**
     * Each side is returned as a segment running counter-clockwise, starting where the previous
     * side ends. Side 0 gives a zero-length segment at the origin.
     */
    private static Triple<Integer, Point, Point> GetClipRectSidePoints(int SideToCheck, Point BotLeft, Point TopRight)
    {

        Point ClipRectL1 = new Point(0, 0);
        Point ClipRectL2 = new Point(0, 0);

        switch (SideToCheck) {
            case 1:    // side at BotLeft's y
                SideToCheck = 2;
                ClipRectL1.setX(BotLeft.getX());
                ClipRectL1.setY(BotLeft.getY());
                ClipRectL2.setX(TopRight.getX());
                ClipRectL2.setY(ClipRectL1.getY());
                break;
            case 2:    // side at TopRight's x
                SideToCheck = 3;
                ClipRectL1.setX(TopRight.getX());
                ClipRectL1.setY(BotLeft.getY());
                ClipRectL2.setX(ClipRectL1.getX());
                ClipRectL2.setY(TopRight.getY());
                break;
            case 3:    // side at TopRight's y
                SideToCheck = 4;
                ClipRectL1.setX(TopRight.getX());
                ClipRectL1.setY(TopRight.getY());
                ClipRectL2.setX(BotLeft.getX());
                ClipRectL2.setY(ClipRectL1.getY());
                break;
            case 4:    // side at BotLeft's x
                SideToCheck = 1;
                ClipRectL1.setX(BotLeft.getX());
                ClipRectL1.setY(TopRight.getY());
                ClipRectL2.setX(ClipRectL1.getX());
                ClipRectL2.setY(BotLeft.getY());
                break;
            default:
                SideToCheck = 0;
                ClipRectL1.setX(0);
                ClipRectL1.setY(ClipRectL1.getX());
                ClipRectL2.setX(0);
                ClipRectL2.setY(ClipRectL2.getX());
                break;
        }

        return new Triple<>(SideToCheck,ClipRectL1,ClipRectL2);
    }


    /**
     * An axis-aligned segment against a perpendicular one returns true from orientation alone,
     * without comparing extents.
     */
    private static boolean DoTheyIntersect(Point line1a, Point line1b, Point line2a, Point line2b)
    {
        // optimized for very common horizontal or vertical lines
        if ((line1a.getX() == line1b.getX()) && (line2a.getY() == line2b.getY())) {
            return true;//always one intersect
        } else if ((line1a.getY() == line1b.getY()) && (line2a.getX() == line2b.getX())) {
            return true;//always one intersect
        } else {
            // each segment's end points must lie on opposite sides of the other segment
            boolean Result = CCW(line1a, line1b, line2a) * CCW(line1a, line1b, line2b) <= 0;

            if (Result) {
                Result = CCW(line2a, line2b, line1a) * CCW(line2a, line2b, line1b) <= 0;
            }
            return Result;
        }
    }

    private static int CCW(Point p0, Point p1, Point p2)
    {
        // Sign of the cross product of p0→p1 and p0→p2: 1 for a counter-clockwise turn and -1
        // otherwise, including collinear points, so the product in DoTheyIntersect is never 0.
        return (((int)(p1.getX() - p0.getX())) *((int)(p2.getY() - p0.getY())) > ((int)(p1.getY() - p0.getY())) * ((int)(p2.getX() - p0.getX()))) ? 1 : -1;
    }

    /**
     * At least one segment must be horizontal or vertical. Clip-rect sides always are, so the last
     * branch takes line2 as horizontal without checking.
     */
    private static Point Intersect(Point line1a, Point line1b, Point line2a, Point line2b)
    {
        if (line1a.getX() == line1b.getX()) {    // line1 is vertical
            return GetVerticalIntersect(line2a, line2b, (int) (line1a.getX()));
        } else if (line1a.getY() == line1b.getY()) {    // line1 is horizontal
            return GetHorizontalIntersect(line2a, line2b, (int) (line1a.getY()));
        } else if (line2a.getX() == line2b.getX()) {    // line2 is vertical
            return GetVerticalIntersect(line1a, line1b, (int) (line2a.getX()));
        } else {    // line2 is horizontal
            return GetHorizontalIntersect(line1a, line1b, (int) (line2a.getY()));
        }
    }

    // Linear Algebra Equation Calculations
    private static Point GetVerticalIntersect(Point l1a, Point l1b, int l2x)  //line2 is vertical
    {

        Point Result = new Point(0,0);
        Result.setX(l2x);

        if (l1a.getY() == l1b.getY()) {
            Result.setY(l1a.getY());
        } else {
            double Slope = CalcSlope(l1a, l1b);//y intersect is the  Y equation
            // y = m(x − x1) + y1. For (0,0)-(4,2) the slope is 0.5, and x = 2 gives y = 1.
            Result.setY((int) Math.round(((l2x * Slope) + (l1a.getY())) - (Slope * l1a.getX())));
        }

        return Result;
    }

    private static Point GetHorizontalIntersect(Point l1a, Point l1b, int l2y)  //line2 is horizontal
    {
        Point Result = new Point(0,0);
        Result.setY(l2y);

        double Slope = CalcSlope(l1a, l1b);//x intersect is the  X equation

        // CalcSlope returns 0 for vertical lines, so vertical and flat input both take x from l1a
        // instead of dividing by zero.
        if ((l1a.getX() == l1b.getX()) || (Slope == 0)) {
            Result.setX(l1a.getX());
        } else {
            // x = (y − y1 + m·x1) / m. For (0,0)-(4,2) and y = 1, x = (1 − 0 + 0) / 0.5 = 2.
            Result.setX( (int) Math.round((l2y - (l1a.getY()) + (Slope * (l1a.getX()))) / Slope));
        }


        return Result;
    }

    /**
     * Returns 0 for both horizontal and vertical pairs, so callers test for vertical themselves
     * before using the value.
     */
    private static double CalcSlope(Point p1, Point p2)
    {
        // Slope equation: m = (y2-y1) / (x2-x1)
        if (p1.getY() == p2.getY()) {
            return 0;
        } else if (p1.getX() == p2.getX()) {
            return 0;
        }
        return (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
    }

    /**
     * Only P2 is moved, and it is intersected against a line that starts at the already clipped
     * P1. If no side is hit, P2 comes back unchanged.
     */
    private static Point GetEndPoint(Point P1, Point P2, Point BotLeft, Point TopRight)
    {
        // line end point (P2) is outside of clip rect
        Point Result;

        int LookForSide = GetFirstSideToCheck(P2, BotLeft, TopRight);

        if (LookForSide != 0) {
            Triple<Integer, Point, Point> vListPoints = GetClipRectSidePoints(LookForSide, BotLeft, TopRight);
            LookForSide = vListPoints.getFirst().intValue();
            Point ClipRectL1 = vListPoints.getSecond();
            Point ClipRectL2 = vListPoints.getThird();

            if (DoTheyIntersect(P1, P2, ClipRectL1, ClipRectL2)) {
                Result = Intersect(P1, P2, ClipRectL1, ClipRectL2);
            } else //check next side
            {
                vListPoints = GetClipRectSidePoints(LookForSide, BotLeft, TopRight);
                ClipRectL1 = vListPoints.getSecond();
                ClipRectL2 = vListPoints.getThird();

                if (DoTheyIntersect(P1, P2, ClipRectL1, ClipRectL2)) {
                    Result = Intersect(P1, P2, ClipRectL1, ClipRectL2);
                } else {
                    Result = P2;    // we shouldn't really get here either
                }
            }
        } else {
            Result = P2;    // had trouble finding edge intersection
        }
        return Result;
    }

}
