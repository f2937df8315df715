/*
 * Builds one colour plane of a 1-bit raster print job, one line at a time, and buffers the
 * printer-language output until the plane is spooled. Callers set pixel bits with SetPixel, then
 * call NextLine to encode the line. For run-length (RLE) output, blank lines are counted and sent
 * as one empty-line command, and lines equal to the previous one are counted into a line-repeat
 * command when the generator supports it. Other RLE lines go through CompressLine or are sent raw,
 * while for JSON output each full-width line is handed to the generator. SpoolPanel then flushes
 * pending repeat and empty-line counts and copies the buffer into the job stream held by
 * DirectRenderData.
 */
package com.garderio.printengine.printing;

import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ColorPanel
{
    /**
     * The repeat buffer is created only when printData.plGenerator supports line repeat, and its
     * presence is what turns repeat detection on in CheckForLineRepeat.
     */
    public ColorPanel(DirectRenderData printData, int color, int cPixelHorizontal, boolean bOverPrint)
    {
        m_nPrinterColor = color;                // printer color
        m_nRasterLinePixelCount = cPixelHorizontal; // number of pixels in the line
        m_bOverPrint = bOverPrint;              // overprint panel

        m_nDrawingColors = new ArrayList<Integer>();

        // initializing some member variables
        m_idxBeginFill = 0;
        m_mskBeginFill = 0;
        m_nEmptyLineCount = 0;
        m_cWritten = 0;
        m_cFirstWritten = 0;
        m_bWrittenMask = 0;
        m_nRasterLineCount = 0;
        m_panelHasWrittenPixel = false;

        // create raster line and clear pixels
        m_nRasterLineByteCount = (m_nRasterLinePixelCount + 7)/8;
        m_RasterLineData = new byte[m_nRasterLineByteCount];
        for (int i=0; i < m_nRasterLineByteCount; i++) {
            m_RasterLineData[i] = 0;
        }

        m_pRepeatLine = null;
        m_nRepeatLineByteCnt = 0;
        m_nRepeatLineCount = 0;
        if ( printData.plGenerator.SupportsLineRepeat() )
        {
            m_pRepeatLine = new byte[m_nRasterLineByteCount];
            for (int i=0; i < m_nRasterLineByteCount; i++) {
                m_pRepeatLine[i] = 0;
            }
        }

        m_plImageType = printData.plGenerator.PrinterLanguageImageTypeSupported();
        // Encoded lines collect here rather than in the job stream, so SpoolPanel can tell whether
        // the panel produced output and put a colour command ahead of it.
        m_PrintJobOutputStream = new ByteArrayOutputStream();
    }

    /**
     * A pending repeat count refers to the line above the blank lines, so it must go out first.
     * The stored line is cleared so that a line after the gap is not counted as a repeat of one
     * before it.
     */
    private void SendEmptyLines(DirectRenderData printData)
    {
        SendLineRepeat(printData, true);
        printData.plGenerator.SendEmptyLines(m_PrintJobOutputStream, m_nEmptyLineCount);
        m_nEmptyLineCount = 0;
    }

    /**
     * Emits the repeat command only when at least one repeat is pending, then forgets the stored
     * length. With bClear the stored copy is zeroed over its saved length; CheckForLineRepeat
     * passes false because it overwrites the copy right after.
     */
    private void SendLineRepeat(DirectRenderData printData, boolean bClear)
    {
        int cRepeatCount = m_nRepeatLineByteCnt, cLineRepeat;
        if ((cLineRepeat = m_nRepeatLineCount) > 0)
        {
            printData.plGenerator.SendLineRepeat(m_PrintJobOutputStream,  cLineRepeat);
            m_nRepeatLineCount = 0;
            m_nRepeatLineByteCnt = 0;
        }
        if (bClear) {
            for (int i=0; i < cRepeatCount; i++) {
                m_pRepeatLine[i] = 0;
            }
        }
    }

    /**
     * Returns true and bumps the repeat count when pSrcLine matches the stored previous line in
     * length and in every byte. Otherwise it flushes pending repeats, stores this line as the new
     * reference and returns false, so the caller must still send it. Without a repeat buffer it
     * always returns false.
     */
    private boolean CheckForLineRepeat(DirectRenderData printData, byte[] pSrcLine, int cBytes)
    {
        boolean bDiffLine = true;
        if (m_pRepeatLine != null)
        {
            if (cBytes == m_nRepeatLineByteCnt)
            {
                bDiffLine = false;

                // Scans from the last byte down and stops at the first difference.
                for (int i=cBytes; --i >= 0 && !bDiffLine;) {
                    if (m_pRepeatLine[i] != pSrcLine[i])
                        bDiffLine = true;
                }
            }

            if (bDiffLine)
            {
                SendLineRepeat(printData, false);
                m_nRepeatLineByteCnt = cBytes;
                for (int i=0; i < m_nRepeatLineByteCnt; i++) {
                    m_pRepeatLine[i] = pSrcLine[i];
                }
            }
            else
                m_nRepeatLineCount++;
        }

        return !bDiffLine;
    }

    private void StartRunLengthLine(DirectRenderData printData, int cLineBytes)
    {
        printData.plGenerator.StartRunLengthLine(m_PrintJobOutputStream, cLineBytes);
    }

    /**
     * Falls back to sending the bytes unencoded when run-length encoding would not be shorter than
     * the line.
     */
    private void CompressAddLine(DirectRenderData printData, byte[] pSrcLine, short cSrcBytes)
    {
        if (!CompressLine(printData, pSrcLine, cSrcBytes))
            SendGraphicsLine(printData, pSrcLine, cSrcBytes);
    }

    /**
     * For RLE this writes either a generator header followed by the raw bytes, or the generator's
     * own line command; for JSON the generator gets the bytes. Other image types write nothing.
     */
    private void SendGraphicsLine(DirectRenderData printData, byte[] pSrcLine, short cSrcBytes)
    {
        if(m_plImageType == PrinterLanguageImageType.RLE) {
            if (printData.plGenerator.UseStartGraphicsLine())
            {
                printData.plGenerator.StartGraphicsLine(m_PrintJobOutputStream, cSrcBytes);
                try {
                    m_PrintJobOutputStream.write(pSrcLine, 0, cSrcBytes);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            else
                printData.plGenerator.SendGraphicsLine(m_PrintJobOutputStream, pSrcLine, cSrcBytes);
        }
        if (m_plImageType == PrinterLanguageImageType.JSON) {
            printData.plGenerator.SendGraphicsLine(m_PrintJobOutputStream, pSrcLine, cSrcBytes);
        }
    }

    /**
     * Encodes the line as alternating runs, starting with unlit pixels, and returns false without
     * writing once the run count reaches the source byte count. bRun is 0 inside an unlit run and
     * all ones inside a lit run. Each table entry holds a run length in its low 15 bits, plus
     * 0x8000 for a lit run.
     */
    private boolean CompressLine(DirectRenderData printData, byte[] pSrcLine, short cSrcBytes)
    {
        Integer bSrcByte = 0, bDeltaByte = 0, cCountTemp = 0;
        Integer[] dwRunLenInfo = new Integer[MAX_RUNS];
        Integer cCount = 0, cRun = 0, bRun = 0;

        while (bSrcByte < cSrcBytes)
        {
            // Signed bytes sign-extend to the same high bits as bRun's all-ones value, so the XOR
            // sets exactly the low bits whose pixels differ from the current run. A zero delta
            // means the whole byte continues the run.
            bDeltaByte = pSrcLine[bSrcByte] ^ bRun;

            if (bDeltaByte != 0)
            {
                /* Are any points lit in bit 7? */
                if ((bDeltaByte&0x80) != 0) {
                    // A change at the first pixel closes the run counted so far, which has length
                    // 0 when the line starts lit; zero-length entries are skipped on output.
                    // Inverting the delta after each flip makes the remaining bits relative to the
                    // new run colour.
                    dwRunLenInfo[cRun++] = (cCount|(bRun&0x8000));
                    cCount = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 6? */
                cCountTemp = cCount + 1;
                if ((bDeltaByte&0x40) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 5? */
                cCountTemp++;
                if ((bDeltaByte&0x20) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 4? */
                cCountTemp++;
                if ((bDeltaByte&0x10) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 3? */
                cCountTemp++;
                if ((bDeltaByte&0x08) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 2? */
                cCountTemp++;
                if ((bDeltaByte&0x04) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 1? */
                cCountTemp++;
                if ((bDeltaByte&0x02) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                    bDeltaByte = ~bDeltaByte ;
                }
                /* Are any points lit in bit 0? */
                cCountTemp++;
                if ((bDeltaByte&0x01) != 0) {
                    dwRunLenInfo[cRun++] = (cCountTemp|(bRun&0x8000));
                    cCountTemp = 0;
                    bRun = (~bRun);
                }
                // The bit-0 pixel belongs to the run that carries on into the next byte.
                cCount = cCountTemp+1  ;
                // Checked after every byte so the work stops as soon as encoding can no longer
                // beat the raw line.
                if (cRun >= cSrcBytes)
                    return false;
            } else {
                cCount += 8;
            }
            bSrcByte++;
        }

        // A trailing lit run must be recorded, while a trailing unlit run is dropped because the
        // line ends there. Example: bytes 0x00 0x00 0xFF give an unlit run of 16 and a lit run of
        // 8.
        if ((bRun&0x8000) != 0) {
            dwRunLenInfo[cRun++] = (cCount|(bRun&0x8000));
        }

        if (cRun >= cSrcBytes)
            return false;

        int cCompBytes =0;
        int cRunSplit=0;

        for (int i=0; i < cRun; i++) {
            cCount = (dwRunLenInfo[i]&0x7fff);

            if (cCount == 0)
                continue;

            cCount--;
            // A run of n pixels needs (n-1)/128+1 bytes: 300 pixels take 299>>7 = 2, plus 1, so 3
            // bytes.
            cRunSplit = cCount>>7;    /* Divide by 128 */

            cCompBytes += cRunSplit + 1 ;  /* Number of bytes needed to hold the run-length */
        }
        // The generator is told the encoded size before the run bytes follow.
        StartRunLengthLine(printData, cCompBytes);

        /* Process each run */
        for (int i=0; i < cRun; i++) {
            cCount = (dwRunLenInfo[i]&0x7fff);
            /* Output the run lengths, note: multiple count if run > 127 */
            bRun = (dwRunLenInfo[i]&0x8000)>>8;
            if (cCount == 0)
                continue;

            while (cCount != 0)
            {
                /* Split runs longer than 128 pixels */
                cRunSplit = cCount - 1;
                // Each byte holds the chunk length minus one in its low seven bits. A 300-pixel
                // lit run gives 0xFF, 0xFF, 0xAB, covering 128+128+44 pixels; the 0x00 0x00 0xFF
                // line gives 0x0F then 0x87.
                int cChunk = (cRunSplit>127) ? 127 : cRunSplit;

                bSrcByte = cChunk | bRun;
                try {
                    m_PrintJobOutputStream.write(bSrcByte.byteValue());
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
                cCount -= cChunk + 1;
            }
        }
        return true;
    }

    /**
     * Copies the buffered panel bytes to the job stream. Returns false when an I/O error occurs;
     * the error is printed.
     */
    private boolean SendRasterData(DirectRenderData printData){
        boolean bResult = true;

        try {
            ((ByteArrayOutputStream)m_PrintJobOutputStream).writeTo(printData.PrintJobOutputStream);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            bResult = false;
        }
        return bResult;
    }


    public  boolean IsOverPrint(){
        return m_bOverPrint;
    }

    /**
     * NextLine resets both of these values to zero at the end of each line.
     */
    public void BeginFill(int index, byte mask)
    {
        m_idxBeginFill = index;
        m_mskBeginFill = mask;
    }

    /**
     * index is a byte offset and mask holds the bits to set there; bits are ORed, so setting a
     * pixel twice changes nothing. m_cWritten takes the latest index plus one and becomes the
     * length NextLine encodes, so it marks the line's right end only when calls come in rising
     * index order.
     */
    public void SetPixel(int index, byte mask)
    {
        if(m_cWritten == 0)
            m_cFirstWritten = index;
        m_RasterLineData[index] |= mask;
        m_cWritten = index + 1;
        m_bWrittenMask = mask;
    }

    /**
     * Call once per raster line after its SetPixel calls; cDupedLines is how many output lines
     * this one stands for. Exceptions are printed and not rethrown.
     */
    public void NextLine(DirectRenderData printData, int raster_y, int cDupedLines)
    {
        try
        {
            // add line to the job
            int cWritten = m_cWritten;

            if (cWritten == 0) {
                ;
            } else {
                m_panelHasWrittenPixel = true;
            }

            PrinterLanguageImageType plTemp;
            if ((plTemp = m_plImageType) == PrinterLanguageImageType.RLE)
            {
                // A blank line only adds to the empty-line count; flushing repeats first keeps the
                // commands in line order.
                if (cWritten == 0)
                {
                    SendLineRepeat(printData, true);
                    m_nEmptyLineCount += cDupedLines;
                }
                else {
                    // Pending blank lines go out before this line so that they land above it.
                    if (m_nEmptyLineCount != 0)
                        SendEmptyLines(printData);

                    // Only bytes up to the last written one are compared and encoded, so trailing
                    // blank bytes are never sent. On a match CheckForLineRepeat has already
                    // counted one copy, hence cDupedLines - 1: a match standing for 3 lines adds 3
                    // repeats in all.
                    if (!CheckForLineRepeat(printData, m_RasterLineData, m_cWritten))
                    {
                        // A differing line is sent once per duplicated line, each time through
                        // compression or the raw fallback.
                        for (int i = 0; i < cDupedLines; i++)
                        {
                            CompressAddLine(printData, m_RasterLineData, (short) m_cWritten);
                        }
                    }
                    else
                        m_nRepeatLineCount += cDupedLines - 1;

                    for (int i = 0; i < m_nRasterLineByteCount; i++)
                    {
                        m_RasterLineData[i] = 0;
                    }
                    m_cWritten = 0;
                    m_cFirstWritten = 0;
                }
            }
            else {
                if (plTemp == PrinterLanguageImageType.JSON) {
                    // JSON lines are always sent at full width, blank or not, so the generator
                    // receives every line.
                    printData.plGenerator.SendGraphicsLine(m_PrintJobOutputStream, m_RasterLineData, (short) m_nRasterLineByteCount);
                    for (int i = 0; i < m_nRasterLineByteCount; i++) {
                        m_RasterLineData[i] = 0;
                    }
                    m_cWritten = 0;
                } else
                    {
                        // Other image types discard the line.
                        for (int i = 0; i < m_nRasterLineByteCount; i++)
                        {
                            m_RasterLineData[i] = 0;
                        }
                        m_cWritten = 0;
                    }
                m_cFirstWritten = 0;
            }

            // re-initialize those things holding onto state during line drawing
            m_idxBeginFill = 0;
            m_mskBeginFill = 0;
            // update raster line index of this panel
            m_nRasterLineCount += cDupedLines;
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * For RLE, true when the panel buffer holds any bytes, so blank lines still pending in the
     * count do not count. For JSON, true when NextLine has seen a line with pixels since the last
     * spool or reset; other image types give false.
     */
    public boolean WasPanelWrittenIn(){
        boolean bEmpty = false;
        PrinterLanguageImageType plTemp;
        if ((plTemp = m_plImageType) == PrinterLanguageImageType.RLE) {
            if (((ByteArrayOutputStream) m_PrintJobOutputStream).toByteArray().length == 0)
                bEmpty = false;
            else
                bEmpty = true;
        }
        else if (plTemp == PrinterLanguageImageType.JSON)
            bEmpty = m_panelHasWrittenPixel;

        return bEmpty;
    }

    /**
     * Call after the last NextLine of the plane. Returns whether output was written, paired with
     * the updated incomplete-remaining-plane flag. The early-return paths give true, while
     * reaching the output step with an empty buffer gives false.
     */
    public Pair<Boolean, Boolean> SpoolPanel(DirectRenderData printData, boolean bMultiPanels, int colorPlaneIndex, boolean inkSavverOn, boolean firstPlane, boolean bResetOnly, boolean bDiscardableTrailingEmptyLine, boolean bInCompleteRemainingPlane)
    {
        m_nEmptyLineCount_When_SpoolPanel = m_nEmptyLineCount;
        // Clears the counters without writing anything; the panel buffer itself is left as it is.
        if (bResetOnly)
        {
            // this does not give job data so we take action here
            m_nEmptyLineCount = 0;
            m_nRasterLineCount = 0;
            m_nRepeatLineCount = 0;
            m_panelHasWrittenPixel = false;

            return new Pair<Boolean, Boolean>(true, bInCompleteRemainingPlane);
        }
        // we do an early out here if the panel is empty
        boolean bWritten = WasPanelWrittenIn();

        PrinterLanguageImageType plTemp;
        // JSON panels always go on to the output step.
        if ((plTemp = m_plImageType) == PrinterLanguageImageType.JSON) {
        }
        else if (!bWritten)
        {
            // An unwritten RLE panel normally drops its pending blank lines and returns. While the
            // flag is still clear, pending discardable blank lines instead set it and fall
            // through, so those lines are emitted.
            if(bDiscardableTrailingEmptyLine && 0 != m_nEmptyLineCount && !bInCompleteRemainingPlane )
            {
                bInCompleteRemainingPlane = true;
            }
            else {
                m_nEmptyLineCount = 0;
                m_nRasterLineCount = 0;
                return new Pair<Boolean, Boolean>(true, bInCompleteRemainingPlane);
            }

        }

        // raster line repeats and spaces
        SendLineRepeat(printData, true);
        // Repeats and blank lines must reach the buffer before its size is checked below.
        if(m_nEmptyLineCount != 0)
            SendEmptyLines(printData);


        boolean bEmpty = true;
        boolean bResult = false;
        if(((ByteArrayOutputStream) m_PrintJobOutputStream).toByteArray().length != 0){
            bEmpty = false;
        }
        // Only a single written panel carries its colour: the JSON bitmap is tagged with
        // m_nPrinterColor, and RLE data is preceded by a ribbon colour command written straight to
        // the job stream. Multi-panel or unwritten panels, such as one holding only the blank
        // lines let through above, are sent without colour.
        if(!bMultiPanels && bWritten){
            if (!bEmpty) {
                if(plTemp == PrinterLanguageImageType.JSON) {
                    printData.plGenerator.SendMonoBitmap(printData, m_nPrinterColor, m_PrintJobOutputStream);
                    bResult = true;
                }
                else {
                    printData.plGenerator.SetRibbonColor(printData.PrintJobOutputStream, m_bOverPrint, colorPlaneIndex, inkSavverOn, m_nPrinterColor);
                    bResult = SendRasterData(printData);
                }
            }
        }
        else
        {
            if(!bEmpty){
                if(plTemp == PrinterLanguageImageType.JSON) {
                    printData.plGenerator.SendMonoBitmap(printData, null, m_PrintJobOutputStream);
                    bResult = true;
                }
                else {
                    bResult = SendRasterData(printData);
                }
            }
        }

        // Resets the counters for the next plane; the panel buffer is not emptied here.
        m_nRasterLineCount = 0;
        m_panelHasWrittenPixel = false;

        return new Pair<Boolean, Boolean>(bResult, bInCompleteRemainingPlane);
    }



    /**
     * m_cWritten is one past the last byte written in the current line, with 0 meaning blank.
     * m_nEmptyLineCount holds blank lines not yet sent, and m_nEmptyLineCount_When_SpoolPanel
     * keeps that count as it stood when SpoolPanel began.
     */
    int m_idxBeginFill, m_nEmptyLineCount, m_nEmptyLineCount_When_SpoolPanel, m_cWritten, m_cFirstWritten, m_nRasterLineCount;
    byte m_mskBeginFill;

    /**
     * m_nRepeatLineByteCnt is the length of the stored reference line, and m_nRepeatLineCount
     * counts repeats of it not yet sent.
     */
    int m_nRasterLinePixelCount, m_nRasterLineByteCount, m_nRepeatLineByteCnt, m_nRepeatLineCount;
    public int m_nPrinterColor;
    public boolean m_bOverPrint;
    /**
     * Set by NextLine on any line with pixels and cleared by SpoolPanel; WasPanelWrittenIn reads
     * it only for JSON.
     */
    boolean m_panelHasWrittenPixel;

    byte m_bWrittenMask;
    byte[] m_RasterLineData;

    /**
     * Copy of the last line sent, used for repeat detection; null when the generator has no line
     * repeat.
     */
    byte[] m_pRepeatLine;

    /**
     * Holds this panel's encoded lines; the casts in this class rely on it being a
     * ByteArrayOutputStream.
     */
    OutputStream m_PrintJobOutputStream;
    public List<Integer> m_nDrawingColors;

    /**
     * Size of the per-line run table in CompressLine.
     */
    private static final int MAX_RUNS = 1536;
    PrinterLanguageImageType m_plImageType;
}
