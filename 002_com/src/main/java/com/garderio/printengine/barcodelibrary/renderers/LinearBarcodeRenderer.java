/*
 * Draws one-dimensional barcodes from a LinearBarcodeModel as filled rectangles through
 * SegmentRenderer, and reports the sizes, origin and text areas a caller needs for layout. Widths
 * come from the thin and wide block widths fixed at construction. The quiet zone is counted in
 * thin-block widths per side, so measureSize and calculatePosition include it while the draw
 * methods start at x 0. The space-for-text methods work segment by segment so guard bars and text
 * can be placed apart, while draw works on the flat block list and adds bearer strips for
 * Interleaved 2 of 5.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinearBarcodeRenderer implements ISupportSpaceForText {
    private final double _thinBlockWidth;
    private final double _wideBlockWidth;
    private final double _blockHeight;
    /**
     * A count of thin-block widths per side, not a distance.
     */
    private final double _quietZoneSize;

    public LinearBarcodeRenderer(double thinBlockWidth, double wideBlockWidth, double blockHeight, double quietZoneSize) {
        _thinBlockWidth = thinBlockWidth;
        _wideBlockWidth = wideBlockWidth;
        _blockHeight = blockHeight;
        _quietZoneSize = quietZoneSize;
    }

    /**
     * Places each segment under its own translate transform and advances x by its measured width;
     * segments that are neither Guard nor Data are skipped without advancing x. Example: thin 2,
     * letterCount 10, quiteZoneSize 8 and a position other than the two bottom-middle ones give
     * yVal 28, so data bars start at y 28 while guards start at y 14 and are 4 taller.
     */
    @Override
    public void DrawWithSpaceForText(DrawingContext dc, Brush brush, Pen pen, BarcodeModel barcodeModel, double letterCount, double quiteZoneSize, PositionPoint positionPoint) {
        LinearBarcodeModel model = (LinearBarcodeModel) barcodeModel;
        double lastFilledRightEdge = 0;
        SegmentRenderer guardSegmentRenderer = new SegmentRenderer(this._thinBlockWidth, this._wideBlockWidth, quiteZoneSize / 2 + this._blockHeight);
        SegmentRenderer dataSegmentRenderer = new SegmentRenderer(this._thinBlockWidth, this._wideBlockWidth, this._blockHeight);
        List<Segment> segments = model.getSegments();
        boolean roomForText = false;
        // Only the bottom-middle positions keep the bars at y 0; any other position shifts them
        // down.
        if(positionPoint != PositionPoint.BottomMiddle && positionPoint != PositionPoint.HRBaseMiddle)
        {
            roomForText = true;
        }
        double yVal = 0;
        if (roomForText) {
            yVal = letterCount * this._thinBlockWidth + quiteZoneSize;
        }
        for (Segment segment : segments) {
            if (segment.GetSegmentType() == SegmentType.Guard) {
                dc.PushTransform(new TranslateTransform(lastFilledRightEdge, yVal/2.0));
                guardSegmentRenderer.Draw(dc, brush, pen, Arrays.asList(segment.ToArray()));
                dc.Pop();
                lastFilledRightEdge += guardSegmentRenderer.Measure(segment).getWidth();
            } else if (segment.GetSegmentType() == SegmentType.Data) {
                dc.PushTransform(new TranslateTransform(lastFilledRightEdge, yVal));
                dataSegmentRenderer.Draw(dc, brush, pen, Arrays.asList(segment.ToArray()));
                dc.Pop();
                lastFilledRightEdge += dataSegmentRenderer.Measure(segment).getWidth();
            }
        }
    }

    /**
     * Returns a left quiet-zone rectangle, then one rectangle per run of consecutive Data
     * segments, then a right rectangle the size of the left one placed after the last segment; all
     * share one top and height. Example: thin 1, quiet zone 10 and segments Guard 3, Data 21, Data
     * 21, Guard 5 wide give x 0 width 10, x 13 width 42, and x 60 width 10.
     */
    @Override
    public Rect[] MeasureSpaceForText(BarcodeModel barcodeModel, double letterCount, double percentageViewSizeOfLetter, PositionPoint positionPoint) {
        LinearBarcodeModel model = (LinearBarcodeModel) barcodeModel;
        SegmentRenderer segmentRenderer = new SegmentRenderer(this._thinBlockWidth, this._wideBlockWidth, this._blockHeight);
        double currentTextLeft = this._thinBlockWidth * this._quietZoneSize;
        Rect rect1;
        List<Rect> result = new ArrayList<>();
        double top = 0;
        // Bottom-middle positions put the text below the bars, at letterCount plus the bar height.
        if(positionPoint == PositionPoint.BottomMiddle || positionPoint == PositionPoint.HRBaseMiddle)
        {
            top = letterCount + this._blockHeight;
        }
        result.add(rect1 = new Rect(0, top, currentTextLeft, percentageViewSizeOfLetter));
        List<Segment> segments = model.getSegments();
        Segment[] segmentArr = segments.toArray(new Segment[0]);
        for (int i = 0; i < segmentArr.length; i++) {
            Segment segment = segmentArr[i];
            int nextFilledIndex = i;
            while (nextFilledIndex + 1 < segmentArr.length && segment.GetSegmentType() == segmentArr[nextFilledIndex + 1].GetSegmentType()) {
                nextFilledIndex++;
            }
            double size = 0;
            for (int j = i; j <= nextFilledIndex; j++) {
                size += segmentRenderer.Measure(segmentArr[j]).getWidth();
            }
            if (segment.GetSegmentType() == SegmentType.Data) {
                result.add(new Rect(currentTextLeft, top, size, percentageViewSizeOfLetter));
            }
            currentTextLeft += size;
            // Jumps to the end of the run; the loop increment then starts the next run.
            i = nextFilledIndex;
        }
        // Copied so that changing x leaves rect1, already in the result, at x 0.
        Rect rightMost = new Rect(rect1.getLocation(), rect1.getSize());
        rightMost.setX(currentTextLeft);
        result.add(rightMost);
        return result.toArray(new Rect[result.size()]);
    }

    @Override
    public Point calculatePosition() {
        return new Point(this._thinBlockWidth * this._quietZoneSize, 0);
    }

    /**
     * Example: thin 1, wide 3, 30 thin and 10 wide bars with a quiet zone of 10 give 30 + 30 + 20
     * = 80 wide; the height excludes any text.
     */
    @Override
    public Size measureSize(BarcodeModel barcodeModel) {
        LinearBarcodeModel model = (LinearBarcodeModel) barcodeModel;
        double width = model.getThinBarCount() * this._thinBlockWidth +
                model.getWideBarCount() * this._wideBlockWidth +
                (this._thinBlockWidth * this._quietZoneSize * 2);

        return new Size(width, this._blockHeight);
    }

    @Override
    public void draw(DrawingContext dc, Brush brush, Pen pen, BarcodeModel barcodeModel) {
        LinearBarcodeModel model = (LinearBarcodeModel) barcodeModel;
        if(model.getBarcodeType() == BarcodeType.Interleaved2of5)
        {
            DrawInterleaved25(dc, brush, pen, model);
        }
        else {
            List<Block> blocks = model.GetBlocks();
            SegmentRenderer segmentRenderer = new SegmentRenderer(this._thinBlockWidth, this._wideBlockWidth, this._blockHeight);
            segmentRenderer.Draw(dc, brush, pen, blocks);
        }
    }

    /**
     * Bearer strips are four thin widths thick: top and bottom strips for BearerBars and
     * BearerBox, plus left and right end strips for BearerBox. Their width is the running sum of
     * block widths, so after the loop the last top and bottom pair spans every block.
     */
    public void DrawInterleaved25(DrawingContext dc, Brush brush, Pen pen, LinearBarcodeModel model) {
        List<Block> blocks = model.GetBlocks();
        SegmentRenderer segmentRenderer = new SegmentRenderer(this._thinBlockWidth, this._wideBlockWidth, this._blockHeight);
        segmentRenderer.Draw(dc, brush, pen, blocks);

        double lastFilledRightEdge = 0;
        for (Block block : blocks) {
            double blockWidth;
            if (block.IsWide()) {
                blockWidth = this._wideBlockWidth;
            } else {
                blockWidth = this._thinBlockWidth;
            }
            lastFilledRightEdge += blockWidth;
            if (model.getBearerBars() == Bearer.BearerBars || model.getBearerBars() == Bearer.BearerBox) {
                dc.DrawRectangle(brush, pen, new Rect(0, 0, lastFilledRightEdge, this._thinBlockWidth * 4));
                dc.DrawRectangle(brush, pen, new Rect(0, this._blockHeight - this._thinBlockWidth * 4, lastFilledRightEdge, this._thinBlockWidth * 4));
            }
        }
        if (model.getBearerBars() == Bearer.BearerBox)
        {
            dc.DrawRectangle(brush, pen, new Rect(0, 0, this._thinBlockWidth * 4, this._blockHeight));
            dc.DrawRectangle(brush, pen, new Rect(lastFilledRightEdge - this._thinBlockWidth * 4, 0, this._thinBlockWidth * 4, this._blockHeight));
        }
    }
}
