/*
 * Holds the segments of an encoded linear barcode, plus totals computed once in the constructor:
 * thin and wide bar counts and the tallest bar height. Readers get the flattened block list, the
 * optional bearer bars, and the human-readable text with its check digit.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear;

import com.garderio.printengine.barcodelibrary.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.ArrayList;
import java.util.List;

public class LinearBarcodeModel extends BarcodeModel {

    private final List<Segment> segments;

    private int thinBarCount;

    private int wideBarCount;

    private byte maxBarHeight;

    private byte minBarHeight;

    /**
     * Null until setBearerBars is called.
     */
    private Bearer bearerBars;

    public LinearBarcodeModel(BarcodeType barcodeType, List<Segment> segments, String barcode, String checkdigit) {
        super(barcodeType, barcode);
        this.segments = segments;
        // The check digit is stored after passing through Extensions.RemoveEscapeSequences.
        setCheckDigit(Extensions.RemoveEscapeSequences(checkdigit));

        // Sums counts over all segments. The maximum height is cast to byte, and minBarHeight
        // stays 0 whatever the segments hold.
        for (Segment segment : segments) {
            thinBarCount += segment.GetThinBlockCount();
            wideBarCount += segment.GetWideBlockCount();
            maxBarHeight = (byte)Math.max(maxBarHeight, segment.GetMaxBarHeight());
            minBarHeight = 0;
        }
    }

    public Bearer getBearerBars() {
        return bearerBars;
    }

    public void setBearerBars(Bearer bearerBars) {
        this.bearerBars = bearerBars;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public int getThinBarCount() {
        return thinBarCount;
    }

    public int getWideBarCount() {
        return wideBarCount;
    }

    public byte getMaxBarHeight() {
        return maxBarHeight;
    }

    public byte getMinBarHeight() {
        return minBarHeight;
    }

    public String getHumanReadableTextWithCheckDigit() {
        // A null check digit adds nothing, so the text is shown alone.
        return getHumanReadableText() + (getCheckDigit() != null ? getCheckDigit() : "");
    }

    /**
     * Concatenates each segment's blocks, in segment order, into a new list.
     */
    public List<Block> GetBlocks(){
        List<Block> blocks = new ArrayList<Block>();

        for (Segment segment : segments) {
            blocks.addAll(segment.GetAllBlocks());
        }

        return  blocks;
    }

}
