/*
 * Turns a line entity into a two-point cut path for the direct-print cutter. Render accepts only
 * entities whose type id matches SupportedTypeId, casts them to LineEntity, and scales both end
 * points by xUPI and yUPI before offsetting them by Location. The points are rotated about the
 * line's midpoint by the entity's rotation and then by any group rotation, go through
 * AdjustEntityPoints and FinalizeCutPoints, and reach plGenerator.CutPath with false as its last
 * argument. A wrong type raises SdkApiException and a null entity raises NullPointerException.
 */
package com.garderio.printengine.printing;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.LineEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class DirectLineRenderer implements IDirectLabelObjectRenderer {
    /**
     * The id is compared through toString, which UUID always gives in lower case, so the
     * mixed-case literal still matches.
     */
    private final UUID SupportedTypeId = UUID.fromString("013E87E5-604E-4e45-A7A4-F12DCC08DCA3");

    @Override
    public void Render(EntityBase labelObject, DirectRenderData renderData) {
        if (labelObject != null) {
            if (labelObject.getTypeId().toString().equals(SupportedTypeId.toString())) {
                // The cast relies on the type id check above, so an entity of another class
                // carrying this id would throw ClassCastException here.
                LineEntity labelEntity = (LineEntity) labelObject;

                //Create a list of points in clockwise.
                ArrayList<Point> pts = new ArrayList<>(Arrays.asList(
                        new Point((float) (labelEntity.getPoint1().getX() * renderData.xUPI + renderData.Location.getX()),
                                (float) (labelEntity.getPoint1().getY() * renderData.yUPI + renderData.Location.getY())),
                        new Point((float) (labelEntity.getPoint2().getX() * renderData.xUPI + renderData.Location.getX()),
                                (float) (labelEntity.getPoint2().getY() * renderData.yUPI + renderData.Location.getY()))));

                //Rotate the points on the object's center.
                if (labelObject.getRotation() != 0) {
                    // The anchor is the midpoint of the scaled end points. For example, end points
                    // (0,0) and (2,0) with xUPI 100 and Location (10,5) become (10,5) and (210,5),
                    // giving an anchor of (110,5).
                    Point ptAnchor = new Point(
                            (pts.get(0).getX() + pts.get(1).getX()) / 2.0,
                            (pts.get(0).getY() + pts.get(1).getY()) / 2.0);

                    DirectPrintUtilityFunctions.RotateEntityPoints(pts, 2, labelEntity.getRotation(), ptAnchor);
                }

                //Rotate the points on group entity rotation angle around group entity rotation center.
                if (renderData.groupEntityRotationAngle != 0.0) {
                    DirectPrintUtilityFunctions.RotateEntityPoints(pts, 2, renderData.groupEntityRotationAngle, renderData.groupEntityRotationAnchor);
                }

                //Adjust the points for the main rotation.
                DirectPrintUtilityFunctions.AdjustEntityPoints(pts, 2, renderData);
                ArrayList<Point> cutPts = new ArrayList<Point>();
                DirectPrintUtilityFunctions.FinalizeCutPoints(pts, 2, cutPts);
                // The count 2 matches the two points built above, and the cut list is only filled
                // by FinalizeCutPoints before CutPath reads it.
                renderData.plGenerator.CutPath(renderData, cutPts, 2, false);
            } else
                throw new SdkApiException("LabelObject type id is not supported.");

        } else
            throw new NullPointerException("LabelObject cannot be null.");
    }
}
