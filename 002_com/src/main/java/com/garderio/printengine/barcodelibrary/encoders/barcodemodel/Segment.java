/*
 * Describes a run of barcode blocks unpacked from integer bit patterns: a fill pattern, an
 * optional wide pattern and an optional height pattern with two bits per block. Each pattern is
 * read so that its highest used bit becomes block 0. The constructors count thin and wide blocks
 * and track the tallest height, and GetBlockAt turns one position back into a Block, defaulting to
 * thin and height 0 when a pattern was not given.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Segment {

    public Segment(SegmentType segmentType, byte bitLength, int thinBlockPattern)
    {
        this.segmentType = segmentType;
        blockFillArray = new BitSet(bitLength);
        for (byte i = 0; i < bitLength; i++)
        {
            // Bit i lands at index bitLength-1-i, e.g. length 6 and pattern 0x15 give empty,
            // filled, empty, filled, empty, filled.
            blockFillArray.set(bitLength - i - 1, (thinBlockPattern & (1 << i)) != 0);
        }
        // With only a fill pattern, every block is thin and the wide count stays 0.
        thinBlockCount = bitLength;
        length = bitLength;
    }
    public Segment(SegmentType segmentType, byte bitLength, int filledBlockPattern, int wideBlockPattern)
    {
        this.segmentType = segmentType;

        blockFillArray = new BitSet(bitLength);
        for (byte i = 0; i < bitLength; i++)
        {
            blockFillArray.set(bitLength - i - 1, (filledBlockPattern & (1 << i)) != 0);
        }

        // A zero wide pattern leaves blockWideArray null, and every block counts as thin.
        if (wideBlockPattern == 0)// no wide blocks
        {
            thinBlockCount = bitLength;
        }
        else
        {
            blockWideArray = new BitSet(bitLength);
            for (byte i = 0; i < bitLength; i++)
            {
                boolean isWideBlock = (wideBlockPattern & (1 << i)) != 0;
                blockWideArray.set(bitLength - i - 1, isWideBlock);
                if (isWideBlock)
                {
                    wideBlockCount++;
                }
                else
                {
                    thinBlockCount++;
                }
            }
        }
        length = bitLength;
    }

    public Segment(SegmentType segmentType, byte bitLength, int filledBlockPattern, int wideBlockPattern, int heightPattern)
    {
        this(segmentType, bitLength, filledBlockPattern, wideBlockPattern);

        blockHeightArray = new byte[bitLength];

        // two bits of the height pattern per block
        int shift = 0;
        for (byte i = 0; i < bitLength; i++)
        {
            // Each step masks two bits at the current shift, so the lowest pair goes to the last
            // block, e.g. pattern 0x0555 yields height 1 for each of six blocks.
            byte height = (byte)((heightPattern & (3 << shift)) >> shift);
            maxBarHeight = (byte)Math.max(maxBarHeight, height);
            blockHeightArray[bitLength - i - 1] = height;
            shift += 2;
        }
        length = bitLength;
    }

    private final SegmentType segmentType;
    public SegmentType GetSegmentType() { return segmentType; }

    private final BitSet blockFillArray;
    private int length;
    private BitSet blockWideArray;
    private byte[] blockHeightArray;

    public int GetSegmentLength() { return length; }

    private int thinBlockCount;
    public int GetThinBlockCount() { return thinBlockCount; }

    private int wideBlockCount;
    public int GetWideBlockCount() { return wideBlockCount; }

    private byte maxBarHeight;
    public byte GetMaxBarHeight() { return maxBarHeight; }


    public Block GetBlockAt(int i) {
        boolean isFilled = blockFillArray.get(i);
        boolean isWide = blockWideArray != null && blockWideArray.get(i);
        byte height = blockHeightArray == null ? (byte)0 : blockHeightArray[i];

        return new Block(isFilled, isWide, height);
    }


    public Block[] ToArray()
    {
        Block[] blocks = new Block[GetSegmentLength()];
        for (int i = 0; i < blocks.length; i++)
        {
            blocks[i] = GetBlockAt(i);
        }

        return blocks;
    }

    /// <summary>
/// Returns all blocks contained by this segment.
/// </summary>
    public List<Block> GetAllBlocks()
    {
        int length = GetSegmentLength();

        // New Block objects are built on every call, as ToArray also does.
        List<Block> result = new ArrayList<Block>(length);

        for (int i = 0; i < length; i++)
        {
            result.add(GetBlockAt(i));
        }
        return result;
    }

}
