/*
 * Rounds a double to a fixed number of decimal places through BigDecimal.
 */
package com.garderio.printengine.common;

import java.math.BigDecimal;

public class MathUtil {
    public static double round(double value, int places, int roundingMode) {
        // The exact binary value is kept, so 2.675 is 2.67499... and rounds half-up to 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return bd.doubleValue();
    }
}
