/*
 * Holds the ordered segments of a one-dimensional barcode together with totals computed once at
 * construction: thin and wide block counts and the tallest bar height. GetBlocks flattens the
 * segments into one left-to-right block sequence.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.barcodelibrary.encoders.Bearer;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.ArrayList;
import java.util.List;

public class LinearBarcodeModel extends  BarcodeModel  {

    public LinearBarcodeModel(BarcodeType barcodeType, List<Segment> segments, String humanReadableText, String checkDigit)
    {
        super(barcodeType, humanReadableText);
        // The list passed in is kept by reference, so later changes to it show up here, but the
        // totals below are not recomputed.
        this.segments = segments;

        this.setCheckDigit(com.garderio.printengine.barcodelibrary.Extensions.RemoveEscapeSequences(checkDigit));

        thinBarCount = 0;
        wideBarCount = 0;
        maxBarHeight = 0;
        minBarHeight = 0;

        for (Segment segment : this.segments)
        {
            thinBarCount += segment.GetThinBlockCount();
            wideBarCount += segment.GetWideBlockCount();

            // This is the tallest height over all segments, and segments built without a height
            // pattern report 0.
            maxBarHeight = (byte)Math.max(maxBarHeight, segment.GetMaxBarHeight());
            minBarHeight = 0;
        }
    }



    /// <summary>
/// The bearer bars of the barcode.
/// </summary>
    private Bearer bearerBars;
    public Bearer getBearerBars() { return bearerBars; }
    public void setBearerBars(Bearer bearerBars) { this.bearerBars = bearerBars; }

    private final List<Segment> segments;
    public List<Segment> getSegments() { return segments; }

    private int thinBarCount;
    public int getThinBarCount() { return thinBarCount; }

    private int wideBarCount;
    public int getWideBarCount() { return wideBarCount; }

    private byte maxBarHeight;
    public byte getMaxBarHeight() { return maxBarHeight; }


    private byte minBarHeight;
    public byte getMinBarHeight() { return minBarHeight; }


    public String getHumanReadableTextWithCheckDigit()
    {
        // Plain concatenation, e.g. text 12345678901 with check digit 2 gives 123456789012.
        return getHumanReadableText() + getCheckDigit();
    }


    public List<Block> GetBlocks()
    {
        List<Block> allBlocks = new ArrayList<Block>();
        // Blocks come out in segment order, with each segment's blocks left to right.
        for (Segment segment : segments)
        {
            List<Block> allSegmentBlocks = segment.GetAllBlocks();

            allBlocks.addAll(allSegmentBlocks);
        }

        return allBlocks;
    }
}
