/*
 * Shared lookup tables and guard segments for the EAN and UPC encoders: GetDataSegment turns a
 * table row and a digit into a data segment of DataSegmentLength, and the static guard segments
 * are reused as the same instances in every model that includes them.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

public class FamilyEanAndUpc {
  protected static final byte DataSegmentLength = 7;


  /**
   * Rows are indexed by table id 0, 1 or 2 and columns by digit 0 to 9; EAN-8 uses rows 0 and 2,
   * and EAN-13 uses all three.
   */
  protected static final byte[][] Tables = {{0xD, 0x19, 0x13, 0x3D, 0x23, 0x31, 0x2F, 0x3B, 0x37, 0xB},
          {0x27, 0x33, 0x1B, 0x21, 0x1D, 0x39, 0x5, 0x11, 0x9, 0x17},
          {0x72, 0x66, 0x6C, 0x42, 0x5C, 0x4E, 0x50, 0x44, 0x48, 0x74}};

  protected static final byte[] TableSelectionEAN = {0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};
  protected static final byte[] TableSelectionUPCE = {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25};
  protected static final byte[] Verify5DigitAddon = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};


  protected static Segment NormalGuardBarPattern = new Segment(SegmentType.Guard, (byte) 3, 5, 0, 21);

  protected static Segment CenterGuardBarPattern = new Segment(SegmentType.Guard, (byte) 5, 10, 0, 341);

  protected static Segment AddonGuardBar = new Segment(SegmentType.Guard, (byte) 4, 11);

  protected static Segment AddonDelineator = new Segment(SegmentType.Guard, (byte) 2, 1);

  public static Segment GetDataSegment(byte tableid, byte number) {
    // There is no range check: a table id above 2 or a digit outside 0 to 9 throws
    // ArrayIndexOutOfBoundsException.
    return new Segment(SegmentType.Data, FamilyEanAndUpc.DataSegmentLength, FamilyEanAndUpc.Tables[tableid][number]);
  }

  public static Segment GetSegment(SegmentType type, byte tableid, byte number, int pattern) {
    return new Segment(type, FamilyEanAndUpc.DataSegmentLength, FamilyEanAndUpc.Tables[tableid][number], 0, pattern);
  }
}
