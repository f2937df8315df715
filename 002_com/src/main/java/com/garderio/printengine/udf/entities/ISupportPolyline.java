package com.garderio.printengine.udf.entities;

/**
 * An entity drawn as an outline that may be filled, rounded or closed.
 */
public interface ISupportPolyline {
    boolean isFilled();

    void setFilled(boolean value);

    boolean isLineRounded();

    void setLineRounded(boolean value);

    boolean isClosed();

    void setClosed(boolean value);

    double getLineThickness();

    void setLineThickness(double value);
}
