/*
 * Turns an even-length digit string into Interleaved 2 of 5 segments. Each pair of digits becomes
 * one data segment whose ten bits interleave the two digits' five-bit patterns from wideTable,
 * framed by the shared start and end guards. Encoders in this package call encodeInterleaved2of5
 * and may wrap its result in quietZone.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.twooffive;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

import java.util.ArrayList;
import java.util.List;

public class Family2of5 {
    public static final byte[] wideTable;
    public static final Segment startGuard;
    public static final Segment endGuard;
    public static final Segment quietZone;

    static {
        wideTable = new byte[] { 0x06, 0x11, 0x09, 0x18, 0x05, 0x14, 0x0c, 0x03, 0x12, 0x0a };
        startGuard = new Segment(SegmentType.Guard, (byte)0x04, 0x0a);
        endGuard = new Segment(SegmentType.Guard, (byte)0x03, 0x05, 4);
        quietZone = new Segment(SegmentType.Guard, (byte)20, 0);
    }

    /**
     * Precondition: every char is a digit and the count is even. An odd count makes chars[i+1]
     * throw, and a non-digit gives an index outside wideTable. Empty input yields just the two
     * guards.
     */
    public static List<Segment> encodeInterleaved2of5(String input) {
        // A new list is built on each call so callers can insert segments, but the guard Segment
        // objects are the same static instances every time.
        List<Segment> result = new ArrayList<>();
        result.add(startGuard);

        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; i += 2) {
            byte blackWide = wideTable[Character.getNumericValue(chars[i])];
            byte whiteWide = wideTable[Character.getNumericValue(chars[i+1])];

            int data = 0;

            for (int j = 0 ; j < 5 ;j++) {
                int bitMask = 1 << j;
                boolean blackBit = (blackWide & bitMask) != 0;
                boolean whiteBit = (whiteWide & bitMask) != 0;

                // Black bit j lands on data bit 2j+1 and white bit j on bit 2j; e.g. black 0b00011
                // with white 0b00000 gives 0b1010 = 10.
                data |= (blackBit ? 1 : 0) << (j * 2 + 1);
                data |= (whiteBit ? 1 : 0) << (j * 2 + 0);
            }

            result.add(new Segment(SegmentType.Data, (byte)0x0a, 682, data));
        }

        result.add(endGuard);

        return result;
    }
}
