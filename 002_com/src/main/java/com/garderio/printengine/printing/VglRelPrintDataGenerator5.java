/*
 * Abstract generator that turns rendered raster pages into a VGL STX command stream on the job's
 * output stream. Job start writes the trimmed label part name and several option commands, and
 * each page start sends the cut mode, page size and a zeroed cursor origin. Each line call then
 * emits a dot row (positioned with the X cursor), an RLE row, a Y-cursor jump for blank lines, or
 * chunked repeats. The three private counters are shared by these calls, so the expected order is
 * PrintJobStart, then for each page PrintPageStart, its line calls and PrintPageEnd, then
 * PrintJobEnd. Subclasses write their own output through the three hooks.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.io.OutputStream;

public abstract class VglRelPrintDataGenerator5 implements PrinterLanguageGenerator 
{
	/**
	 * Zero-based page index, sent with STX-I at page start; reset in PrintJobStart and incremented
	 * in PrintPageEnd.
	 */
	private int _pageCount;
	/**
	 * Raster line position on the current page, reset per page; SendEmptyLines sends it as the
	 * absolute Y cursor, so every line method must advance it.
	 */
	private int _rasterLineCount;
	/**
	 * Byte column where the last dot row started; 0 is the left edge. It is compared before
	 * sending so the X cursor is only resent when the column changes.
	 */
	private int _rasterLineByteOffset;
	
    /**
     * A null value is treated as false in PrintPageStart.
     */
    public Boolean DontPrintTrailer;    
    
    public Boolean getDontPrintTrailer()
    {
    	return DontPrintTrailer;
    }
    public void setDontPrintTrailer(Boolean dontPrintTrailer)
    {
    	DontPrintTrailer = dontPrintTrailer;
    }
    
    private enum VglVariant
    {
        Default(1),
        Apollo(2);
    	
    	int value;
    	
    	VglVariant(int value)
    	{
    		this.value = value;
    	}
    }
    
    protected abstract void OnPrintJobStart(DirectRenderData renderData);
    
    protected abstract void OnWritePrintJobName(DirectRenderData renderData);
    
    protected abstract void OnPrintJobEnd(DirectRenderData renderData);
    
	@Override
	public void SetPageProcessingStartLocation(DirectRenderData renderData)
	{
		// mirrored pages are processed from the other edge
		if (renderData.bMirrorPrint)
		{
		 renderData.nPageProcessingStartLoc = 1;			 
		}
		else
		{
			 renderData.nPageProcessingStartLoc = 0;
		}
	}
	
	@Override
	public boolean SupportsLineRepeat() {
		return false;
	}

	@Override
	public boolean UseStartGraphicsLine() {
		return false;
	}
	
	
	@Override
	public void PrintJobStart(DirectRenderData renderData)
	{
		OnPrintJobStart(renderData);
		
		_pageCount = 0;
		String Y_NUMBER_SEPARATOR = " : Y";
    	String CATALOG_ID_NUMBER_SEPARATOR = " | ";
    	String FAVORITE_PART_SEPARATOR = "*";
    	String fullLabelPartName = renderData.getOptions().getLabelPartInfo().getName();
    	// mark the end of the part name with "*" and keep only what comes before it
    	fullLabelPartName = fullLabelPartName.contains(Y_NUMBER_SEPARATOR) ? fullLabelPartName.replace(Y_NUMBER_SEPARATOR , FAVORITE_PART_SEPARATOR) : fullLabelPartName.replace(CATALOG_ID_NUMBER_SEPARATOR , FAVORITE_PART_SEPARATOR);
    	// Whichever separator is present becomes "*", and only the text before the first "*" is
    	// kept: "ABC : Y12" gives "ABC*12", then "ABC", and "ABC | 55" also gives "ABC". A name
    	// with neither separator is kept whole unless it already contains "*".
    	String [] labelPartNameSplit = fullLabelPartName.split("\\*");
    	String labelPartName = labelPartNameSplit[0];
		
	  	OnWritePrintJobName(renderData);   
	  	
	  	VglStxCommands.SendLabelPartName(renderData.PrintJobOutputStream, labelPartName);
	  	VglStxCommands.SendSTXp(renderData.PrintJobOutputStream, 0);
	  	VglStxCommands.SendSTXo(renderData.PrintJobOutputStream, 0);
	  	VglStxCommands.SendSTXO(renderData.PrintJobOutputStream, 0);
	  	VglStxCommands.SendSTXb(renderData.PrintJobOutputStream, 0);
	}
	
	private VglVariant getVglVariant()
    {
        // the default variant is always used
        return VglVariant.Default;
    }
	
	@Override
	public void PrintPageStart(DirectRenderData renderData)
	{
		EndOfJobCutOption endOfJobCutOption = renderData.getOptions().getEndOfJobCutOption(); 

		// an end-of-job cut only applies to the last page
		if( (endOfJobCutOption == EndOfJobCutOption.EndOfJob) && (renderData.printJobPageCount != renderData.currentPagePrinting) )
		{
			endOfJobCutOption = EndOfJobCutOption.Never;
		}

		VglStxCommands.SendStxM(  renderData.PrintJobOutputStream, endOfJobCutOption );

		// Truncated by the int cast: a width of 2.5 with an xUPI of 203 gives 507.5, sent as 507.
		int nRasterLinePixelCount	= (int)(renderData.fPageWidth * renderData.xUPI);
		int nRasterLineCount 		= (int)(renderData.fPageHeight * renderData.yUPI);
		   
		VglStxCommands.SendLabelPageSize(  renderData.PrintJobOutputStream, nRasterLinePixelCount, nRasterLineCount );
		// exclude trailing white space when requested
		if (DontPrintTrailer != null && DontPrintTrailer)
		{
			VglStxCommands.SendStxW(renderData.PrintJobOutputStream, false);
		}
	
		VglStxCommands.SendSTXA(renderData.PrintJobOutputStream);
	   
		VglStxCommands.SendSTXQ(renderData.PrintJobOutputStream);
		
		VglStxCommands.SendSTXa(renderData.PrintJobOutputStream);
		
		// STX-I with the zero-based page number
		VglStxCommands.SendSTXI(renderData.PrintJobOutputStream, _pageCount);

		//Send the x and y curs to initialize the position of the origin.
		VglStxCommands.SendXCURS(renderData.PrintJobOutputStream, 0);
		VglStxCommands.SendYCURS(renderData.PrintJobOutputStream, 0);
	   
		// Matches the zero X/Y cursors just sent, so later offsets and Y positions start from the
		// page origin.
		_rasterLineCount = 0;
		_rasterLineByteOffset = 0;
	}
	
	@Override
	public void PrintPageEnd(DirectRenderData renderData)
	{
		// page type 3 gets no page-ending commands
		if (renderData.nPrintPageType != 3)
		{
			VglStxCommands.SendSTXITerminator(renderData.PrintJobOutputStream);  
			VglStxCommands.SendSTXa(renderData.PrintJobOutputStream); 
			VglStxCommands.SendSTXG(renderData.PrintJobOutputStream); 
			VglStxCommands.SendSTXA(renderData.PrintJobOutputStream); 
		}

		// Also counted for page type 3, so STX-I numbering includes pages that got no ending
		// commands.
		_pageCount++;
		
	}
	
	@Override
	public void PrintJobEnd(DirectRenderData renderData)
	{
		// close the print job name if the document has one
		VglStxCommands.SendPrintJobNameEnd(  renderData.PrintJobOutputStream, renderData.getOptions().getDocumentName());
		// Runs after the job name end, so subclass output follows it in the stream.
		OnPrintJobEnd(renderData);
	}

	@Override
	public void SendEmptyLines(OutputStream destStream, int nEmptyLineCount)
	{
		// Blank lines are skipped by jumping to the absolute line position: after 10 lines, 5
		// empty lines send YCURS 15.
		_rasterLineCount += nEmptyLineCount;
		VglStxCommands.SendYCURS( destStream, _rasterLineCount);
	}
	
	@Override
	public void StartRunLengthLine(OutputStream destStream, int num)
	{
		// RLE rows start at column 0, so an offset left by a dot row is cleared and the X cursor
		// is sent back to 0 only when needed.
		if (_rasterLineByteOffset != 0)
		{
			_rasterLineByteOffset = 0;
			VglStxCommands.SendXCURS( destStream, _rasterLineByteOffset);
		}
		
		VglStxCommands.SendRleRow( destStream, num);
		_rasterLineCount++;
	}

	@Override
	public void StartGraphicsLine(OutputStream destStream, short nByteCount)
	{
		try
		{
			// The exception is caught right here, so a call only prints a stack trace and sends
			// nothing; UseStartGraphicsLine returns false.
			throw new InvalidOperationException("should not call");
		}
		catch (InvalidOperationException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void SendGraphicsLine(OutputStream destStream, byte[] pData, short nByteCount)
	{
   		int nNewRasterLineByteOffset = 0;
   		
		// skip leading empty bytes
		while (pData[nNewRasterLineByteOffset] == 0)
		{
			nNewRasterLineByteOffset++;
		}
		
   		// A shift of fewer than 3 bytes is not worth a cursor command, so the row is sent whole.
   		// With 2 leading zero bytes the offset is 0; with 5 it stays 5.
   		if (nNewRasterLineByteOffset < 3)
   		{
   			nNewRasterLineByteOffset = 0;
   		}
   		
		if (_rasterLineByteOffset != nNewRasterLineByteOffset)
		{
			_rasterLineByteOffset = nNewRasterLineByteOffset;
			// The X cursor is in dots, 8 per byte, so an offset of 5 bytes sends 40.
			VglStxCommands.SendXCURS(destStream, _rasterLineByteOffset * 8);
		}
		
		// Only the bytes from the offset onward are sent: a 20-byte row with offset 5 sends 15
		// bytes.
		VglStxCommands.SendDotRow(destStream, pData, _rasterLineByteOffset, nByteCount - _rasterLineByteOffset);
		_rasterLineCount++;
	}
	
	@Override
	public void SendLineRepeat(OutputStream destStream, int num)
	{
		// The counter is advanced before the loop because num is used up by it. Repeats go out in
		// chunks of at most 255, so 600 is sent as 255, 255 and 90.
		_rasterLineCount += num;
		
		while (num > 0)
		{
			int nCount= num;
			
			if (nCount > 255)
			{
				nCount = 255;
			}
			
			VglStxCommands.SendLineRepeat( destStream, nCount);
			
			num -= nCount;
		}
	}

	@Override
	public void SendMonoBitmap(DirectRenderData renderData, Integer color, OutputStream bitmapImageData)
	{
	}
	
	@Override
	public PrinterLanguageImageType PrinterLanguageImageTypeSupported()
	{
		return PrinterLanguageImageType.RLE;
	}
	
	@Override
	public void SetRibbonColor(OutputStream destStream, boolean bOverPrint, int nPromptType, boolean bPrintInOrderSent, int nPanelColor)
    {
        // no ribbon color is sent
    }	
	
	@Override
	public void CutPageStart(DirectRenderData renderData)
   {
	}   
	
	@Override
	public void CutPageEnd(DirectRenderData renderData)
    {
	
    }
	
	@Override
	public void CutPath(DirectRenderData renderData, Point[] points, int nNumPoints, boolean bClosePath)
    {
    }
}
