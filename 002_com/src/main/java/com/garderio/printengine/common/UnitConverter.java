package com.garderio.printengine.common;

public class UnitConverter {
    public static final double MM_IN_INCH = 25.4;
    public static final int INCHES_SCALE = 1000;

    public static final double INCHES_PRECISION = 1000.0;

    public static final int MM_SCALE = 0;           // Number of digits after the decimal point

    public static final float PT_DPI_RATIO = 1 / 72f; // Dividing points by 72 gets the measurement in inches.

    public static final double DP_TO_PT_RATIO = 2.2222222222222222222222;
    public static final double PT_TO_DP_RATIO = 0.450;                   //900/2000

    public static final double INCHES_RATIO = 10000.0;              // partdimensions are in 0.0001 of an inch
    public static final int INCHES_FRACTIONAL_SIZE = 3;   // Number of digits after the decimal point
    public static final int MM_FRACTIONAL_SIZE = 0;    // Number of digits after the decimal point

    public static final double DOTS_TO_PT_RATIO = 4 / 3.0;             //1 dot = 3/4 Points
    public static final double PT_TO_DOTS_RATIO = 0.75;                //1 / DOTS_TO_PT_RATIO

    public static final double DOTS_DPI_RATIO = 1 / 96.0;  // Dots are based on 96 DPI

    // Multiplied dimensions to inches, rounded to three decimal places.
    public static double convertFromMultipliedToInches(double mult) {
        // Multiplied values are 1/10000 inch: 12346 gives 1.2346, rounded to 1.235.
        return Math.round(mult / INCHES_RATIO * INCHES_PRECISION) / INCHES_PRECISION;
    }

    public static int convertInchesToMultipliedValue(double inches) {
        // Truncates toward zero: 1.23456 inches gives 12345.
        return (int) (inches * INCHES_RATIO);
    }

    // Multiplied dimensions to pixels.
    public static int partDimensionToPixels(double mult, float dpi) {

        // Rounds to a thousandth of an inch, then truncates: 25400 at 300 dpi gives 762.
        return (int) (convertFromMultipliedToInches(mult) * dpi);
    }

    // Pixels to multiplied dimensions.
    public static double pixelsToPartDimension(int pixels, float dpi) {

        // 300 pixels at 300 dpi gives 10000, one inch.
        return Math.floor((float) pixels * INCHES_RATIO / dpi);
    }

    // Points to pixels.
    public static float convertPointsToPixels(float points, float dpi) {
        // 72 points is one inch: 72 at 300 dpi gives 300 pixels.
        return points * dpi * PT_DPI_RATIO;
    }

    public static double dotsToPixels(double dots, double dpi) {
        // 96 dots is one inch: 96 at 300 dpi gives 300 pixels.
        return dots * DOTS_DPI_RATIO * dpi;
    }

    public static double pointsToDots(double points) {
        return points * DOTS_TO_PT_RATIO;
    }

    public static double dotsToPoints(double dots) {
        // Rounded to one decimal: 10 dots gives 7.5 points.
        return Math.round(dots * PT_TO_DOTS_RATIO * 10) / 10.0;
    }

    public static double inchesToPixels(double inches, double dpi) {

        return inches * dpi;
    }

    public static double pixelsToInches(double pixels, double dpi) {

        return pixels / dpi;
    }
}
