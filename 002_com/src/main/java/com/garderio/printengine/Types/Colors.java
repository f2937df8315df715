/*
 * Shared Color instances made once from packed ARGB ints with Color.valueOf; TRANSPARENT is white
 * with zero alpha, and only YELLOW is final.
 */
package com.garderio.printengine.Types;

import android.graphics.Color;

public class Colors {
    public static final Color YELLOW = Color.valueOf(Color.YELLOW);
    public static Color BLACK = Color.valueOf(Color.BLACK);
    public static Color TRANSPARENT = Color.valueOf(0x00FFFFFF);
    public static Color WHITE = Color.valueOf(Color.WHITE);
    public static Color HOTPINK = Color.valueOf(0xFFFF69B4);
    public static Color GRAY = Color.valueOf(0xFF808080);
    public static Color RED = Color.valueOf(0xFFFF0000);
    public static Color GREEN = Color.valueOf(0xFF00FF00);
}
