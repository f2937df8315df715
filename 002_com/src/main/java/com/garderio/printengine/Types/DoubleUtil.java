package com.garderio.printengine.Types;

/**
 * Tolerant comparison helpers for double values.
 */
class DoubleUtil {

    /// <summary>
    /// Treat double values as equivalent if they are within this distance of each other.
    /// </summary>
    public static final double DBL_EPSILON = 2.22044604925031e-16;
    /**
     * Smallest positive normalized float.
     */
    public static final float FLT_MIN = 1.175494e-38f;
    
    public DoubleUtil() {
    }
    
    /**
     * The tolerance grows with magnitude; for two values near 1e6 the band is about 4.4e-10. NaN
     * is never close to anything, including NaN.
     */
    public static boolean AreClose(double value1, double value2) {
        //in case they are Infinities (then epsilon check does not work)
        if (value1 == value2) {
         return true;
        }
        // This computes (|value1-value2| / (|value1| + |value2| + 10.0)) < DBL_EPSILON
        double eps = (Math.abs(value1) + Math.abs(value2) + 10.0) * DBL_EPSILON;
        // For 1.0 and 2.0, eps is 13 * DBL_EPSILON, about 2.9e-15, far below their gap of 1.0.
        double delta = value1 - value2;
        return (-eps < delta) && (eps > delta);
    }

    //+------------------------------------------------------------------------------------------------
    //    LessThan
    //    Note that this is *not* the opposite of GreaterThanOrClose
    //-------------------------------------------------------------------------------------------------
    public static boolean LessThan(double value1, double value2) {
        return ((value1 < value2) && !AreClose(value1, value2));
    }

    //+------------------------------------------------------------------------------------------------
    //    GreaterThan
    //    Note that this is *not* the opposite of LessThanOrClose
    //-------------------------------------------------------------------------------------------------
    public static boolean GreaterThan(double value1, double value2) {
        return ((value1 > value2) && !AreClose(value1, value2));
    }
    
    //+------------------------------------------------------------------------------------------------
    //    LessThanOrClose
    //    Note that this is *not* the opposite of GreaterThan
    //-------------------------------------------------------------------------------------------------
    public static boolean LessThanOrClose(double value1, double value2) {
        return ((value1 < value2) || AreClose(value1, value2));
    }

        //+------------------------------------------------------------------------------------------------
    //    GreaterThanOrClose
    //    Note that this is *not* the opposite of LessThan
    //-------------------------------------------------------------------------------------------------
    public static boolean GreaterThanOrClose(double value1, double value2) {
        return ((value1 > value2) || AreClose(value1, value2));
    }

    //+------------------------------------------------------------------------------------------------
    //    IsOne
    //-------------------------------------------------------------------------------------------------
    public static boolean IsOne(double value) {
        // Uses a fixed band of 10 * DBL_EPSILON, not scaled to the size of the value.
        return Math.abs(value - 1.0) < 2.22044604925031e-15;
    }

    //+------------------------------------------------------------------------------------------------
    //    IsZero
    //-------------------------------------------------------------------------------------------------
    public static boolean IsZero(double value) {
        // Uses the same fixed 10 * DBL_EPSILON band around zero.
        return Math.abs(value) < 2.22044604925031e-15;
    }

    //+------------------------------------------------------------------------------------------------
    //    AreClose - Point
    //-------------------------------------------------------------------------------------------------
    public static boolean AreClose(Point point1, Point point2) {
        // Both coordinates must be close for the points to count as close.
        return AreClose(point1.getX(), point2.getX())
                && AreClose(point1.getY(), point2.getY());
    }

    //+------------------------------------------------------------------------------------------------
    //    AreClose - Size
    //-------------------------------------------------------------------------------------------------
    public static boolean AreClose(Size size1, Size size2) {
        return AreClose(size1.getWidth(), size2.getWidth())
                && AreClose(size1.getHeight(), size2.getHeight());
    }

    //+------------------------------------------------------------------------------------------------
    //    AreClose - Rect
    //-------------------------------------------------------------------------------------------------
    public static boolean AreClose(Rect rect1, Rect rect2) {
        //If they're both empty, don't bother with anything else
        if (rect1.IsEmpty()) {
            return rect2.IsEmpty();
        } else //At this point rect1 isn't empty, so the second can't be empty
        if (rect2.IsEmpty()) {
            return false;
        } else //At this point neither is empty
        {
            return AreClose(rect1.getX(), rect2.getX())
                    && AreClose(rect1.getY(), rect2.getY())
                    && AreClose(rect1.getHeight(), rect2.getHeight())
                    && AreClose(rect1.getWidth(), rect2.getWidth());
        }
    }

    //+------------------------------------------------------------------------------------------------
    //    IsBetweenZeroAndOne
    //-------------------------------------------------------------------------------------------------
    public static boolean IsBetweenZeroAndOne(double val) {
        // Tolerant at both ends, so values a few 1e-15 below 0 or above 1 still pass.
        return (GreaterThanOrClose(val, 0) && LessThanOrClose(val, 1));
    }

    //+------------------------------------------------------------------------------------------------
    //    DoubleToInt
    //-------------------------------------------------------------------------------------------------
    public static int DoubleToInt(double val) {
        // Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, 0.4 gives 0. The int cast
        // saturates values outside the int range, and NaN gives 0.
        if( 0.0 >= val ) {
            return (int)(val - 0.5);
        } else {
           return (int)(val + 0.5);
        }
    }

    //+------------------------------------------------------------------------------------------------
    //    RectHasNaN
    //-------------------------------------------------------------------------------------------------
    public static boolean RectHasNaN(Rect r) {
        // NaN compares unequal to everything, including itself, so isNaN is needed rather than ==.
        return Double.isNaN(r.getX())
                || Double.isNaN(r.getY())
                || Double.isNaN(r.getHeight())
                || Double.isNaN(r.getWidth()) ;
    }

}
