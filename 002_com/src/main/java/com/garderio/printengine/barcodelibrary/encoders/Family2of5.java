/*
 * Encodes a digit string as Interleaved 2 of 5: a start guard, one data segment per digit pair,
 * and an end guard.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

import java.util.ArrayList;
import java.util.List;

public class Family2of5 {
  public static final byte[] wideTable = {0x06, 0x11, 0x09, 0x18, 0x05, 0x14, 0x0C, 0x03, 0x12, 0x0A};

  public static final Segment StartGuard = new Segment(SegmentType.Guard, (byte) 4, 10);
  public static final Segment EndGuard = new Segment(SegmentType.Guard, (byte) 3, 5, 4);

  public static final Segment QuitZone = new Segment(SegmentType.Guard, (byte) 20, 0);


  public static List<Segment> EncodeInterleave2of5(final String input) {
    int digitToEncode;
    byte digitPatternLeft;
    byte digitPatternRight;
    int next;

    final ArrayList<Segment> seglist = new ArrayList<Segment>();
    seglist.add(Family2of5.StartGuard);

    final char[] chars = input.toCharArray();
    // Steps two digits at a time, so the input needs an even length and only digits, or an index
    // goes out of range.
    for (int i = 0; i < chars.length; i += 2) {
      digitToEncode = Character.getNumericValue(chars[i]);
      digitPatternLeft = wideTable[digitToEncode];
      digitPatternRight = wideTable[Character.getNumericValue(chars[i + 1])];

      next = 0;
      int bit2bit;
      for (int j = 0; j < 5; j++) {
        bit2bit = 1 << j;
        // Bit j of the first digit's pattern lands at bit 2j+1 and bit j of the second at bit 2j;
        // two patterns with only bit 0 set give 0x03.
        next |= (((digitPatternLeft & bit2bit) != 0) ? 1 : 0) << j * 2 + 1
                | (((digitPatternRight & bit2bit) != 0) ? 1 : 0) << j * 2;
      }

      seglist.add(new Segment(SegmentType.Data, (byte) 10, 0x02AA, next));
    }

    seglist.add(Family2of5.EndGuard);
    return seglist;
  }
}
