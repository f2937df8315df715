/*
 * Point helpers for cut paths. Each one processes only the first nPoints entries of the list,
 * which must hold at least that many or get throws IndexOutOfBoundsException. Rotation replaces
 * list entries, the adjustment mutates the existing Point objects, and finalization appends
 * rounded copies to a separate list.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.renderers.RotateTransform;

import java.util.List;

public class DirectPrintUtilityFunctions
{
    /// <summary>Rotate entity points</summary>
    public static void RotateEntityPoints(List<Point> points, int nPoints, double rotationAngle, Point rotationCenter)
    {
        // The same transform serves every point, and each result replaces its entry through set.
        RotateTransform rotator = new RotateTransform(rotationAngle, rotationCenter.getX(), rotationCenter.getY());

        for (int nCount = 0; nCount < nPoints; ++nCount)
        {
            Point ptTemp = rotator.Transform(new Point(points.get(nCount).getX(), points.get(nCount).getY()));

            points.set(nCount, ptTemp);
        }
    }

    /// <summary>Adjust entity points to processing start location</summary>
    public static void AdjustEntityPoints(List<Point> points, int nPoints, DirectRenderData renderData)
    {
        DirectInternalPrintData options = (DirectInternalPrintData) renderData.getOptions().getTag();

        double valueFirst = 0.0;
        double valueSecond = 0.0;
        // Page extents in device units, used both for the landscape swap and as the mirror
        // distances.
        double pageWidth = renderData.fPageWidth * renderData.xUPI;
        double pageHeight = renderData.fPageHeight * renderData.yUPI;

        double Width = pageWidth;
        double Height = pageHeight;

        // Landscape swaps the axes: the new x is Width minus the old y, and the new y is the old
        // x. With Width 1200, point (100, 50) becomes (1150, 100).
        if (renderData.bLandscape)
        {
            for (int nCount = 0; nCount < nPoints; ++nCount)
            {
                float x = (float) points.get(nCount).getX();
                double y = (float) Width - points.get(nCount).getY();
                points.get(nCount).setX(y);
                points.get(nCount).setY(x);
            }
        }

        // a zero extent leaves that axis unmirrored
        switch (renderData.nPageProcessingStartLoc)
        {
            // Start location 1 mirrors only x, 2 mirrors both axes, 3 mirrors only y, and any
            // other value mirrors neither. With location 2 and a page Width of 1200, an x of 100
            // becomes 1100.
            case 1:
                Height = valueSecond;
                break;
            case 2:
                break;
            case 3:
                Width = valueFirst;
                break;
            default:
                Width = valueFirst;
                Height = valueSecond;
                break;
        }

        if (Width != 0.0)
        {
            for (int nCount = 0; nCount < nPoints; ++nCount)
            {
                // Width is narrowed to float before the subtraction, so very large extents lose
                // precision.
                double fAdjustedX = (float) Width - points.get(nCount).getX();
                points.get(nCount).setX(fAdjustedX);
            }
        }

        if (Height != 0.0)
        {
            for (int nCount = 0; nCount < nPoints; ++nCount)
            {
                double fAdjustedY = (float) Height - points.get(nCount).getY();
                points.get(nCount).setY(fAdjustedY);
            }
        }
    }

    /// <summary>
    /// Do finalization on cut points
    /// This function rounds off the point coordinates to the nearest integer.
    /// </summary>
    public static void FinalizeCutPoints(List<Point> points, int nPoints, List<Point> resultPoints)
    {
        for (int nCount = 0; nCount < nPoints; ++nCount)
        {
            // Math.round rounds halves upward, so 12.5 becomes 13 and -12.5 becomes -12; results
            // are appended without clearing resultPoints.
            resultPoints.add(new Point(Math.round(points.get(nCount).getX()), Math.round(points.get(nCount).getY())));
        }
    }
}
