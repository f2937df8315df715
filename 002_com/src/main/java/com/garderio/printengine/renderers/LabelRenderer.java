/*
 * Draws a label part and its zones onto a DrawingContext. Render works out the label size in dots
 * and paints a base rectangle in the unprintable color. It then either paints the whole label as
 * printable when there are no zones, or paints each zone by its shape, placing rectangle zones
 * according to the output orientation. HashRectangle clips drawing to a rectangle and restores the
 * clip before it returns.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;
import android.util.Log;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneType;

/**
 Renders a label part and its zones.
*/
public class LabelRenderer
{
    /**
     * Light gray with each RGB channel at 0.8 of full intensity.
     */
    public static final Color unprintableHashLineColor = Color.valueOf(0.8F, 0.8F, 0.8F);
    /**
     * Fill and border color for unprintable areas, including the base rectangle under all zones.
     */
    public static final Color unprintableZoneColor = Color.valueOf(0xFFE4E4E4);

    
     //Draws a hashed rectangle.
     
     //@param context the drawing surface.
     //@param rect the size of the hash.
     //@param pen the pen to use when drawing the hash.
    private static void HashRectangle(DrawingContext context, Rect rect, Pen pen)
    {
        // The clip keeps drawing inside rect. The matching Pop below must stay paired with this
        // push, or later drawing on the context stays clipped.
        context.PushClip(new RectangleGeometry(rect));

        for (int x = (int)(rect.getLeft() - rect.getHeight()); x < rect.getRight(); x += 10)
        {
        }

        context.Pop();
    }

    
     //Renders a label.
     
     //@param context the drawing surface.
     //@param label the label part to render.
     //@param backColor the color of the printable zones.
     //@param labelHeightDots the label height in screen dots, or null to use the part height.
     //@param labelWidthDots the label width in screen dots, or null to use the part width.
    public void Render(DrawingContext context, LabelPartInfo label, Color backColor, Double labelHeightDots, Double labelWidthDots)
    {
        // If either size is missing, both are recomputed from the part, so a given width is
        // discarded whenever the height is null.
        if (labelHeightDots == null || labelWidthDots == null)
        {
            labelHeightDots = ExtensionMethods.InchesToScreenDots(ExtensionMethods.PartDimensionToInches(label.getHeight()));
            labelWidthDots = ExtensionMethods.InchesToScreenDots(ExtensionMethods.PartDimensionToInches(label.getWidth()));
        }

        // Label size measured in dots.
        double labelWidth = ExtensionMethods.InchesToDots(ExtensionMethods.ScreenDotsToInches(labelWidthDots));
        // Screen dots are turned back into inches and then into print dots, so the label uses the
        // same dot unit as every zone rectangle below.
        double labelHeight = ExtensionMethods.InchesToDots(ExtensionMethods.ScreenDotsToInches(labelHeightDots));
                
        //draw base rectangle - will be the unprintable zone if there are no other zones
        context.DrawRectangle(
            new SolidColorBrush(unprintableZoneColor),
            null,
            new Rect(0, 0, labelWidth, labelHeight));

        //iterate through zones and fill out the rectangles
        if (label.getZones().isEmpty() == true)
        {
            // With no zones the whole label counts as printable. It is filled with backColor over
            // the base rectangle and outlined with a 0.25-wide pen in the unprintable color.
            context.DrawRectangle(
            new SolidColorBrush(backColor),
            new Pen(
                new SolidColorBrush(unprintableZoneColor),
                0.25),
            new Rect(0, 0, labelWidth, labelHeight));
        }
        else
        {
            // Zones are drawn in list order, so a later zone paints over any earlier zone it
            // overlaps.
            for (LabelZoneInfo zone : label.getZones())
            {
                // Only Printable zones get backColor; every other zone type uses the unprintable
                // color.
                Color zoneColor = (zone.getZoneType() == ZoneType.Printable) ?
                    backColor :
                    unprintableZoneColor;

                // Fill and outline share the zone color, so the 0.25 border does not stand out as
                // a separate line.
                SolidColorBrush zoneBrush = new SolidColorBrush(zoneColor);
                Pen zonePen = new Pen(
                    new SolidColorBrush(zoneColor),
                    0.25);

                switch (zone.getZoneShape())
                {
                    case Rectangle:
                        Rect drawRect;

                        // Landscape output swaps the axes: the zone's Y becomes the drawn X, and
                        // its width becomes the drawn height.
                        if (label.getOutputOrientation() == LabelOutputOrientation.Landscape)
                        {
                            if (label.isContinuous() == true)
                            {
                                // For continuous parts the drawn width is the full label height
                                // instead of the zone height.
                                drawRect = new Rect(
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getY())),
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getX())),
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(label.getHeight())),
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getWidth())));
                            }
                            else
                            {
                                drawRect = new Rect(
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getY())),
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getX())),
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getHeight())),
                                    ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getWidth())));
                            }
                        }
                        else
                        {
                            // Portrait output keeps the zone rectangle as it is, only converted to
                            // dots.
                            drawRect = new Rect(
                                ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getX())),
                                ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getY())),
                                ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getWidth())),
                                ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getHeight())));
                        }

                        context.DrawRectangle(zoneBrush, zonePen, drawRect);
                        break;
                    // The area of a rounded rectangle zone keeps whatever was painted underneath
                    // it, either the base rectangle or an earlier zone.
                    case RoundedRectangle:
                        // rounded rectangle zones are only logged, not drawn
                        Log.d(zone.getZoneShape().toString(),"Rounded rectangle zone shape passed to label renderer.");

                        break;
                    case Circle:

                        // The radii are half the zone height and width in dots, and the centre is
                        // the zone origin plus the radius. For example, a zone at X 100 dots that
                        // is 200 dots wide gives a radius of 100 and a centre X of 200.
                        double ellipseHeight = ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getHeight())) / 2;
                        double ellipseWidth = ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getWidth())) / 2;


                        double centerX = ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getX())) + ellipseWidth;
                        double centerY = ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(zone.getRect().getY())) + ellipseHeight;

                        context.DrawEllipse(zoneBrush, zonePen, new Point(centerX, centerY), ellipseWidth, ellipseHeight);
                        // The log line is written after the ellipse is drawn, so circle zones are
                        // both drawn and logged.
                        Log.d(zone.getZoneShape().toString(),"Circle zone shape passed to label renderer.");
                        break;
                    // Any other shape is skipped after logging, which leaves its area as it was
                    // painted before.
                    default:
                        Log.d(zone.getZoneShape().toString(),"Unsupported zone shape passed to label renderer.");
                        break;
                }
            }
        }
    }
}
