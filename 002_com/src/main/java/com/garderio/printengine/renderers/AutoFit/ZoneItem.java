/*
 * Pairs a zone's bounding rectangle with its zone type in a mutable holder; both are set by the
 * constructor and can be replaced through setters, and AutoSizeRichTextEntity takes a list of
 * these items.
 */
package com.garderio.printengine.renderers.AutoFit;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labelpartsdb.ZoneType;

/**
 * This class matches the bounds and type of a zone
 */
public class ZoneItem
{
    private Rect boundsRect;
    private ZoneType type;

    /**
     * Constructor
     */
    public ZoneItem(final Rect boundsRect, final ZoneType type)
    {
        this.boundsRect = boundsRect;
        this.type = type;
    }

    public Rect getBoundsRect()
    {
        return boundsRect;
    }

    public void setBoundsRect(final Rect boundsRect)
    {
        this.boundsRect = boundsRect;
    }

    public ZoneType getType()
    {
        return type;
    }

    public void setType(final ZoneType type)
    {
        this.type = type;
    }
}
