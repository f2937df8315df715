/*
 * Mutable pair of float coordinates; the constructor sets both, and each setter changes one
 * afterwards.
 */
package com.garderio.printengine.Types;

public class PointF {

    float _x;

    public float getY()
    {
        return _y;
    }
    public void setY(float y)
    {
        _y = y;
    }

    float _y;

    public float getX() {
        return _x;
    }
    public void setX(float x)
    {
        _x = x;
    }

    public PointF(float x, float y) {
        _x = x;
        _y = y;
    }


}
