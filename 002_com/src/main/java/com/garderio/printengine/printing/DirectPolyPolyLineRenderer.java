/*
 * Sends the polylines of a poly-polyline entity to the printer language generator as cut paths,
 * one CutPath call per polyline. Each point is scaled to device units and offset from the label
 * location, and a closed polyline gets a copy of its first point appended. Points are then rotated
 * by the entity's own angle and afterwards by any group angle. AdjustEntityPoints maps them to the
 * page's processing orientation, and FinalizeCutPoints rounds them before they are sent.
 */
package com.garderio.printengine.printing;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;

import java.util.ArrayList;
import java.util.UUID;

public class DirectPolyPolyLineRenderer implements IDirectLabelObjectRenderer
{
    /**
     * Matched against the entity's type id by string form; DirectRenderersFactory returns this
     * renderer for the same id.
     */
    private UUID SupportedTypeId = UUID.fromString("3ED3AD31-8011-4d20-B127-51BC56A0BED3");

    @Override
    public void Render(EntityBase labelEntity, DirectRenderData renderData)
    {
        if (labelEntity == null)
        {
            throw new NullPointerException("LabelObject cannot be null.");
        }

        if(!labelEntity.getTypeId().toString().equals(SupportedTypeId.toString()))
        {
            throw new SdkApiException("LabelObject type id is not supported.");
        }

        PolyPolyLineEntity polyPolyLineEntity = (PolyPolyLineEntity)labelEntity;

        // The scaled width and height are used only to find the rotation centre.
        double width = polyPolyLineEntity.getWidth() * renderData.xUPI;
        double height = polyPolyLineEntity.getHeight() * renderData.yUPI;

        // Entity origin in device units, relative to the label's current Location.
        double x = renderData.Location.getX() + (polyPolyLineEntity.getPosition().getX() * renderData.xUPI);
        double y = renderData.Location.getY() + (polyPolyLineEntity.getPosition().getY() * renderData.yUPI);

        for (PolyLine polyLine : polyPolyLineEntity.getPolyLines())
        {
            // Counts the closing point too, so a closed triangle has 3 stored points but 4 path
            // points; every helper below processes this many entries.
            int nPolyLinePoints = polyLine.getPoints().size();

            if (polyLine.isClosed())
            {
                nPolyLinePoints++;
            }

            ArrayList<Point> polyLinePoints = new ArrayList<>();

            for (Point point : polyLine.getPoints())
            {
                polyLinePoints.add(new Point((float) (x + (point.getX() * renderData.xUPI)), (float) (y + (point.getY() * renderData.yUPI))));
            }

            // a closed polyline ends on its first point
            if (polyLine.isClosed())
            {
                // A new Point is needed because AdjustEntityPoints mutates points in place;
                // reusing the first point's object would adjust it twice.
                polyLinePoints.add(new Point(polyLinePoints.get(0).getX(), polyLinePoints.get(0).getY()));
            }

            if(polyPolyLineEntity.getRotation() != 0.0)
            {
                // The entity rotates about the centre of its box; x 100 and width 60 give a centre
                // x of 130.
                double rotationX = x + (width / 2.0);
                double rotationY = y + (height / 2.0);

                Point rotationCenter = new Point((float)rotationX, (float)rotationY);

                DirectPrintUtilityFunctions.RotateEntityPoints(polyLinePoints, nPolyLinePoints, polyPolyLineEntity.getRotation(), rotationCenter);
            }

            // The group rotation runs after the entity's own rotation, so it turns the already
            // rotated points about the group anchor.
            if (renderData.groupEntityRotationAngle != 0)
            {
                // non-zero only for entities inside a group
                DirectPrintUtilityFunctions.RotateEntityPoints(polyLinePoints, nPolyLinePoints, renderData.groupEntityRotationAngle, renderData.groupEntityRotationAnchor);
            }

            DirectPrintUtilityFunctions.AdjustEntityPoints(polyLinePoints, nPolyLinePoints, renderData);

            ArrayList<Point> rotatedCutPoints = new ArrayList<>();

            // Rounding writes into a fresh list, leaving polyLinePoints unrounded.
            DirectPrintUtilityFunctions.FinalizeCutPoints(polyLinePoints, nPolyLinePoints, rotatedCutPoints);

            renderData.plGenerator.CutPath(renderData, rotatedCutPoints, nPolyLinePoints, false);
        }
    }
}
