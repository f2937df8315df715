/*
 * Lazily creates and caches three shared DashStyle instances: solid with a null dash list, dash
 * with 2.0 then 2.0, and dot with 0.0 then 2.0. Each getter returns the same object on later
 * calls, so editing its list changes it for every caller.
 */
package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.Arrays;

public class DashStyles {
    private static DashStyle solid;
    private static DashStyle dash;
    private static DashStyle dot;

    public static DashStyle getSolid() {
        if (solid == null) {
            solid = new DashStyle();
        }
        return solid;
    }

    public static DashStyle getDash() {
        if (dash == null) {
            dash = new DashStyle(new ArrayList<Double>(Arrays.asList(2.0, 2.0)));
        }
        return dash;
    }

    public static DashStyle getDot() {
        if (dot == null) {
            dot = new DashStyle(new ArrayList<Double>(Arrays.asList(0.0, 2.0)));
        }
        return dot;
    }
}
