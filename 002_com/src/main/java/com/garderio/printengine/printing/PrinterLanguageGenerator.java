/*
 * Declares the operations a printer-language generator implements. Most write through a
 * DirectRenderData or an OutputStream: job and page start and end, a page-processing start
 * location, raster output as empty lines, run-length or graphics lines and line repeats, ribbon
 * colours, cut pages and paths, and a mono bitmap for a label. Three query methods report
 * graphics-line use, line-repeat support and the image type supported.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;

import java.io.OutputStream;
import java.util.List;

interface PrinterLanguageGenerator {
    void SetPageProcessingStartLocation(DirectRenderData renderData);

    void PrintJobStart(DirectRenderData renderData, boolean bPrinting);

    void PrintPageStart(DirectRenderData renderData);

    void PrintPageEnd(DirectRenderData renderData);

    void PrintJobEnd(DirectRenderData renderData);

    void SendEmptyLines(OutputStream docStream, int nLines);

    void StartRunLengthLine(OutputStream docStream, int buffLength);

    void StartGraphicsLine(OutputStream docStream, short lineLength);

    void SendGraphicsLine(OutputStream docStream, byte[] buff, short buffLength);

    void SendLineRepeat(OutputStream docStream, int nRepeatCount);
    
    boolean UseStartGraphicsLine();
    boolean SupportsLineRepeat();
    PrinterLanguageImageType PrinterLanguageImageTypeSupported();
    
    void SetRibbonColor(OutputStream docStream, boolean UseRibbonColor, int PrimaryRibbonColor, boolean UseRibbonColor2, int SecondaryRibbonColor);

    void CutPageStart(DirectRenderData direcDrawingCanvas);
    void CutPageEnd(DirectRenderData direcDrawingCanvas);
    void CutPath(DirectRenderData direcDrawingCanvas, List<Point> cutPoints, int nCutPoints, boolean bPostCutRapid);

    void SendMonoBitmap(DirectRenderData direcDrawingCanvas, Integer labelIndex, OutputStream docStream);
}
