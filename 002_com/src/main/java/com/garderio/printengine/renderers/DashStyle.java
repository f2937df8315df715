/*
 * Holds a dash pattern as a list of doubles; the list constructor copies its input, while the
 * no-argument constructor leaves Dashes null.
 */
package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.List;

public class DashStyle {
    public ArrayList<Double> Dashes;

    public DashStyle() {

    }
    public DashStyle(List<Double> dashes) {
        this.Dashes = new ArrayList<Double>(dashes);
    }

    public ArrayList<Double> getDashes() {
        return Dashes;
    }

    public void setDashes(ArrayList<Double> dashes) {
        Dashes = dashes;
    }
}
