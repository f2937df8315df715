/*
 * Static unit conversions among inches, points and dots. The screen variants use the device
 * display metrics, read once when the class loads, taking only xdpi and optionally the density
 * factor; their one-argument overloads include density by default. The plain dot variants use 96
 * dots per inch unless a dpi is given.
 */
package com.garderio.printengine.renderers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ExtensionMethods {
    private static final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    // Default DPI used when a 96 DPI monitor is assumed.
    private static final double defaultDpi = 96d;

    public static double InchesToScreenDots(double measurementInInches, boolean withDensity) {
        if (withDensity) {
            // With xdpi 320 and density 2, 1 inch gives 160 dots here and 320 without density.
            return measurementInInches * displayMetrics.xdpi / displayMetrics.density;
        } else {
            return measurementInInches * displayMetrics.xdpi;
        }
    }

    public static double InchesToScreenDots(double measurementInInches) {
        return InchesToScreenDots(measurementInInches, true);
    }

    public static double ScreenDotsToInches(double measurementInDots, boolean withDensity)
    {
        // Screen dots are not always at 96 DPI, so we will correct for that.
        double inches = measurementInDots / displayMetrics.xdpi;
        // Inverse of InchesToScreenDots with the same flag: 160 dots at xdpi 320 and density 2
        // gives 1 inch.
        if (withDensity) {
            inches = inches * displayMetrics.density;
        }
        return inches;
    }
    
    public static double DotsToInches(double measurementInDots) {
        return DotsToInches(measurementInDots, defaultDpi);
    }

    public static double DotsToInches(double measurementInDots, double dpi) {
        return measurementInDots / dpi;
    }

    public static double InchesToDots(double measurementInInches) {
        return InchesToDots(measurementInInches, defaultDpi);
    }

    public static double InchesToDots(double measurementInInches, double dpi) {
        return measurementInInches * dpi;
    }

    public static double ScreenDotsToInches(double measurementInDots) {
        return ScreenDotsToInches(measurementInDots, true);
    }

    public static double PointsToScreenDots(double measurementInPoints, boolean withDensity) {
        // 12 points give 12 * 96 / 72 = 16 dots, then 32 with density 2.
        double dots = measurementInPoints * defaultDpi / 72d;
        if (withDensity) {
            dots = dots * displayMetrics.density;
        }
        return dots;
    }

    public static double PointsToScreenDots(double measurementInPoints) {
        return PointsToScreenDots(measurementInPoints, true);
    }

    public static double PartDimensionToInches(double dimension)
    {
        // Divides by 10000, so 25000 becomes 2.5 inches.
        return dimension / 10000d;
    }
}
