/*
 * Prints a label region by paginating it, drawing each page into an offscreen band bitmap one band
 * at a time, turning each band into one-bit raster lines in a colour panel (or handing it to a
 * full colour generator), and spooling the result through a printer language generator chosen from
 * the driver name. Print prepares the region and options and builds a DirectPaginator; PrintTheJob
 * then creates one DirectRenderData that every helper reads and mutates as shared state. Generator
 * calls must nest as job start, page or cut start, rendering, page or cut end, job end.
 */
package com.garderio.printengine.printing;

import android.graphics.Color;
import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.ColorType;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Direct print processor that renders the label pages in bands and spools them
 * through the printer language generator chosen for the selected printer.
 */
public class Type1DirectPrintProcessor implements IDirectPrintProcessor {
    /**
     * Source of the pages. It is set by each Print call, turned into page data by BuildPrintPages
     * (once per pass), and cleared when the job ends.
     */
    DirectPaginator m_paginator;
    PrintOptions m_options;
    DirectInternalPrintData m_internalOptions;
    DirectRenderData m_renderData;
    /**
     * Fixed identifier returned unchanged by getProcessorTypeId.
     */
    UUID m_typeId = UUID.fromString("c7d5bb52-83c7-4937-aa26-584d75a1ff7a");
    /**
     * Region being printed. SetMarginsToZero changes its width, height and margins in place, so
     * callers see those changes after Print returns.
     */
    private Region m_region;
    PrinterInformation m_printerInfo;
    /**
     * Non-null only for the bitmap overload of Print. PrintTheJob then skips
     * InitializeRenderDataFromOptions, and SetupBanding uses the whole page height as one band.
     */
    BitmapImage m_bitmap;
    /**
     * Set and cleared only by the first Print overload, which throws while it is true; the bitmap
     * overload only resets it at the end.
     */
    private Boolean isPrinting = false;
    int[]saveThesePixels;
    /**
     * Runs for every printer through AdjustForPrinter; its only effect is zeroing the region
     * margins.
     */
    private void AdjustForBradyBMP51Printer(){
        SetMarginsToZero();
    }

    /**
     * Folds the left and top margins into the region size and then zeroes them. For example, width
     * 2.0 with left margin 0.25 becomes width 1.75 and margin 0. The margins must be read before
     * they are set to 0.0, or nothing would be subtracted.
     */
    private void SetMarginsToZero(){
        m_region.setWidth(m_region.getWidth()-m_region.getPageProperties().getLeftMargin());
        m_region.setHeight(m_region.getHeight()-m_region.getPageProperties().getTopMargin());    
        
        m_region.getPageProperties().setLeftMargin(0.0);
        m_region.getPageProperties().setTopMargin(0.0);
    }
    
    /**
     * Picks the printer language generator and fills in resolution and geometry fields from the
     * driver name. Ribbon state is reset first, and bPrintEmptyPages defaults to true unless a
     * case overrides it. Cases that return leave the colour type as it was; cases that break fall
     * through to set Monochrome.
     */
    private void SetupPrinterControls(){
        m_options.getSelectedPrinter();

        m_renderData.RibbonPanelIndex = 0;
        m_renderData.RibbonColors = null;
        m_renderData.UserNotifiedAboutNonInstalledRibbonColors =false;
        m_renderData.bPrintEmptyPages = true;
        
        // Locale.ROOT keeps the upper-casing, and so the match, independent of the device locale.
        switch (m_renderData.getOptions().getSelectedPrinter().getPrinterInfo().getDriverName().toUpperCase(Locale.ROOT)){
            case "M211":
            {
            	// The cast to VglRlePrintDataGenerator5 reaches the trailer setter on the
            	// generator just created, which takes its flag from the print options.
            	m_renderData.plGenerator = new VglRlePrintDataGenerator6();
            	((VglRlePrintDataGenerator5)m_renderData.plGenerator).setDontPrintTrailer(m_renderData.getOptions().getDontPrintTrailer());
                m_renderData.xUPI = 203;
                m_renderData.yUPI = 203;
                m_renderData.header = 4350.0;
                m_renderData.trailer = 4350.0;
                m_renderData.locationOfFirstDotFromDatumEdge = 400.0;
                m_renderData.printableWidth = 6300.0;
                m_renderData.nonContinuousOffsetX = 400.0;
                m_renderData.nonContinuousOffsetY = 400.0;
                m_renderData.maxWidth = 0.75;
                m_renderData.minLength = 1.0;
                // M211 and M511 turn off empty-page sending; ShouldEmptyColorPanelBeSent then
                // always answers false for them.
                m_renderData.bPrintEmptyPages = false;
    			m_renderData.nPageProcessingStartLoc = 0;
    			// Only M211 gets a non-zero write port byte limit; every other case sets 0.
    			m_renderData.m_nWritePortMaxBytecount = 2920;
            }
            return;
            case "M611":
                // M611 keeps landscape unrotated, while I5300, I7500 and S3700 configure the same
                // generator type with rotation on.
                m_renderData.plGenerator = new JSONPrintDataGenerator1();
                ((JSONPrintDataGenerator1)m_renderData.plGenerator).setLandscapeIsRotated(false);
                m_renderData.xUPI = 300;
                m_renderData.yUPI = 300;
                m_renderData.header = 0.0;
                m_renderData.trailer = 0.0;
                m_renderData.locationOfFirstDotFromDatumEdge = 0.0; 
                m_renderData.printableWidth = 0.0;
                m_renderData.nonContinuousOffsetX = 0.0;
                m_renderData.nonContinuousOffsetY = 0.0;
                m_renderData.maxWidth = 2.0;
                m_renderData.minLength = 0.375;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
                break;
            case "M511":
            {            
                // Same generator type as M211, but the options are set through a local cast.
                // Because one page is not sent at a time here, ProcessThePrintPages ends and
                // restarts the job itself between M511 pages.
                m_renderData.plGenerator = new VglRlePrintDataGenerator6();
                VglRlePrintDataGenerator5 vllGenM511 = ((VglRlePrintDataGenerator5)m_renderData.plGenerator);
                vllGenM511.setDontPrintTrailer(m_renderData.getOptions().getDontPrintTrailer());
                vllGenM511.setSendOnePageAtATime(false);
                vllGenM511.setLandscapeIsRotated(true);
                m_renderData.xUPI = 300;
                m_renderData.yUPI = 300;
                m_renderData.header = 0.0;
                m_renderData.trailer = 0.0;
                m_renderData.locationOfFirstDotFromDatumEdge = 0.0; 
                m_renderData.printableWidth = 14400.0;
                m_renderData.nonContinuousOffsetX = 0.0f;
                m_renderData.nonContinuousOffsetY = 0.0f;
                m_renderData.maxWidth = 1.5;
                m_renderData.minLength = 0.375;
                m_renderData.bPrintEmptyPages = false;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
    
            }
            return;
            case "M710":
                // M710 and M610 get identical settings. They set fMinPageLength rather than
                // minLength and leave header, trailer and offsets as they already were.
                m_renderData.plGenerator = new PrinterLanguageGenerator_BMP61(); 
                m_renderData.xUPI = 300;
                m_renderData.yUPI = 300;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
                m_renderData.fMinPageLength = 0.375;
                break;
            case "M610":
                m_renderData.plGenerator = new PrinterLanguageGenerator_BMP61();
                m_renderData.xUPI = 300; 
                m_renderData.yUPI = 300;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
                m_renderData.fMinPageLength = 0.375;
                break;
            case "I5300":
                m_renderData.plGenerator = new JSONPrintDataGenerator1();
                ((JSONPrintDataGenerator1)m_renderData.plGenerator).setLandscapeIsRotated(true);
                m_renderData.header = 0.0;
                m_renderData.trailer = 0.0;
                m_renderData.locationOfFirstDotFromDatumEdge = 0.0; 
                m_renderData.printableWidth = 0.0;
                m_renderData.nonContinuousOffsetX = 0.0;
                m_renderData.nonContinuousOffsetY = 0.0;
                m_renderData.maxWidth = 4.0;
                    m_renderData.minLength = 0.25;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
                    // The resolution depends on the initial printer name: a name containing
                    // "i5300-300" (case-sensitive) gives 300, and any other name gives 600.
                    if( m_renderData.getOptions().getSelectedPrinter().getPrinterInfo().getInitialPrinterName().contains("i5300-300")){
                     m_renderData.xUPI = 300;
                    m_renderData.yUPI = 300;   
                    }
                    else {
                     m_renderData.xUPI = 600;
                    m_renderData.yUPI = 600;
                    }
                break;
                
           case "I7500":
                m_renderData.plGenerator = new JSONPrintDataGenerator1();
                m_renderData.xUPI = 300;
                m_renderData.yUPI = 300;
                ((JSONPrintDataGenerator1)m_renderData.plGenerator).setLandscapeIsRotated(true);
                m_renderData.header = 0.0;
                m_renderData.trailer = 0.0;
                m_renderData.locationOfFirstDotFromDatumEdge = 0.0; 
                m_renderData.printableWidth = 0.0;
                m_renderData.nonContinuousOffsetX = 0.0;
                m_renderData.nonContinuousOffsetY = 0.0;
                m_renderData.maxWidth = 0.0;
                m_renderData.minLength = 0.25;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
                break;
          case "S3700":
               
                m_renderData.plGenerator = new JSONPrintDataGenerator1();
               ((JSONPrintDataGenerator1)m_renderData.plGenerator).setLandscapeIsRotated(true);
                m_renderData.xUPI = 300;
                m_renderData.yUPI = 300;
                m_renderData.header = 0.0;
                m_renderData.trailer = 0.0;
                m_renderData.locationOfFirstDotFromDatumEdge = 0.0; 
                m_renderData.printableWidth = 0.0;
                m_renderData.nonContinuousOffsetX = 0.0;
                m_renderData.nonContinuousOffsetY = 0.0;
                m_renderData.maxWidth = 4.0;
                m_renderData.minLength = 0.25;
                m_renderData.nPageProcessingStartLoc = 0;
                m_renderData.m_nWritePortMaxBytecount = 0;
                break;
          default:
                // A printer no case names that reports colour support takes full colour jobs over
                // IPP, at the DPI it reported or 300.
                if (m_renderData.getOptions().getSelectedPrinter().getPrinterInfo().isSupportsColor()) {
                    m_renderData.plGenerator = new FullColorPrintDataGenerator();
                    m_options.setColorType(ColorType.FullColor);
                    // PrintTheJob may already have set xUPI from the PICL service before this
                    // runs. Every named case above overwrites that value, but this branch keeps it
                    // and falls back to 300 only when it is 0. A non-colour printer with an
                    // unmatched driver leaves plGenerator and the colour type unchanged here.
                    if (m_renderData.xUPI == 0) {
                        m_renderData.xUPI = 300;
                        m_renderData.yUPI = 300;
                    }
                }
                return;
        }
        // Reached only by the cases that break. M211, M511 and unrecognised drivers return before
        // the monochrome colour type is set.
        m_options.setColorType(ColorType.Monochrome);
    }

    /**
     * Runs one whole job against a fresh DirectRenderData. The setup order matters: options,
     * region and PICL dpi must be in place before SetupPrinterControls reads and overrides them,
     * and the page size must be known before PrintJobStart.
     */
    private void PrintTheJob(DroidDrawingContextFactory drawingContextFactory, OutputStream outputStream) {
        m_renderData = new DirectRenderData();

        ((ByteArrayOutputStream)outputStream).toByteArray();
        
        // The generator writes all job bytes to this stream through the render data.
        m_renderData.PrintJobOutputStream = outputStream;
        m_renderData.setOptions(m_options);
        if(m_bitmap == null)
        {
            m_renderData.InitializeRenderDataFromOptions();
        }
        // The region must be assigned before the colour-panel code reads its back colour.
        m_renderData.Region = m_region;
        
        // Applies the dpi reported by the PICL service to both axes; SetupPrinterControls may then
        // replace it.
        if(PrinterConnectionHelper.PICLServiceInstance().getPrinterDpi() != null){
            m_renderData.xUPI = PrinterConnectionHelper.PICLServiceInstance().getPrinterDpi();
            m_renderData.yUPI = PrinterConnectionHelper.PICLServiceInstance().getPrinterDpi();
        }

        if (m_region.getLabelPartInfo().getName() != null)
        {
            // Keeps the part name up to its first colon, so "AB:12" gives "AB"; a name without a
            // colon is kept whole.
            String []tokens= m_region.getLabelPartInfo().getName().split(":");
            m_renderData.substrateTapePartName = tokens[0];
        }
        else
        {
            m_renderData.substrateTapePartName = "";
        }
        
        m_renderData.getOptions().getLabelPartInfo().getDefaultYNumber();
        SetupPrinterControls();
        // Resets per-job state so that nothing carries over from earlier settings: no reverse
        // print, no accumulated cut length, and no group rotation.
        m_renderData.bReversePrint = false;
        m_renderData.fCumulativeCutPageLen = 0.0;
        m_renderData.groupEntityRotationAnchor = new Point(0.0,0.0);
        m_renderData.groupEntityRotationAngle = 0.0;

        // Pages are built here only to count them and size the job header; each pass of
        // ProcessThePrintPages builds them again.
        List<DirectPrintPageData> pages = this.BuildPrintPages();
        m_renderData.printJobPageCount = pages.size();
        // The job start reads the page size (the full colour job header carries the media size).
        if (!pages.isEmpty()) {
            // Only the first page's size is used for the job start. With no pages, the size fields
            // keep their earlier values.
            m_renderData.fPageWidth = pages.get(0).m_OverallPageWidth;
            m_renderData.fPageHeight = pages.get(0).m_OverallPageHeight;
        }
        
        // This flag is static, so it is shared by every processor; it is reset before each job
        // start.
        VglRlePrintDataGenerator6._wroteNumberOfLabels = false;

        this.PrintJobStart(true);// send start 

        // EndOfLabel runs one pass (mode 3) that prints and cuts each page together. Any other
        // option runs a print-only pass and then a cut-only pass, and the cut pass runs only if
        // every page printed successfully.
        if (m_renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel){
            this.ProcessThePrintPages(3,drawingContextFactory); // COMBINED PRINT AND CUT
        }
        else{
            boolean result = ProcessThePrintPages(1,drawingContextFactory);//PRINT PASS ONLY
            if (result)
            {
                result = ProcessThePrintPages(2,drawingContextFactory);//CUT PASS ONLY
            }
        }

        // Job end is sent even when a pass returned false, but it is skipped if a pass throws.
        PrintJobEnd(); // send end
        // Drops the stream and render data, so generator calls made after the job would fail on
        // null.
        m_renderData.PrintJobOutputStream = null;
        m_renderData = null;
    }

    /**
     * restart selects the pass: 1 prints, 2 cuts, 3 does both per page. Page type selects which
     * parts a page takes part in: 0 and 3 print and cut, 1 only prints, 2 only cuts. The loop
     * stops at the first page whose print step returns false.
     */
    private boolean ProcessThePrintPages(int restart,DroidDrawingContextFactory drawingContextFactory) {
        boolean result = true;
        List<DirectPrintPageData> pages = this.BuildPrintPages();

        m_renderData.printJobPageCount = pages.size();
        
        m_renderData.fCumulativeCutPageLen = 0.0;

        int j = 0;
        boolean bFirstCutPageOrEveryCutPage = true;
        while( ( j < pages.size() ) && result) {
            DirectPrintPageData pd =  pages.get(j);
            
            // From the second page on, M211 and M511 close the job and start a new one; M211
            // resends the start code and M511 does not. These are exact, case-sensitive
            // comparisons, unlike the upper-cased switch.
            if (j > 0) {
                if(m_renderData.getOptions().getSelectedPrinter().getPrinterInfo().getDriverName().equals( PrinterData.M211PrinterName)){
                        this.PrintJobEnd();
                        this.PrintJobStart(true);	
                }
                else if(m_renderData.getOptions().getSelectedPrinter().getPrinterInfo().getDriverName().equals(PrinterData.M511PrinterName )) {
                
                        this.PrintJobEnd();
                        this.PrintJobStart(false);	
                        
                }
            }

            // currentPagePrinting is 1-based; incrementing j here also advances the loop.
            m_renderData.currentPagePrinting = ++j;
            // Any orientation other than Portrait counts as landscape for banding and pixel
            // walking.
            m_renderData.bLandscape = m_renderData.getOptions().getLabelPartInfo().getOutputOrientation() != LabelOutputOrientation.Portrait;

            m_renderData.fPageWidth = pd.m_OverallPageWidth;
            m_renderData.fPageHeight = pd.m_OverallPageHeight;
            
            m_renderData.plGenerator.SetPageProcessingStartLocation(m_renderData);
            
            // A 180-degree label swaps the start location generated above: 0 and 2 swap, and 1 and
            // 3 swap. Any other value is left unchanged.
            if(m_options.getLabelPartInfo().getRotation()== 180)
    	    {
                
                switch(m_renderData.nPageProcessingStartLoc)
                {
    	    		case 0:
    					m_renderData.nPageProcessingStartLoc = 2;
    					break;
    	    		case 1:
    					m_renderData.nPageProcessingStartLoc = 3;
    					break;
    	    		case 2:
    					m_renderData.nPageProcessingStartLoc = 0;
    					break;
    	    		case 3:
    					m_renderData.nPageProcessingStartLoc = 1;
    					break;                     
                    
    	    	}
    	    }
    	    m_renderData.nPrintPageType = pd.m_nPrintPageType;
    		if ((m_renderData.nPrintPageType == 0 || m_renderData.nPrintPageType == 1 
    			|| m_renderData.nPrintPageType == 3) && (restart == 1 || restart == 3)) {
    			// Type 1 closes its page straight after printing. Types 0 and 3 leave the page
    			// open, and the cut branch's PrintPageEnd closes it when that branch runs in the
    			// same pass.
    			m_renderData.bCutting = false;
                
                m_options.setDrawMode(DrawMode.Print);
    			PrintPageStart();
                result = PrintThePage(pd,drawingContextFactory);
                if(m_renderData.nPrintPageType == 1) 
                {
    				PrintPageEnd();
                }
    		}
    		if ((m_renderData.nPrintPageType == 0 || m_renderData.nPrintPageType == 2 
    			|| m_renderData.nPrintPageType == 3) && (restart == 2 || restart == 3)) 
            {
    			
    			// A cut-only page was not opened by the print branch, so it is opened here. The
    			// type is then forced to 2 so the generator sees a cut.
    			if(m_renderData.nPrintPageType == 2){
    				PrintPageStart();
    			}
    			m_renderData.bCutting = true;
                m_renderData.nPrintPageType = 2;
                
                m_options.setDrawMode(DrawMode.Cut);
    			// Under EndOfLabel each page gets its own cut start and end. Otherwise one cut
    			// page stays open across all pages and is closed after the loop.
    			if (bFirstCutPageOrEveryCutPage)
                {
    				CutPageStart();
    				bFirstCutPageOrEveryCutPage = false;
    			}
    			CutThePage(pd,drawingContextFactory);

    			if (m_renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel)
                 {
                    // The cut length passed to CutPageEnd is this page's height alone; it is
                    // cleared again afterwards.
                    m_renderData.fCumulativeCutPageLen = m_renderData.fPageHeight;
    				CutPageEnd();
    				PrintPageEnd();
    				bFirstCutPageOrEveryCutPage = true;
    				m_renderData.fCumulativeCutPageLen = 0.0;
    			}
    		}
    		// For EndOfJob and Never, page heights accumulate. Pages 1.0 and 1.5 high give 2.5 by
    		// the time the final CutPageEnd runs.
    		if (m_renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfJob ||
    			m_renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.Never) 
            {
    			m_renderData.fCumulativeCutPageLen += m_renderData.fPageHeight;
    		}
    	}	
    	// A cut page still open after the last page is closed here, together with its print page.
    	if (!bFirstCutPageOrEveryCutPage)
        {
    		CutPageEnd();
    		PrintPageEnd();
    		m_renderData.fCumulativeCutPageLen = 0.0;
    	}
    	
    	return result;
    }

    /**
     * Wraps each paginator page in its own DirectPrintPageData, holding that one content at (0,0).
     * The single PointF is shared by every page.
     */
    private List<DirectPrintPageData> BuildPrintPages() {
        List<DirectPrintPageData> printPages = new ArrayList<>();
        int i = 0;
        PointF location = new PointF(0.0F,0.0F);
        double prevWidth = 0;
        double prevHeight = 0;

        while(i < m_paginator.getPageCount()){
            DirectPageContent pc = m_paginator.GetPage(i++);

            DirectPrintPageData pd = new DirectPrintPageData();
            pd.m_DirectPageContextList = new ArrayList<DirectPageContent>();
            pd.m_PageLocation = new ArrayList<PointF>();
            pd.m_DirectPageContextList.add(pc);
            pd.m_PageLocation.add(location);
            // Each page is sized from the previous page's size; the first call receives 0 and 0.
            Pair<Double, Double> size = pc.GetPageSize(prevWidth, prevHeight);
            prevWidth = size.first;
            prevHeight = size.second;
            pd.m_OverallPageWidth = prevWidth;
            pd.m_OverallPageHeight = prevHeight;
            pd.m_nPrintPageType = pc.getPrintPageType();

            printPages.add(pd);
        }
        return printPages;
    }
    private void PrintJobStart(boolean sendStartCodeFlag) {
    m_renderData.plGenerator.PrintJobStart(m_renderData,sendStartCodeFlag);
    }
    private void PrintPageStart() {
        m_renderData.plGenerator.PrintPageStart(m_renderData);
    }
    private void PrintPageEnd() {
        m_renderData.plGenerator.PrintPageEnd(m_renderData);
    }
    private void CutPageStart() {
        m_renderData.plGenerator.CutPageStart(m_renderData);
    }
    private void CutPageEnd() {
        m_renderData.plGenerator.CutPageEnd(m_renderData);
    }

    private void PrintJobEnd() {
        m_renderData.plGenerator.PrintJobEnd(m_renderData);
    }

    /**
     * Chooses a band height and creates the band bitmap. For a landscape page the bitmap is
     * rotated: its width is the band length, its height is the raster line length, and the dpi
     * arguments are swapped. nRasterLinePixelCount must be set before this runs.
     */
    private void SetupBanding(DroidDrawingContextFactory drawingContextFactory) {
        if (m_bitmap == null)
            m_renderData.fBandSize = Math.min(3.0, m_renderData.fPageHeight);
        else
            m_renderData.fBandSize = m_renderData.fPageHeight;

        // If creating the band bitmap throws, the band is cut to three quarters and the loop
        // retries, so 3.0 becomes 2.25 and then 1.6875. Once a band would be under one pixel the
        // failure is rethrown.
        while (true) {
            try {
                if (m_renderData.bLandscape)
                    m_renderData.rtb_PrintBand = drawingContextFactory.CreateRenderTargetBitmap((int)(m_renderData.fBandSize * m_renderData.yUPI), m_renderData.nRasterLinePixelCount, m_renderData.yUPI, m_renderData.xUPI);
                else
                    m_renderData.rtb_PrintBand = drawingContextFactory.CreateRenderTargetBitmap(m_renderData.nRasterLinePixelCount, (int)(m_renderData.fBandSize * m_renderData.yUPI), m_renderData.xUPI, m_renderData.yUPI);
            } catch (Exception ex) {
                //retry
                m_renderData.fBandSize = m_renderData.fBandSize * 0.75;
                // Stops retrying once the band would be under one pixel high at yUPI, so the loop
                // cannot shrink forever.
                if ((int)(m_renderData.fBandSize * m_renderData.yUPI) < 1)
                    throw new IllegalStateException("The band bitmap could not be created.", ex);
                continue;
            }
            break;
        }
        // Counts whole bands and keeps the remainder as the last band. A page 7.0 high with bands
        // of 3.0 gives 2 full bands plus a 1.0 remainder, so 3 bands with the last at 1.0. A page
        // 6.0 high gives 2 bands, the last a full 3.0.
        m_renderData.nNumberOfBands = (int)(m_renderData.fPageHeight / m_renderData.fBandSize);
        m_renderData.fLastBandSize = m_renderData.fPageHeight - (m_renderData.nNumberOfBands * m_renderData.fBandSize);
        if (m_renderData.fLastBandSize != 0.0) {
            m_renderData.nNumberOfBands++;
        } else {
            m_renderData.fLastBandSize = m_renderData.fBandSize;
        }
    }
    /**
     * A monochrome job gets one panel as wide as a raster line. Full colour leaves both panel
     * arrays null, so PrintThePage does not spool, because the generator sent the bands itself.
     */
    private void LoadColorPanels() {
        m_renderData.m_cColorPanels = null;
        m_renderData.m_cProcessColorPanels = null;
        m_renderData.fullColorBlackTextDwgMode = FullColorBlackTextDwgMode.NotSet;
        if(m_options.getColorType() == ColorType.Monochrome) {
            m_renderData.m_cColorPanels = new ColorPanel[1];
            m_renderData.m_cColorPanels[0] = new ColorPanel(m_renderData, 0, m_renderData.nRasterLinePixelCount, false);
        }
    }
    /**
     * Sizes the raster from the page and dpi: width 2.0 at 300 gives 600 pixels and 2400 bytes at
     * four bytes per pixel. It then sets up banding, renders every band, and spools the filled
     * panels as one page.
     */
    private boolean PrintThePage(DirectPrintPageData pd, DroidDrawingContextFactory drawingContextFactory) {
        boolean result = true;
        m_renderData.nRasterLinePixelCount = (int)(m_renderData.fPageWidth * m_renderData.xUPI);
        m_renderData.nRasterLineByteCount = m_renderData.nRasterLinePixelCount * 4;//net line byte count
        m_renderData.nRasterLineCount = (int)(m_renderData.fPageHeight * m_renderData.yUPI);
        SetupBanding(drawingContextFactory);

        try {
            LoadColorPanels(); // the color panels get loaded with the correct strategy
            // Only monochrome and full colour are rendered. Any other colour type draws nothing
            // and, having no panels, sends nothing, while result stays true.
            if(m_options.getColorType() == ColorType.Monochrome || m_options.getColorType() == ColorType.FullColor) {
                PrintMonoOrSpotColorPage(pd,drawingContextFactory);
            }
        } finally {
            // The band bitmap is closed and the drawing context cleared even when rendering
            // throws. The page is sent below only when rendering returned and there are colour panels.
            if (m_renderData.rtb_PrintBand != null) {
                // Close failures are only printed, so cleanup continues and DrawContext is still
                // cleared.
                if (m_renderData.rtb_PrintBand != null) {
                    try {
                        m_renderData.rtb_PrintBand.close();
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }
                m_renderData.rtb_PrintBand = null;
            }
            m_renderData.DrawContext = null;
        }

        // Full colour bands were sent while rendering; there are no panels to spool.
        if (m_renderData.m_cColorPanels != null) {
            result = SendThePrintPage(true);//bClearPanels
        }
        return result;
    }

    /**
     * Renders the page band by band into the shared band bitmap and converts each band before
     * drawing the next. Start locations 0 and 1 go from band 1 upward; all others go from the last
     * band downward (delta -1). lastBand only counts the bands processed.
     */
    private void PrintMonoOrSpotColorPage(DirectPrintPageData pd, DroidDrawingContextFactory drawingContextFactory) {
    
        int delta = 1;
        if((m_renderData.bLandscape)&&(
                (m_renderData.nPageProcessingStartLoc == 0)||
                m_renderData.nPageProcessingStartLoc == 1)){
            m_renderData.nCurrentBand = 1;
        }
        else if((!m_renderData.bLandscape)&&(
                (m_renderData.nPageProcessingStartLoc == 0)||
                m_renderData.nPageProcessingStartLoc == 1)){
            m_renderData.nCurrentBand = 1;
        }
        else{
            m_renderData.nCurrentBand = m_renderData.nNumberOfBands;
            delta = -1;
        }
        String sMaxBands = String.valueOf(m_renderData.nNumberOfBands);
        int lastBand;
        int nActualBandSizePixelSize;

      for (lastBand = 0; lastBand < m_renderData.nNumberOfBands; )
      {
        // A render failure is printed and then rethrown, so a partly drawn band is not sent.
        try
        {
          boolean bilevelImageFlagDWB = true;
          // Each band gets a new drawing context on the same bitmap, and every content of the page
          // is drawn into it; only the first content is flagged as first.
          DrawingContext dc = drawingContextFactory.CreateDrawingContext(bilevelImageFlagDWB,m_renderData.rtb_PrintBand);
          dc.useAntiAlias = false;
          m_renderData.DrawContext = dc;
          boolean isFirstPage = true;
          for (int i = 0; i < pd.m_DirectPageContextList.size(); ++i)
          {
              DirectPageContent pc = pd.m_DirectPageContextList.get(i);
              pc.Render(m_renderData,isFirstPage,pd.m_PageLocation.get(i));
            isFirstPage = false;
          }
        }
        catch (Exception ex){System.out.println(ex.getMessage()); throw new IllegalStateException("The band could not be rendered.", ex);}
        // The band numbered nNumberOfBands uses the remainder height. With bands of 3.0, a last
        // band of 1.0 and 300 dpi, that band yields 300 lines and the others 900. In reverse order
        // this short band is processed first.
        if (m_renderData .nCurrentBand == m_renderData.nNumberOfBands)
            nActualBandSizePixelSize = (int) (m_renderData.fLastBandSize * m_renderData.yUPI);
        else
          nActualBandSizePixelSize = (int)(m_renderData.fBandSize * m_renderData.yUPI);
        ++lastBand;
        
        Log.e("banding","band "+lastBand+" of "+sMaxBands+" pixels = "+nActualBandSizePixelSize);
        PrintProcessControlVars ppcv = new PrintProcessControlVars();
        SetPrintProcessControlVars(ppcv, nActualBandSizePixelSize);
        // The band pixels come either as bytes (four per pixel) or as ints. When both are null,
        // the mono conversion reads pixels through CopyPixels instead.
        Pair<byte[],int[]> dwbHack = m_renderData.rtb_PrintBand.GetBitmapPixelValues(null,null);
        byte[] dwbPixels = dwbHack.first;
        int[] dwbPixels32bit = dwbHack.second;
        // Exposes the current band's int pixels to the generator through the render data.
        m_renderData.PrintJobPixels = dwbPixels32bit;
        if (m_options.getColorType() == ColorType.Monochrome)
        {
              if(dwbPixels == null && dwbPixels32bit == null){
                  ProcessColorBandToMonoPanel(ppcv, nActualBandSizePixelSize);
              }else{
                  ProcessColorBandToMonoPanel(ppcv, nActualBandSizePixelSize, dwbPixels, dwbPixels32bit);
              }
        }
        else if (m_options.getColorType() == ColorType.FullColor)
        {
            // In full colour the generator converts and sends the band itself; a false return
            // aborts the page with an exception.
            if (!((FullColorPrintDataGenerator) m_renderData.plGenerator).ProcessAndSendFullColorPage(m_renderData, ppcv, nActualBandSizePixelSize, dwbPixels, dwbPixels32bit))
                throw new IllegalStateException("The full colour band could not be sent.");
        }

        m_renderData.nCurrentBand = m_renderData.nCurrentBand + delta;

      }

    }

    /**
     * Reads one raster line of the band at a time through CopyPixels, using the rectangle
     * SetPrintProcessControlVars placed. Pixels are walked from nSrcIndexStart by
     * nSrcIndexAdvance, and a panel bit is set for each pixel that differs from the region back
     * colour, or matches it when printing in reverse.
     */
    private void ProcessColorBandToMonoPanel(PrintProcessControlVars ppcv, int nActualBandSizePixelSize) {
        // As a byte, -128 is 0x80: the mask for the leftmost pixel of a panel byte.
        byte bitmapPixelColorData = -128;
        int srcIndex = 0;
        int srcRasterLineIndex = 0;

        ColorPanel cpn = m_renderData.m_cColorPanels[0];
        int[] pixels = new int [m_renderData.nRasterLinePixelCount];
        Color bc = m_renderData.Region.getBackColor();
        int background = bc.toArgb();
        for (int mLineIndex = 0; mLineIndex < nActualBandSizePixelSize; ++mLineIndex) {
            int index = 0;
            bitmapPixelColorData = -128;
            srcIndex = ppcv.nSrcIndexStart;
            // In landscape the stride is 4, so a stride of 1 pixel walks down a one-pixel-wide
            // column. In portrait the stride gives one full row of pixels.
            m_renderData.rtb_PrintBand.CopyPixels(ppcv.copyPixel_srcRect, pixels, srcRasterLineIndex, ppcv.copyPixel_stride / 4);
            for (int bandIndex = 0; bandIndex < m_renderData.nRasterLinePixelCount; ++bandIndex,  srcIndex += ppcv.nSrcIndexAdvance) {
                if(m_renderData.bReversePrint){
                    if(pixels[srcIndex] == background)
                    {
                        cpn.SetPixel(index, bitmapPixelColorData);
                    }
                }
                else
                {
                    if(pixels[srcIndex] != background)
                    {
                        cpn.SetPixel(index, bitmapPixelColorData);
                    }
                }
                // unsigned shift so the mask bit walks from 0x80 down to 0 before moving to the next byte
                bitmapPixelColorData = (byte)((bitmapPixelColorData & 0xFF) >>> 1);
                // After eight pixels the mask reaches 0, so the next byte starts. Pixel 9 lands in
                // byte 1 with mask 0x40.
                if (bitmapPixelColorData == 0) {
                    bitmapPixelColorData = -128;
                    ++index;
                }
            }
            // Commits the line to the panel; the rectangle then moves one column or row by the
            // increments for this start location.
            cpn.NextLine(m_renderData, m_renderData.nRasterLinePixelCount, 1);
            ppcv.copyPixel_srcRect.X += ppcv.copyPixel_xInc;
            ppcv.copyPixel_srcRect.Y += ppcv.copyPixel_yInc; //current line processing
        }
    }

    /**
     * Converts a band whose pixels are already in memory into raster lines of the mono panel. It
     * walks the bitmap from (xStartLoc, yStartLoc) pixel by pixel and line by line, using the
     * increments from SetPrintProcessControlVars. Any failure is printed and rethrown so a partial
     * band is not sent.
     */
    private void ProcessColorBandToMonoPanel(PrintProcessControlVars ppcv, int nActualBandSizePixelSize,byte[]dwbPixels,int[] dwbPixels32bit) {
        byte bitmapPixelColorData = -128;
        int index = 0;
        boolean isdwbColor = true;
        
        try{
            ColorPanel cpn = this.m_renderData.m_cColorPanels[0];
            Color bc = m_renderData.Region.getBackColor();
            // With no back colour, -1 is used, which as an ARGB int is 0xFFFFFFFF, opaque white.
            int background = -1;
            if(bc!= null){
                background = bc.toArgb();
            }
            int rwidth = this.m_renderData.rtb_PrintBand.GetBitmapWidth();
            int actualY = ppcv.yStartLoc;
            int actualX = ppcv.xStartLoc;
            if(dwbPixels == null){
                isdwbColor = false;
            }
            // For the byte array each pixel spans four bytes; for the int array the pixel index is
            // used directly.
            int bytesPerPixel = isdwbColor ?4:1;
            for(int y =0;y < nActualBandSizePixelSize;y++){
                int actualIndex = ((actualY)*rwidth)+actualX;
                int actualIndexBytes = actualIndex*bytesPerPixel;//This will be either 32 bit int or 32 bit RGBA
                int abgrColor;
                index = 0;
                bitmapPixelColorData = -128;
                for(int x = 0; x < m_renderData.nRasterLinePixelCount;x++){
                    if(isdwbColor && dwbPixels != null){
                    // Byte 3 becomes the top byte and byte 0 the lowest, matching ints read from
                    // the int array.
                    abgrColor = (dwbPixels[actualIndexBytes+3] & 0xFF) << 24 |
                    (dwbPixels [actualIndexBytes+2] & 0xFF) << 16 |
                    (dwbPixels [actualIndexBytes+1] & 0xFF) << 8 |
                    (dwbPixels [actualIndexBytes+0] & 0xFF);
                    }
                    else{
                        abgrColor = dwbPixels32bit[actualIndexBytes];
                    }
                    boolean bwrite = m_renderData.bReversePrint ? abgrColor == background : abgrColor != background; 
                    if(bwrite){
                        cpn.SetPixel(index, bitmapPixelColorData);
                    
                    }
                    bitmapPixelColorData = (byte)((bitmapPixelColorData & 0xFF) >>> 1);
                    
                    if (bitmapPixelColorData == 0) {
                        bitmapPixelColorData = -128;
                        ++index;
                    }
                    
                    // Steps to the next pixel of the raster line. In portrait location 0 this
                    // moves one column right; in landscape location 0 it moves one row up (minus
                    // rwidth).
                    actualIndex += ppcv.yNextPixelInc * rwidth + ppcv.xNextPixelInc;
                    actualIndexBytes = actualIndex*bytesPerPixel;
                    
                    
                }
                cpn.NextLine(m_renderData, m_renderData.nRasterLinePixelCount, 1);
                // Moves the start to the next raster line: the next row in portrait, or the next
                // column in landscape.
                actualX += ppcv.xNextLineInc;
                actualY += ppcv.yNextLineInc;
            }
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            throw new IllegalStateException("The band could not be converted to the panel.", ex);
        }
    }
    
    private void ProcessColorBandToMultiPanels(PrintProcessControlVars ppcv, int nActualBandSizePixelSize) {
    }
    private void ProcessColorBandToMultiPanels(PrintProcessControlVars ppcv, int nActualBandSizePixelSize,byte[]dwbPixels,int[] dwbPixels32bit) {
    }
    /**
     * Prepares the raster and band bitmap as PrintThePage does, then draws every content once into
     * the band in the draw mode set by the caller. Nothing is read back from the bitmap here.
     */
    private void CutThePage(DirectPrintPageData pd, DroidDrawingContextFactory drawingContextFactory) {
    	m_renderData.nRasterLinePixelCount = (int) (m_renderData.fPageWidth * m_renderData.xUPI);
    	m_renderData.nRasterLineByteCount = m_renderData.nRasterLinePixelCount * 4;
    	m_renderData.nRasterLineCount = (int) (m_renderData.fPageHeight * m_renderData.yUPI);
        SetupBanding(drawingContextFactory);
    	
    	DrawingContext dc = drawingContextFactory.CreateDrawingContext(m_renderData.rtb_PrintBand);
    	dc.setUseAntiAlias(false);
    	m_renderData.DrawContext = dc;
        
    	boolean isFirstPage = true;
        for (int i = 0; i < pd.m_DirectPageContextList.size(); ++i)
        {
            DirectPageContent pc = pd.m_DirectPageContextList.get(i);
            pc.Render(m_renderData,isFirstPage,pd.m_PageLocation.get(i));
            isFirstPage = false;
        }
    }

    /**
     * Answers true only when the printer allows empty pages and no panel has been written in,
     * checking the three process panels (when present) and every colour panel.
     */
    private boolean ShouldEmptyColorPanelBeSent() {
        boolean bEmptyColorPanelCanSend = m_renderData.bPrintEmptyPages;

        if (bEmptyColorPanelCanSend){
            if(m_renderData.m_cProcessColorPanels != null ){
                if (m_renderData.m_cProcessColorPanels[0].WasPanelWrittenIn() ||
                        m_renderData.m_cProcessColorPanels[1].WasPanelWrittenIn() ||
                        m_renderData.m_cProcessColorPanels[2].WasPanelWrittenIn()) {
                        bEmptyColorPanelCanSend = false;
                }
            }
            for (int i = 0; i < this.m_renderData.m_cColorPanels.length && bEmptyColorPanelCanSend; ++i)
            {
                if (this.m_renderData.m_cColorPanels[i].WasPanelWrittenIn())
                {
                    bEmptyColorPanelCanSend = false;
                }
            }
        }
        return bEmptyColorPanelCanSend;
    }

    /**
     * Spools the page. The three process panels go first, each only if the one before succeeded,
     * and the non-overprint colour panels follow before the overprint ones, in the order given by
     * GetColorPanelOrder. isFPH, the second value from each SpoolPanel call, is passed on to the
     * next call.
     */
    private boolean SendThePrintPage(final boolean bClearPanels){
            boolean selected = false;
            int direction = 1;
            boolean bOverridePrintOverStrategyFlag = true;
            boolean bResetPageLineCountToZero = false;
            boolean result = true;
        
            boolean isFPH = false;
    
            boolean emptyPanelSend = ShouldEmptyColorPanelBeSent();
            
         
            if(this.m_renderData.m_cProcessColorPanels != null ){
                // With process panels present, success requires all three spools to return true.
                result = false; 
                Pair<Boolean,Boolean> pairvalues = this.m_renderData.m_cProcessColorPanels[0].SpoolPanel(this.m_renderData,false, direction, 
                                                        true, true, bResetPageLineCountToZero,
                                                        emptyPanelSend, isFPH);
                isFPH = pairvalues.second;
                if (pairvalues.first)
                {
                    pairvalues = this.m_renderData.m_cProcessColorPanels[1].SpoolPanel(this.m_renderData,false, direction, 
                                                        true, true, bResetPageLineCountToZero,
                                                        emptyPanelSend, isFPH);
                    isFPH = pairvalues.second;
                    if (pairvalues.first == true)
                    {
                        pairvalues =this.m_renderData.m_cProcessColorPanels[2].SpoolPanel(this.m_renderData,false, direction, 
                                                        true, true, bResetPageLineCountToZero,
                                                    emptyPanelSend, isFPH);
                        isFPH = pairvalues.second;
                        if (pairvalues.first)
                        {
                            result = true;
                        }
                    }
                }
            }
            if(result && this.m_renderData.m_cColorPanels != null){
                // A monochrome job spools its single panel flagged as the only colour panel.
                boolean singleColorPanel = m_options.getColorType() == ColorType.Monochrome;
				Pair<Boolean, int[]> colorPanelOrder = GetColorPanelOrder(null);
				boolean bresult = colorPanelOrder.first;
				int[] colorLoopOrder = colorPanelOrder.second;
				if ( bresult)
				{
					// spool the regular panels first, then the overprint panels
					int length = colorLoopOrder.length;
					for (int i = 0; i < length; ++i)
					{
						int colorId = colorLoopOrder[i];
						ColorPanel colorPanelToSend = m_renderData.m_cColorPanels[colorId];
						if (!colorPanelToSend.IsOverPrint()){
							Pair<Boolean,Boolean> SpoolPanelPair = m_renderData.m_cColorPanels[colorId].SpoolPanel(m_renderData,singleColorPanel, direction, 
								selected, bOverridePrintOverStrategyFlag, bResetPageLineCountToZero,
								emptyPanelSend, isFPH);
							isFPH = SpoolPanelPair.second;
							// A failed regular panel stops the regular loop with result false.
							if (!SpoolPanelPair.first)
							{
								result = false;
								break;
							}
						}
					}
					for (int i = 0; i < length; ++i)
					{
						
						int colorId = colorLoopOrder[i];
						ColorPanel colorPanelToSend = m_renderData.m_cColorPanels[colorId];
						if (colorPanelToSend.IsOverPrint())
						{
                            Pair<Boolean,Boolean> SpoolPanelPair = this.m_renderData.m_cColorPanels[colorId].SpoolPanel(m_renderData,singleColorPanel, direction, 
								selected, bOverridePrintOverStrategyFlag, false,
								emptyPanelSend, isFPH);
							isFPH = SpoolPanelPair.second;
							if (!SpoolPanelPair.first)
							{
								// A failed overprint panel returns false at once.
								return false;
							}
						}
					}
				}
				else
				{
					result = false;
				}
            }
        return result;
    }

    @Override
    public UUID getProcessorTypeId() {
        return m_typeId;
    }

    @Override
    public Boolean getIsPrinting() {
        return isPrinting;
    }

    @Override
    public void Print(final PrintOptions options, com.garderio.printengine.printerservices.PrinterInformation pi, Region region,
                      DroidDrawingContextFactory drawingContextFactory, OutputStream outputStream) {

        // A null region or a job already running is rejected before any state changes.
        if (region == null || getIsPrinting() ) throw new IllegalArgumentException();
        isPrinting = true;
        try {

        // Updates the region from the label part for this driver before its entities are sorted
        // and counted.
        options.getLabelPartInfo().updateRegionFromPartInfo(region, pi.getDriverName());

        region.sortByZOrder();

        // For AllLabels, the total label count is set here. With zone containers it is one more
        // than the number of the last label content holding a rich text entity with non-blank
        // text, so a last such label numbered 4 gives 5, and 1 when none is found. Without zone
        // containers it comes from the content at the last printable label number.
        if (options.getLabelsToPrint() == LabelsToPrint.AllLabels) {
            LabelContent lc = null;
            List<EntityBase> zcEntities = region.getLabelEntities().stream().filter(entity -> entity instanceof ZoneContainerEntity).collect(Collectors.toList());
            if(zcEntities.size() > 0){
                List<LabelContent> labelContents = region.getLabelContents() ;
                for (int lci = labelContents.size() - 1; lci >= 0 && lc == null; lci--) {
                    List<RichTextEntity> rtEntities = labelContents.get(lci).getLabelEntities().getNonContainerEntities().stream().filter(entity -> entity instanceof RichTextEntity).map(entity -> (RichTextEntity) entity).collect(Collectors.toList());
                    for (RichTextEntity rt : rtEntities) {
                        if (rt != null && !rt.getValue().getText().trim().equals("")) {
                            lc = labelContents.get(lci);
                            break;
                        }
                    }
                }
            }else{
                lc = region.getLabelContents().get(region.getLabelContents().getLastPrintableLabelNumber());
            }
            if (lc == null){
                options.setTotalLabelCount(1);
            }else {
                options.setTotalLabelCount( lc.getLabelNumber() + 1);
            }
        }
        m_internalOptions = new DirectInternalPrintData();
        m_bitmap = null;
        m_region = region;
        m_options  = options;
        // The internal data rides on the options as its tag for the whole job and is cleared in
        // finally.
        options.setTag(m_internalOptions);

        LabelContent first = m_region.getLabelContents().find(0);

        if (first != null) {
            if (first.getOverrideLabelLength() != null) {
                // An override length on the first label replaces the region height after division
                // by 10000 on the truncated integer value: 15000 gives 1.5.
                m_region.setHeight(first.getOverrideLabelLength().intValue() / 10000.0);
            }
        }
        // Margins are zeroed before they are copied, so the internal data always sees zero margins
        // and the reduced size.
        AdjustForPrinter();
        
        m_internalOptions.setLeftMargin(m_region.getPageProperties().getLeftMargin());
        m_internalOptions.setTopMargin(m_region.getPageProperties().getTopMargin());
        m_internalOptions.setPageWidth(m_region.getWidth());
        m_internalOptions.setPageHeight(m_region.getHeight());
        m_paginator = new DirectPaginator(region, options,m_region.getWidth(),m_region.getHeight(),null);
        this.PrintTheJob(drawingContextFactory,outputStream);
        } finally {
        //Clean up
        m_internalOptions = null;
        options.setTag(null);
        m_paginator = null;
        isPrinting= false;
        }

    }
    /**
     * Prints from a bitmap. Unlike the other overload, it neither checks nor sets isPrinting,
     * creates no internal data, and does not adjust margins or sort the region. Its cleanup runs
     * only when PrintTheJob returns normally.
     */
    public void Print(BitmapImage bitmap,final PrintOptions options, com.garderio.printengine.printerservices.PrinterInformation pi, Region region,
                      DroidDrawingContextFactory drawingContextFactory, ByteArrayOutputStream outputStream) {
        m_bitmap = bitmap;
        m_options = options;
        m_region = region;
        m_printerInfo = pi;
        m_paginator = new DirectPaginator(region, options, m_region.getWidth(),m_region.getHeight(),bitmap);
        this.PrintTheJob(drawingContextFactory,outputStream);
        //Clean up
        m_internalOptions = null;
        m_options.setTag(null);
        m_paginator = null;
        isPrinting= false;
    }

    /**
     * Applies the same margin change whatever the selected printer.
     */
    public void AdjustForPrinter(){
        AdjustForBradyBMP51Printer();
    }

    /**
     * Fills the walk variables for the current band from orientation and start location. Landscape
     * reads one bitmap column per raster line, and portrait reads one row. totalPixelCount is the
     * band's line count: a 900-line band at location 2 starts at row 899 in portrait and at column
     * 899 in landscape.
     */
    public void SetPrintProcessControlVars(PrintProcessControlVars ppcVars, int totalPixelCount){
        //Sets the variables used to walk the band pixels for the current
        //start position and orientation.
        if(m_renderData.bLandscape){
            ppcVars.copyPixel_srcRect.Y = 0;
            ppcVars.copyPixel_srcRect.Width = 1;
            ppcVars.copyPixel_srcRect.Height = m_renderData.nRasterLinePixelCount;
            ppcVars.copyPixel_yInc = 0;
            ppcVars.copyPixel_stride = 4;
            ppcVars.xNextPixelInc = 0;
            ppcVars.yNextLineInc = 0;
            // Landscape location 0 starts at the bottom of column 0, walks up each column, and
            // moves right column by column.
            if(m_renderData.nPageProcessingStartLoc == 0){
                ppcVars.copyPixel_srcRect.X = 0;
                ppcVars.copyPixel_xInc = 1;
                ppcVars.nSrcIndexStart = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.nSrcIndexAdvance = -1;

                ppcVars.xStartLoc = 0;
                ppcVars.yStartLoc =m_renderData.nRasterLinePixelCount - 1;
                ppcVars.yNextPixelInc = -1;
                ppcVars.xNextLineInc = 1;
            }
            else if(m_renderData.nPageProcessingStartLoc == 1){
                ppcVars.copyPixel_srcRect.X = 0;
                ppcVars.copyPixel_xInc = 1;
                ppcVars.nSrcIndexStart = 0;
                ppcVars.nSrcIndexAdvance = 1;
                
                ppcVars.xStartLoc = 0;
                ppcVars.yStartLoc = 0;
                ppcVars.yNextPixelInc = 1;
                ppcVars.xNextLineInc = 1;


            }
            else if(m_renderData.nPageProcessingStartLoc == 2){
                ppcVars.copyPixel_srcRect.X = totalPixelCount-1;
                ppcVars.copyPixel_xInc = -1;
                ppcVars.nSrcIndexStart = 0;
                ppcVars.nSrcIndexAdvance = 1;
                
                ppcVars.xStartLoc = totalPixelCount-1;
                ppcVars.yStartLoc = 0;
                ppcVars.yNextPixelInc = 1;
                ppcVars.xNextLineInc = -1;
                }
            else  {
                // Every other landscape value starts at the bottom of the last column, walks up,
                // and moves left.
                ppcVars.copyPixel_srcRect.X = totalPixelCount-1;
                ppcVars.copyPixel_xInc = -1;
                ppcVars.nSrcIndexStart = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.nSrcIndexAdvance = -1;

                ppcVars.xStartLoc = totalPixelCount-1;
                ppcVars.yStartLoc = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.yNextPixelInc = -1;
                ppcVars.xNextLineInc = -1;
            }
        }
        else{
            ppcVars.copyPixel_srcRect.X = 0;
            ppcVars.copyPixel_srcRect.Width = m_renderData.nRasterLinePixelCount;
            ppcVars.copyPixel_srcRect.Height = 1;
            ppcVars.copyPixel_xInc = 0;
            ppcVars.copyPixel_stride = m_renderData.nRasterLineByteCount;
            ppcVars.yNextPixelInc = 0;
            ppcVars.xNextLineInc = 0;
            // Portrait location 0 starts at the top-left, reads each row left to right, and moves
            // down.
            if(m_renderData.nPageProcessingStartLoc == 0){
                ppcVars.copyPixel_srcRect.Y = 0;
                ppcVars.copyPixel_yInc = 1;
                ppcVars.nSrcIndexStart = 0;
                ppcVars.nSrcIndexAdvance = 1;
                
                ppcVars.xStartLoc = 0;
                ppcVars.yStartLoc = 0;
                ppcVars.xNextPixelInc = 1;
                ppcVars.yNextLineInc = 1;

            }
            else if(m_renderData.nPageProcessingStartLoc == 1){
                ppcVars.copyPixel_srcRect.Y = 0;
                ppcVars.copyPixel_yInc = 1;
                ppcVars.nSrcIndexStart = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.nSrcIndexAdvance = -1;

                ppcVars.xStartLoc = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.yStartLoc = 0;
                ppcVars.xNextPixelInc = -1;
                ppcVars.yNextLineInc = 1;


            }
            else if(m_renderData.nPageProcessingStartLoc == 2){
                ppcVars.copyPixel_srcRect.Y = totalPixelCount-1;
                ppcVars.copyPixel_yInc = -1;
                ppcVars.nSrcIndexStart = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.nSrcIndexAdvance = -1;

                
                ppcVars.xStartLoc = m_renderData.nRasterLinePixelCount - 1;
                ppcVars.yStartLoc = totalPixelCount - 1;
                ppcVars.xNextPixelInc = -1;
                ppcVars.yNextLineInc = -1;


            }
            else {
                // Every other portrait value starts at the bottom-left, reads left to right, and
                // moves up.
                ppcVars.copyPixel_srcRect.Y = totalPixelCount-1;
                ppcVars.copyPixel_yInc = -1;
                ppcVars.nSrcIndexStart = 0;
                ppcVars.nSrcIndexAdvance = 1;

                ppcVars.xStartLoc = 0;
                ppcVars.yStartLoc = totalPixelCount - 1;
                ppcVars.xNextPixelInc = 1;
                ppcVars.yNextLineInc = -1;
            }
            
        }
    }

    /**
     * Ignores its argument and always returns true with the order 0 to length-1, so one panel
     * gives [0].
     */
    public Pair<Boolean, int[]> GetColorPanelOrder(int[] colorLoopOrder) {
        int length = this.m_renderData.m_cColorPanels.length;
        colorLoopOrder = new int[length];
        
        
        for (byte i = 0; i < length; i++)
        {
            colorLoopOrder[i] = i;
        }

        this.m_options.getColorType();

        return new Pair(true, colorLoopOrder);
    }
    
}
