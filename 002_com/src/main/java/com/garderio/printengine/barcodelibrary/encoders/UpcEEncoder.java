/*
 * Builds a UPC-E barcode model from either a 7-digit compressed code or an 11-digit
 * zero-suppressed code. The check digit is always computed on the 11-digit form, while the bars
 * are always drawn from the 7-digit form, so each input length is converted to the other. The
 * check digit's value and the number-system digit together choose the encoding set of each of the
 * six data digits, and a start guard and the special end guard frame the result.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpcEEncoder extends LinearEncoder {
    /// <summary>
/// A dictionary containing the regular expression and the length of valid inputs.
/// </summary>
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        // Accepted shapes are four 11-digit zero-suppressed forms, one per style range, and the
        // 7-digit form whose first digit is 0 or 1.
        put("^([0-1]\\d{4}[1-9][0]{4}[5-9])$", 11); // UPC-E style 0
        put("^([0-1]\\d{3}[1-9][0]{5}\\d)$", 11); // UPC-E style 1
        put("^([0-1]\\d{2}[0-2][0]{4}\\d{3})$", 11); // UPC-E style 2
        put("^([0-1]\\d{2}[3-9][0]{5}\\d{2})$", 11); // UPC-E style 3
        put("^([0-1]\\d{6})$", 7); // 7-digit UPC-E
    }};

    /**
     * Traced through the Segment constructor, this gives six thin blocks: fill bits 0x15 give
     * empty, filled, empty, filled, empty, filled, and height bits 0x0555 give each block height
     * 1.
     */
    public static Segment SpecialGuardBar = new Segment(SegmentType.Guard, (byte)6, 0x15,0,0x0555);

    public UpcEEncoder() {
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10), CHARSET);
    }

    @Override
    public BarcodeModel encode(String input, Method checkDigitMethod) {
        String inputWithDelimiters = null;
        if (input.length() == 7) { // delimiters need to be added
            // The seventh digit is the style that decides where zeros go back in, e.g. 0123453
            // becomes 01230000045, 0123454 becomes 01234000005, 0123450 becomes 01200000345 and
            // 0123457 becomes 01234500007.
            switch(Character.getNumericValue(input.toCharArray()[6])) // retrieve style
            {
                case 3:
                    inputWithDelimiters = input.substring(0, 4) + "00000" + input.substring(4, 6);
                    break;
                case 4:
                    inputWithDelimiters = input.substring(0, 5) + "00000" + input.charAt(5);
                    break;
                case 0:
                case 1:
                case 2:
                    inputWithDelimiters = input.substring(0, 3) + input.charAt(6) + "0000" + input.substring(3, 6);
                    break;
                default:
                    inputWithDelimiters = input.substring(0, 6) + "0000" + input.charAt(6);
                    break;
            }
        }
        else // already in 11 digit format
        {
            inputWithDelimiters = input;
        }
        // calculate check digit
        String checkDigit = "";
        try
        {
            Object[] args = new Object[1];
            args[0] = inputWithDelimiters;
            // Passing an Object[] hands over its element as the single argument; any failure is
            // rethrown with its original cause.
            checkDigit = (String)checkDigitMethod.invoke(null, args);
        }
        catch(Exception e)
        {
            throw new IllegalStateException("Check digit calculation failed", e);
        }

        byte[] inputUtf8 = new byte[0];
        try {
            inputUtf8 = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
        }

        // This first numeric pass over the original input is used only to choose the compression
        // below.
        for(int i = 0; i < inputUtf8.length; i++) {
            inputUtf8[i] = (byte)Character.getNumericValue((char)inputUtf8[i]);
        }


        if (input.length() != 7)
        {
            // compress the 11-digit input to its 7-digit UPC-E form
            if (inputUtf8[10] > 4 && inputUtf8[6] == 0 && inputUtf8[7] == 0 && inputUtf8[8] == 0 && inputUtf8[9] == 0 && inputUtf8[5] != 0)
            {
                // Style 5 to 9: zeros at 6 to 9 and a last digit above 4, e.g. 01234500007 becomes
                // 0123457.
                input = "" + inputUtf8[0] + inputUtf8[1] + inputUtf8[2] + inputUtf8[3] + inputUtf8[4] + inputUtf8[5] + inputUtf8[10];
            }

            else if (inputUtf8[5] == 0 && inputUtf8[6] == 0 && inputUtf8[7] == 0 && inputUtf8[8] == 0 && inputUtf8[9] == 0 && inputUtf8[4] != 0)
            {
                // Style 4: zeros at 5 to 9, with the trailing 4 appended as text, e.g. 01234000005
                // becomes 0123454.
                input = "" + inputUtf8[0] + inputUtf8[1] + inputUtf8[2] + inputUtf8[3] + inputUtf8[4] + inputUtf8[10] + 4;
            }
            else if (inputUtf8[3] < 3 && inputUtf8[4] == 0 && inputUtf8[5] == 0 && inputUtf8[6] == 0 && inputUtf8[7] == 0)
            {
                // Styles 0 to 2: digit 3 moves to the end as the style, e.g. 01200000345 becomes
                // 0123450.
                input = "" + inputUtf8[0] + inputUtf8[1] + inputUtf8[2] + inputUtf8[8] + inputUtf8[9] + inputUtf8[10] + inputUtf8[3];
            }
            else
            {
                // Any other shape is treated as style 3, e.g. 01230000045 becomes 0123453.
                input = "" + inputUtf8[0] + inputUtf8[1] + inputUtf8[2] + inputUtf8[3] + inputUtf8[9] + inputUtf8[10] + 3;
            }
        }

        try {
            // Re-converting the 7-digit form means both input lengths reach the bar loop as seven
            // numeric values.
            inputUtf8 = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
        }

        for(int i = 0; i < inputUtf8.length; i++) {
            inputUtf8[i] = (byte)Character.getNumericValue((char)inputUtf8[i]);
        }

        Segment[] segments =  new Segment[1 + 6 + 1]; /* normal guard + data + special guard bar */
        int segmentIndex = -1;
        segments[++segmentIndex] = FamilyEanAndUpc.NormalGuardBarPattern;

        // This holds the check digit's numeric value, which indexes the UPC-E parity table.
        byte systemDigit = (byte)Character.getNumericValue(checkDigit.toCharArray()[0]);

        for(byte symbolIndex = 1; symbolIndex < 6 + 1; symbolIndex++)
        {
            // Bit 5 of the table entry governs data digit 1 and bit 0 governs digit 6, and a set
            // bit flips the number-system digit's set, so with number system 0 a set bit selects
            // set 1.
            boolean flip = (FamilyEanAndUpc.TableSelectionUPCE[systemDigit] & (1 << (6 - symbolIndex))) != 0;
            segments[segmentIndex + symbolIndex] = FamilyEanAndUpc.GetDataSegment((byte)(inputUtf8[0] ^ (flip ? 1 : 0)), inputUtf8[symbolIndex]);
        }
        // The loop wrote by offset without advancing the index, so the index is moved past the six
        // data slots here.
        segmentIndex += 6;

        segments[++segmentIndex] = SpecialGuardBar;

        // For 11-digit input, the human-readable text is the compressed seven digits.
        BarcodeModel model = new LinearBarcodeModel(BarcodeType.UPCE, Arrays.asList(segments), input, checkDigit);

        return model;

    }
}
