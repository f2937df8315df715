package com.garderio.printengine.renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;

/**
 * A fill of one colour. The no-argument form is transparent.
 */
public class SolidColorBrush extends Brush {
    private Color color;

    public SolidColorBrush() {
        this(Colors.TRANSPARENT);
    }

    public SolidColorBrush(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
