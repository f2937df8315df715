/*
 * Carries the mutable state shared by all direct renderers during a print job. This includes
 * geometry (label Location, xUPI/yUPI scale, page size, hard margins), orientation and mirroring
 * flags, the output stream, raster and band counters, colour panels and the generator that
 * receives cut paths. DirectPageContent.Render overwrites Location for each label, and entity
 * renderers add their own offsets to it. Clone copies references rather than contents, and it
 * leaves several fields at their defaults in the copy.
 */
package com.garderio.printengine.printing;

import android.graphics.Color;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.RenderTargetBitmap;
import com.garderio.printengine.udf.Region;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

class DirectRenderData implements Cloneable {
    public Region Region;
    /**
     * Absolute label origin in device units; set per label by DirectPageContent.Render before the
     * label is drawn.
     */
    public PointF Location;
    /**
     * Multiplier from entity and page units to device units along x; every renderer shown scales
     * positions and sizes by it.
     */
    public int xUPI;
    public int yUPI;
    public double fPageWidth;
    public double fPageHeight;
    public double fMinPageLength;
    public DrawingContext DrawContext;
    /**
     * Non-zero only while rendering entities inside a group; the polyline renderer applies it
     * after the entity's own rotation, about groupEntityRotationAnchor.
     */
    public double groupEntityRotationAngle;
    public Point groupEntityRotationAnchor;
    /**
     * Subtracted from each label's x position in DirectPageContent.Render.
     */
    public float HardMarginX;
    public float HardMarginY;
    /**
     * When true, AdjustEntityPoints swaps the x and y of every cut point.
     */
    public boolean bLandscape;
    public boolean bCutting;
    public OutputStream PrintJobOutputStream;
    public int[] PrintJobPixels;
    public int nPrintPageType;
    public int nRasterLinePixelCount;
    public int nRasterLineByteCount;
    public int nRasterLineCount;
    public boolean bReversePrint;
    public boolean bMirrorPrint;
    /**
     * Selects which axes AdjustEntityPoints mirrors: 1 mirrors x, 2 mirrors both, 3 mirrors y, and
     * any other value mirrors neither.
     */
    public int nPageProcessingStartLoc;
    public ColorPanel[] m_cColorPanels;
    public ColorPanel[] m_cProcessColorPanels;
    /**
     * Receives each finished cut path through CutPath.
     */
    public PrinterLanguageGenerator plGenerator;
    public boolean bPrintEmptyPages;
    public int currentPagePrinting;
    public int printJobPageCount;
    public String substrateTapePartName;
    public List<List<Double>> m_xYCuts;
    public double fBandSize;
    public int nNumberOfBands;
    public byte RibbonPanelIndex;
    public double fLastBandSize;
    public int nCurrentBand;
    public RenderTargetBitmap rtb_PrintBand;
    public double fCumulativeCutPageLen;
    public boolean bDoSyncWrites;
    public FullColorBlackTextDwgMode fullColorBlackTextDwgMode;
    public Collection<Color> RibbonColors;
    public boolean UserNotifiedAboutNonInstalledRibbonColors;
    public int m_nWritePortMaxBytecount;
    public double header;
    public double trailer;
    public double locationOfFirstDotFromDatumEdge;
    public double printableWidth;
    public double nonContinuousOffsetX;
    public double nonContinuousOffsetY;
    public double maxWidth;
    public double minLength;
    public double leftOffset;
    public double verticalOffset;
    private PrintOptions _options;

    public PrintOptions getOptions() {
        return _options;
    }

    public void setOptions(PrintOptions value) {
        _options = value;
    }

    /**
     * Copies only the mirror flag; setOptions must be called first, or getOptions returns null and
     * this throws NullPointerException.
     */
    public void InitializeRenderDataFromOptions()
    {
        bMirrorPrint = getOptions().getMirrorPrint();
    }

    /**
     * Copies references, so the copy shares Location, the output stream, panels and generator with
     * this object. m_xYCuts, header, trailer, the offsets, widths and lengths after RibbonColors,
     * and the options-independent doubles such as printableWidth are not assigned and start at
     * their defaults.
     */
    public DirectRenderData Clone() {
        DirectRenderData direct_cpd = new DirectRenderData();
        direct_cpd.Region = this.Region;
        direct_cpd.Location = this.Location;
        direct_cpd.fPageWidth = this.fPageWidth;
        direct_cpd.fPageHeight = this.fPageHeight;
        direct_cpd.groupEntityRotationAnchor = this.groupEntityRotationAnchor;
        direct_cpd.groupEntityRotationAngle = this.groupEntityRotationAngle;
        direct_cpd.DrawContext = this.DrawContext;
        direct_cpd.PrintJobOutputStream = this.PrintJobOutputStream;
        direct_cpd.HardMarginX = this.HardMarginX;
        direct_cpd.HardMarginY = this.HardMarginY;
        direct_cpd.bCutting = this.bCutting;
        direct_cpd.fMinPageLength = this.fMinPageLength;
        direct_cpd.bLandscape = this.bLandscape;
        direct_cpd.xUPI = this.xUPI;
        direct_cpd.yUPI = this.yUPI;
        direct_cpd.nPrintPageType = this.nPrintPageType;
        direct_cpd.nRasterLinePixelCount = this.nRasterLinePixelCount;
        direct_cpd.nRasterLineByteCount = this.nRasterLineByteCount;
        direct_cpd.nRasterLineCount = this.nRasterLineCount;
        direct_cpd.bReversePrint = this.bReversePrint;
        direct_cpd.bMirrorPrint = this.bMirrorPrint;
        direct_cpd.nPageProcessingStartLoc = this.nPageProcessingStartLoc;
        direct_cpd.m_cColorPanels = this.m_cColorPanels;
        direct_cpd.m_cProcessColorPanels = this.m_cProcessColorPanels;
        direct_cpd.m_nWritePortMaxBytecount = this.m_nWritePortMaxBytecount;
        direct_cpd.plGenerator = this.plGenerator;
        direct_cpd.bPrintEmptyPages = this.bPrintEmptyPages;
        direct_cpd.currentPagePrinting = this.currentPagePrinting;
        direct_cpd.printJobPageCount = this.printJobPageCount;
        direct_cpd.substrateTapePartName = this.substrateTapePartName;
        direct_cpd.fBandSize = this.fBandSize;
        direct_cpd.nNumberOfBands = this.nNumberOfBands;
        direct_cpd.fLastBandSize = this.fLastBandSize;
        direct_cpd.nCurrentBand = this.nCurrentBand;
        direct_cpd.rtb_PrintBand = this.rtb_PrintBand;
        direct_cpd.fCumulativeCutPageLen = this.fCumulativeCutPageLen;
        direct_cpd.RibbonPanelIndex = this.RibbonPanelIndex;
        direct_cpd.RibbonColors = this.RibbonColors;
        direct_cpd.UserNotifiedAboutNonInstalledRibbonColors = this.UserNotifiedAboutNonInstalledRibbonColors;
        direct_cpd.bDoSyncWrites = this.bDoSyncWrites;
        direct_cpd.fullColorBlackTextDwgMode = this.fullColorBlackTextDwgMode;
        direct_cpd._options = this._options;

        return direct_cpd;
    }
}
