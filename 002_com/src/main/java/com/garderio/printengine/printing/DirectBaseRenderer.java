/*
 * Turns a rectangular label entity into a four-corner cut path for the direct-print cutter.
 * RectangleRender scales the entity's size and position by the render data's xUPI and yUPI factors
 * and offsets them by the render data's Location. It builds the corners clockwise, applies the
 * entity's own rotation and then any group rotation, and passes the points through
 * AdjustEntityPoints and FinalizeCutPoints before handing them to the render data's plGenerator.
 * The image renderer calls RectangleRender after it checks the entity type.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.entities.EntityBase;

import java.util.ArrayList;
import java.util.Arrays;

public class DirectBaseRenderer implements IDirectLabelObjectRenderer {
    @Override
    public void Render(EntityBase labelEntity, DirectRenderData renderData) {
    }

    public void RectangleRender(EntityBase labelEntity, DirectRenderData renderData) {
        if (labelEntity != null) {
            // Example: a width of 2 with xUPI 100 gives iWidth 200, and a position x of 1 with
            // Location x 10 gives iPosX 1*100+10 = 110. Height and Y use yUPI in the same way.
            float iWidth = (float) (labelEntity.getWidth() * renderData.xUPI);
            float iHeight = (float) (labelEntity.getHeight() * renderData.yUPI);
            float iPosX = (float) (labelEntity.getPosition().getX() * renderData.xUPI + renderData.Location.getX());
            float iPosY = (float) (labelEntity.getPosition().getY() * renderData.yUPI + renderData.Location.getY());

            //Create a list of points in clockwise.
            ArrayList<Point> points = new ArrayList<>(Arrays.asList(new Point(iPosX, iPosY), new Point(iPosX + iWidth, iPosY),
                    new Point(iPosX + iWidth, iPosY + iHeight), new Point(iPosX, iPosY + iHeight)));

            //Rotate the points on the object's center.
            if (labelEntity.getRotation() != 0) {
                // The anchor is the center of the unrotated rectangle, taken from the scaled
                // bounds before any point is moved. For example, iPosX 110 and iWidth 200 give an
                // anchor x of 210.
                Point ptAnchor = new Point(((iWidth / 2.0f) + iPosX), ((iHeight / 2.0f) + iPosY));
                DirectPrintUtilityFunctions.RotateEntityPoints(points, 4, labelEntity.getRotation(), ptAnchor);
            }

            //Rotate the points on group entity rotation angle around group entity rotation center.
            if (renderData.groupEntityRotationAngle != 0.0) {
                DirectPrintUtilityFunctions.RotateEntityPoints(points, 4, renderData.groupEntityRotationAngle, renderData.groupEntityRotationAnchor);
            }

            //Adjust the points for the main rotation.
            DirectPrintUtilityFunctions.AdjustEntityPoints(points, 4, renderData);

            ArrayList<Point> cutPoints = new ArrayList<Point>();
            DirectPrintUtilityFunctions.FinalizeCutPoints(points, 4, cutPoints);
            // The cut list is only filled by FinalizeCutPoints before CutPath reads it. The
            // rectangle passes true as the last argument, where the line renderer passes false.
            renderData.plGenerator.CutPath(renderData, cutPoints, 4, true);
        } else
            throw new NullPointerException("labelEntity cannot be null.");
    }
}
