/*
 * Writes an STX-command job stream with run-length and dot-row raster data, leaving all byte
 * encoding to VglStxCommands. PrintJobStart sends the label part name and job-wide settings. Each
 * PrintPageStart sends page size and cut option and puts the cursor at the origin. Raster calls
 * then advance a shared row counter and X byte offset, and PrintPageEnd closes the page and bumps
 * the page index. Subclasses plug into three hooks: OnPrintJobStart runs first,
 * OnWritePrintJobName runs before anything is sent to the printer, and OnPrintJobEnd runs after
 * the job-name trailer, so it sees the whole job. SendOnePageAtATime decides whether the page
 * count and cut option go once per job or once per page.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.io.OutputStream;
import java.util.List;

abstract class VglRlePrintDataGenerator5
    implements PrinterLanguageGenerator {

  /**
   * When true, the cut option is sent for each page in PrintPageStart. When false, the page count
   * and cut option are sent once in PrintJobStart.
   */
  public Boolean SendOnePageAtATime = true;
  public Boolean LandscapeIsRotated = false;
  /**
   * Left null by default; PrintPageStart treats null the same as false.
   */
  public Boolean DontPrintTrailer;

  /**
   * Counts the rows accounted for on the current page and serves as the absolute Y cursor in
   * SendEmptyLines. It is reset in PrintPageStart.
   */
  private int _rasterLineCount;
  /**
   * Holds the X position, in bytes, that the printer cursor was last moved to, so an XCURS is sent
   * only when a row needs a different offset.
   */
  private int _rasterLineByteOffset;
  /**
   * Zero-based page index sent with STXI. It is reset in PrintJobStart and incremented in
   * PrintPageEnd.
   */
  private int _pageCount;

  public VglRlePrintDataGenerator5() {
  }

  private VglVariant getVglVariant() {
    return VglVariant.Default;
  }

  public Boolean getSendOnePageAtATime() {
    return SendOnePageAtATime;
  }

  public void setSendOnePageAtATime(Boolean sendOnePageAtATime) {
    SendOnePageAtATime = sendOnePageAtATime;
  }

  public Boolean getLandscapeIsRotated() {
    return LandscapeIsRotated;
  }

  public void setLandscapeIsRotated(Boolean landscapeIsRotated) {
    LandscapeIsRotated = landscapeIsRotated;
  }

  public Boolean getDontPrintTrailer() {
    return DontPrintTrailer;
  }

  public void setDontPrintTrailer(Boolean dontPrintTrailer) {
    DontPrintTrailer = dontPrintTrailer;
  }

  public enum VglVariant {
    Default(1),
    Apollo(2);

    VglVariant(int value) {
      this.value = value;
    }

    int value;
  }

  public abstract void OnPrintJobStart(DirectRenderData renderData);

  public abstract void OnWritePrintJobName(DirectRenderData renderData);

  public abstract void OnPrintJobEnd(DirectRenderData renderData);

  @Override
  public void SetPageProcessingStartLocation(DirectRenderData renderData) {
    if (renderData.bLandscape) {
      if (renderData.bMirrorPrint) {
        renderData.nPageProcessingStartLoc = 1;
      } else {
        renderData.nPageProcessingStartLoc = 0;
      }

      if (LandscapeIsRotated) {
        renderData.nPageProcessingStartLoc += 2;
      }
    } else {
      if (renderData.bMirrorPrint) {
        renderData.nPageProcessingStartLoc = 1;
      } else {
        renderData.nPageProcessingStartLoc = 0;
      }
    }
  }

  @Override
  public void PrintJobStart(DirectRenderData renderData, boolean renderToPrinter) {
    OnPrintJobStart(renderData);

    // Reset after OnPrintJobStart so each job numbers its pages from 0.
    _pageCount = 0;

    String labelPartName = renderData.getOptions().getLabelPartInfo().getName();

    boolean hasPartName = labelPartName != null && !labelPartName.equals("");

    // A null or empty part name is replaced by a fixed default, which skips the trimming below.
    if (!hasPartName) {
      labelPartName = "M5C-1500-595-WT-BK";
    }

    // The name is cut at the first marker. "ABC : Y x" becomes "ABC* x" and then "ABC". Without "
    // : Y", "ABC | DEF" becomes "ABC". A name with neither marker keeps everything before any
    // literal '*'.
    if (hasPartName) {
      if (labelPartName.contains(" : Y")) {
        labelPartName = labelPartName.replace(" : Y", "*");
      } else {
        labelPartName = labelPartName.replace(" | ", "*");
      }

      labelPartName = labelPartName.split("\\*")[0];
    }

    // The subclass hook runs before the renderToPrinter check, so its stream work happens even
    // when nothing else is sent.
    OnWritePrintJobName(renderData);

    if (!renderToPrinter) {
      return;
    }

    VglStxCommands.SendLabelPartName(renderData.PrintJobOutputStream, labelPartName);

    if (!SendOnePageAtATime) {
      VglStxCommands.SendStxD(renderData.PrintJobOutputStream, renderData.printJobPageCount);
    }


    // Copies and collation are sent only when the selected printer reports support for them.
    if(renderData.getOptions().getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating()) {
      VglStxCommands.SendStxC(renderData.PrintJobOutputStream, renderData.getOptions().getLabelCopies());
      VglStxCommands.SendStxc(renderData.PrintJobOutputStream, renderData.getOptions().getCollate());
    }

    VglStxCommands.SendSTXp(renderData.PrintJobOutputStream, 0);

    VglStxCommands.SendSTXo(renderData.PrintJobOutputStream, 0);

    VglStxCommands.SendSTXO(renderData.PrintJobOutputStream, 0);
    VglStxCommands.SendSTXb(renderData.PrintJobOutputStream, 0);

    if (!SendOnePageAtATime) {
      VglStxCommands.SendStxM(renderData.PrintJobOutputStream, renderData.getOptions().getEndOfJobCutOption());
    }
  }

  @Override
  public void PrintPageStart(DirectRenderData renderData) {
    if (SendOnePageAtATime) {
      EndOfJobCutOption cutOption = renderData.getOptions().getEndOfJobCutOption();

      // Only send the end-of-job cut option to the printer if it is the last page to print
      if (cutOption == EndOfJobCutOption.EndOfJob)
      {
        // Example: with printJobPageCount 3, Never is sent while currentPagePrinting is 1 or 2,
        // and EndOfJob is kept only at 3. Other cut options pass through unchanged.
        if (renderData.printJobPageCount != renderData.currentPagePrinting) {
          cutOption = EndOfJobCutOption.Never;
        }
      }

      VglStxCommands.SendStxM(renderData.PrintJobOutputStream, cutOption);
    }

    // The size in device units is the page dimension times the matching UPI factor, truncated by
    // the int cast; 2.5 × 300 gives 750.
    int labelHeight = (int) (renderData.fPageHeight * renderData.yUPI);
    int labelWidth = (int) (renderData.fPageWidth * renderData.xUPI);

    VglStxCommands.SendLabelPageSize(renderData.PrintJobOutputStream, labelWidth, labelHeight);

    if (DontPrintTrailer != null && DontPrintTrailer) {
      VglStxCommands.SendStxW(renderData.PrintJobOutputStream, false);
    }

    VglStxCommands.SendSTXA(renderData.PrintJobOutputStream);
    VglStxCommands.SendSTXQ(renderData.PrintJobOutputStream);
    VglStxCommands.SendSTXa(renderData.PrintJobOutputStream);

    // The page index sent here is 0 for the first page of the job.
    VglStxCommands.SendSTXI(renderData.PrintJobOutputStream, _pageCount);

    // The cursors start at the origin and the raster counters reset to match, because later Y and
    // X moves are computed from these values.
    VglStxCommands.SendXCURS(renderData.PrintJobOutputStream, 0);
    VglStxCommands.SendYCURS(renderData.PrintJobOutputStream, 0);

    _rasterLineCount = 0;
    _rasterLineByteOffset = 0;
  }

  @Override
  public void PrintPageEnd(DirectRenderData renderData) {
    // Type 3 pages skip the terminator and print sequence but still advance _pageCount.
    if (renderData.nPrintPageType != 3) {
      VglStxCommands.SendSTXITerminator(renderData.PrintJobOutputStream);

      VglStxCommands.SendSTXa(renderData.PrintJobOutputStream);
      VglStxCommands.SendSTXG(renderData.PrintJobOutputStream);
      VglStxCommands.SendSTXA(renderData.PrintJobOutputStream);
    }

    _pageCount++;
  }

  @Override
  public void PrintJobEnd(DirectRenderData renderData) {
    // The job-name trailer is written before the hook, so OnPrintJobEnd sees the complete stream.
    VglStxCommands.SendPrintJobNameEnd(renderData.PrintJobOutputStream, renderData.getOptions().getDocumentName());
    OnPrintJobEnd(renderData);
  }

  @Override
  public void CutPageStart(DirectRenderData renderData) {

  }

  @Override
  public void CutPageEnd(DirectRenderData renderData) {

  }

  @Override
  public void SendEmptyLines(OutputStream outputStream, int emptyRows) {
    // Blank rows are skipped by moving the Y cursor to the new absolute row. After 10 rows, 5
    // empty rows send YCURS 15.
    _rasterLineCount += emptyRows;
    VglStxCommands.SendYCURS(outputStream, _rasterLineCount);
  }

  @Override
  public void SetRibbonColor(OutputStream stream, boolean monochromeMode, int panels, boolean saveOnDeviceSetting, int ribbonPanelType) {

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
  public PrinterLanguageImageType PrinterLanguageImageTypeSupported() {
    return PrinterLanguageImageType.RLE;
  }

  @Override
  public void StartRunLengthLine(OutputStream printJobOutputStream, int length) {
    // An X offset left by SendGraphicsLine is returned to 0 before the run-length row is sent.
    // Because the offset is tracked, this XCURS goes out only once per change.
    if (_rasterLineByteOffset != 0) {
      _rasterLineByteOffset = 0;
      VglStxCommands.SendXCURS(printJobOutputStream, 0);
    }
    VglStxCommands.SendRleRow(printJobOutputStream, length);
    _rasterLineCount++;
  }

  @Override
  public void StartGraphicsLine(OutputStream stream, short length) {
    try {
      throw new InvalidOperationException("should not call");
    } catch (InvalidOperationException e) {
      System.out.println(e.getMessage());
    }
  }

  @Override
  public void SendGraphicsLine(OutputStream printJobOutputStream, byte[] buffer, short length) {
    // Example: 40 bytes with 5 leading zero bytes move the cursor to dot 40 and send 35 bytes
    // starting at index 5. With only 2 leading zeros, the offset becomes 0 and all 40 bytes are
    // sent.
    int bufferOffset = 0;

    // Find the first non-empty byte of the line
    while ((buffer[bufferOffset] == 0)) {
      bufferOffset++;
    }

    // Short leading blank areas are sent as-is from the start of the line
    if (bufferOffset < 3) {
      bufferOffset = 0;
    }
    // send XCurs command to move print head if necessary
    if (_rasterLineByteOffset != bufferOffset) {
      _rasterLineByteOffset = bufferOffset;
      // The offset is counted in bytes, so the cursor position sent is that offset multiplied by
      // 8.
      VglStxCommands.SendXCURS(printJobOutputStream, _rasterLineByteOffset * 8);
    }
    // send rest of line (skipping leading blank area) as dot-graphics
    length -= _rasterLineByteOffset;
    VglStxCommands.SendDotRow(printJobOutputStream, buffer, _rasterLineByteOffset, length);

    _rasterLineCount++;
  }

  @Override
  public void SendLineRepeat(OutputStream printJobOutputStream, int repeatCount) {
    // The row count advances by the full repeat count before it is split, because each command
    // carries at most 255 repeats. 600 goes out as 255, 255 and 90, and a count of 0 sends
    // nothing.
    _rasterLineCount += repeatCount;
    while (repeatCount > 0) {
      int min = repeatCount > 255 ? 255 : repeatCount;
      VglStxCommands.SendLineRepeat(printJobOutputStream, min);
      repeatCount -= min;
    }
  }

  @Override
  public void CutPath(DirectRenderData renderData, List<Point> path, int nCutStart, boolean fullCut) {

  }

  @Override
  public void SendMonoBitmap(DirectRenderData renderData, Integer currentPage, OutputStream printJobOutputStream) {

  }

}
