/*
 * Turns sequences of barcode blocks into filled rectangles and measures them; each block is thin
 * or wide and either filled (a bar) or empty (a space). Consecutive filled blocks are merged into
 * one rectangle, so a run of bars is drawn once. Draw starts at x 0 and relies on the caller's
 * transform for placement, while DrawSegment takes an explicit start and returns where the next
 * segment should begin. The dimensions stay mutable through setters, so a change affects later
 * measure and draw calls on the same instance.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

import java.util.List;

public class SegmentRenderer {
    private double _thinBlockWidth;
    private double _wideBlockWidth;
    private double _blockHeight;

    public SegmentRenderer(double thinBlockWidth, double wideBlockWidth, double blockHeight)
    {
        this._thinBlockWidth = thinBlockWidth;
        this._wideBlockWidth = wideBlockWidth;
        this._blockHeight = blockHeight;
    }

    public double getThinBlockWidth() {
        return _thinBlockWidth;
    }

    public void setThinBlockWidth(double thinBlockWidth) {
        this._thinBlockWidth = thinBlockWidth;
    }

    public double getWideBlockWidth() {
        return _wideBlockWidth;
    }

    public void setWideBlockWidth(double wideBlockWidth) {
        this._wideBlockWidth = wideBlockWidth;
    }

    public double getBlockHeight() {
        return _blockHeight;
    }

    public void setBlockHeight(double blockHeight) {
        this._blockHeight = blockHeight;
    }

    public Size Measure(Block block)
    {
        double width;
        if (block.IsWide())
            width = this._wideBlockWidth;
        else
            width = this._thinBlockWidth;

        Size size = new Size(width, this._blockHeight);
        return size;
    }

    public Size Measure(Block[] blocks)
    {
        double totalWidth = 0;
        for (Block block : blocks)
        {
            double width;
            if (block.IsWide())
                width = this._wideBlockWidth;
            else
                width = this._thinBlockWidth;

            totalWidth += width;
        }
        return new Size(totalWidth, this._blockHeight);
    }

    /**
     * Width is the thin count times the thin width plus the wide count times the wide width;
     * height is the block height regardless of content.
     */
    public Size Measure(Segment segment)
    {
        double width = segment.GetThinBlockCount() * this._thinBlockWidth + segment.GetWideBlockCount() * this._wideBlockWidth;
        Size size = new Size(width, this._blockHeight);
        return size;
    }

    /**
     * Grows a pending rectangle over each run of filled blocks and draws it when an empty block
     * ends the run, or when the list ends on a filled block; an empty list draws nothing. Example:
     * thin 1, wide 3, and blocks filled thin, filled wide, empty thin, filled thin draw x 0 width
     * 4, then x 5 width 1.
     */
    public void Draw(DrawingContext dc, Brush brush, Pen pen, List<Block> blocks)
    {
        Rect blocksToBeDrawnRect = new Rect(0, 0, 0, this._blockHeight);
        double currentFilledRightEdge = 0;
        Block previousBlock = null;
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            double blockWidth;
            if (block.IsWide()) {
                blockWidth = this._wideBlockWidth;
            } else {
                blockWidth = this._thinBlockWidth;
            }
            if (block.IsFilled()) {
                blocksToBeDrawnRect.setWidth(blocksToBeDrawnRect.getWidth() + blockWidth);
                if(i == blocks.size() - 1) {
                    dc.DrawRectangle(brush, pen, new Rect(blocksToBeDrawnRect.getLeft(), blocksToBeDrawnRect.getTop(), blocksToBeDrawnRect.getWidth(), blocksToBeDrawnRect.getHeight()));
                }
            }
            else
            {
                if (previousBlock != null && previousBlock.IsFilled())
                    dc.DrawRectangle(brush, pen, new Rect(blocksToBeDrawnRect.getLeft(), blocksToBeDrawnRect.getTop(), blocksToBeDrawnRect.getWidth(), blocksToBeDrawnRect.getHeight()));
                // Moves the pending rectangle past this empty block, so the next bar starts at its
                // right edge.
                blocksToBeDrawnRect.setX(currentFilledRightEdge + blockWidth);
                blocksToBeDrawnRect.setWidth(0);
            }
            currentFilledRightEdge += blockWidth;
            previousBlock = block;
        }
    }


    /**
     * Uses the same merging as Draw but offset by xStart and yStart. The returned pair holds the x
     * after the last block and the unchanged y, ready as the start of a following segment.
     */
    public Pair<Double, Double> DrawSegment(DrawingContext dc, Brush brush, Pen pen, Segment segment, double xStart, double yStart) {
        Rect blocksToBeDrawnRect = new Rect(xStart, yStart, 0, this._blockHeight);
        boolean prevFilled = false;
        for (Block block : segment.GetAllBlocks()) {
            double blockWidth;
            if (block.IsWide()) {
                blockWidth = this._wideBlockWidth;
            } else {
                blockWidth = this._thinBlockWidth;
            }
            if (block.IsFilled()) {
                blocksToBeDrawnRect.setWidth(blocksToBeDrawnRect.getWidth() + blockWidth);
            }
            else
            {
                if (prevFilled) {
                    dc.DrawRectangle(brush, pen, new Rect(blocksToBeDrawnRect.getLeft(), blocksToBeDrawnRect.getTop(), blocksToBeDrawnRect.getWidth(), blocksToBeDrawnRect.getHeight()));
                }
                blocksToBeDrawnRect.setX(xStart + blockWidth);
                blocksToBeDrawnRect.setWidth(0);
            }
            prevFilled = block.IsFilled();
            xStart += blockWidth;
        }

        // Flushes a run of bars that reaches the end of the segment, since no empty block followed
        // to draw it.
        if (blocksToBeDrawnRect.getWidth() != 0) {
            dc.DrawRectangle(brush, pen, new Rect(blocksToBeDrawnRect.getLeft(), blocksToBeDrawnRect.getTop(), blocksToBeDrawnRect.getWidth(), blocksToBeDrawnRect.getHeight()));
        }
        return new Pair<>(xStart, yStart);
    }

}
