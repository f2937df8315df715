package com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

/**
 * Family of EAN and UPC bar codes
 */
public class FamilyEanAndUpc {

    /**
     * Length passed with every segment built by GetDataSegment and GetSegment.
     */
    protected static final byte DataSegmentLength = 7;

    /***
     * Tables A,B,C
     * [Table][Digit]
     */
    protected static final byte[][] Tables = {
            // A-Table; Parity=0
            {13, 25, 19, 61, 35, 49, 47, 59, 55, 11},
            // B-Table; Parity=1
            {39, 51, 27, 33, 29, 57, 5, 17, 9, 23},
            // C-Table; Parity=2
            {114, 102, 108, 66, 92, 78, 80, 68, 72, 116}
    };

    /**
     * EAN-13 parity pattern per leading digit.
     * Bit (6 - i) set selects table B for digit i, otherwise table A.
     */
    protected static final byte[] TableSelectionEAN = new byte[]{0, 11, 13, 14, 19, 25, 28, 21, 22, 26};

    /***
     * UPC-E parity pattern per check digit.
     * Bit (6 - i) set selects table B for digit i, otherwise table A;
     * the selection is inverted for number system 1.
     */
    protected static final byte[] TableSelectionUPCE = new byte[]{56, 52, 50, 49, 44, 38, 35, 42, 41, 37};

    /***
     * Five-digit add-on parity pattern per checksum.
     * Bit (4 - i) set selects table B for digit i, otherwise table A.
     */
    protected static final byte[] Verify5DigitAddon = new byte[]{24, 20, 18, 17, 12, 6, 3, 10, 9, 5};

    /**
     * Normal guard bar pattern
     */
    protected static Segment NormalGuardBarPattern = new Segment(SegmentType.Guard, (byte) 3, 5, 0, (1 << 4) | (1 << 2) | (1 << 0));

    /**
     * Center guard bar pattern
     */
    protected static Segment CenterGuardBarPattern = new Segment(SegmentType.Guard, (byte) 5, 10, 0, (1 << 8) | (1 << 6) | (1 << 4) | (1 << 2) | (1 << 0));

    /**
     * Add-on start guard bar pattern
     */
    protected static Segment AddonGuardBar = new Segment(SegmentType.Guard, (byte) 4, 11);

    /**
     * Digit delimiter within add-on
     */
    protected static Segment AddonDelineator = new Segment(SegmentType.Guard, (byte) 2, 1);

    /**
     * Get data segment
     */
    public static Segment GetDataSegment(byte table, byte value) {
        // table must be 0, 1 or 2 and value 0..9. Character.getNumericValue gives -1 for a
        // non-digit, which makes this throw ArrayIndexOutOfBoundsException.
        return new Segment(SegmentType.Data, DataSegmentLength, Tables[table][value]);
    }

    /**
     * Get segment
     */
    public static Segment GetSegment(byte table, byte value) {
        // Same table lookup as GetDataSegment, but the segment is typed Guard and carries a mask
        // with even bits 0 through 12 set. UPC-A builds its first and check digits with it.
        return new Segment(SegmentType.Guard, DataSegmentLength, Tables[table][value], 0, (1 << 12) | (1 << 10) | (1 << 8) | (1 << 6) | (1 << 4) | (1 << 2) | (1 << 0));
    }
}
