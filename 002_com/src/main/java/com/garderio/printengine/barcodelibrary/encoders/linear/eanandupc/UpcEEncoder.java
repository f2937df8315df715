/*
 * Builds the UPC-E bar pattern model from either a compressed seven-digit value or an eleven-digit
 * UPC-A value of a compressible shape. A seven-digit value is first expanded to eleven digits so
 * that the supplied check digit method runs on the full form. An eleven-digit value is afterwards
 * compressed to seven. Of those seven, digit 0 is the number system and digits 1 to 6 are drawn;
 * the check digit chooses table A or B for each drawn digit, and the number system can flip that
 * choice. The end uses the six-bar guard defined here instead of the normal stop guard.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * UPC-E encoder
 */
public class UpcEEncoder extends LinearEncoder {
    /**
     * Four patterns accept eleven-digit values whose zero runs compression can remove, and one
     * accepts seven digits starting with 0 or 1.
     */
    private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^([0-1]\\d{4}[1-9][0]{4}[5-9])$", 11);
        put("^([0-1]\\d{3}[1-9][0]{5}\\d)$", 11);
        put("^([0-1]\\d{2}[0-2][0]{4}\\d{3})$", 11);
        put("^([0-1]\\d{2}[3-9][0]{5}\\d{2})$", 11);
        put("^([0-1]\\d{6})$", 7);
    }};

    public UpcEEncoder() {
        super(CheckDigitAlgorithm.MOD10, List.of(CheckDigitAlgorithm.MOD10), CHARSET);
    }

    // UPC-E end guard bar pattern
    public static final Segment SpecialGuardBar = new Segment(SegmentType.Guard, (byte) 6, 21, 0, (1 << 10) | (1 << 8) | (1 << 6) | (1 << 4) | (1 << 2) | (1 << 0));

    @Override
    @SuppressWarnings("Duplicates")
    public BarcodeModel encode(String value, Method checkDigitMethod) {
        // Expand a compressed 7-digit value to its 11-digit UPC-A form for the check digit
        String upcObjectString = value;
        if (value.length() == 7) {
            // The last digit of the compressed form tells where the zeros were removed. For
            // example, 0123452 gives 01220000345, 0123453 gives 01230000045, 0123454 gives
            // 01234000005 and 0123455 gives 01234500005.
            switch (Character.getNumericValue(value.toCharArray()[6])) {
                case 0:
                case 1:
                case 2:
                    upcObjectString = new StringBuilder(value.substring(0, 3)).append(value.charAt(6)).append("0000").append(value.substring(3, 6)).toString();
                    break;
                case 3:
                    upcObjectString = new StringBuilder(value.substring(0, 4)).append("00000").append(value.substring(4, 6)).toString();
                    break;
                case 4:
                    upcObjectString = new StringBuilder(value.substring(0, 5)).append("00000").append(value.charAt(5)).toString();
                    break;
                default:
                    upcObjectString = new StringBuilder(value.substring(0, 6)).append("0000").append(value.charAt(6)).toString();
                    break;
            }
        }

        String checkDigitValue = "";
        try {
            // The check digit is always taken over the eleven-digit form, whether expanded here or
            // given as input.
            checkDigitValue = (String) checkDigitMethod.invoke(null, upcObjectString);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error invoking check digit algorithm", e);
            throw new IllegalStateException("Check digit could not be computed for UPC-E input.", e);
        }

        byte[] dataB;
        try {
            dataB = Extensions.GetBytesForString(value);
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), "Unsupported encoding", e);
            throw new IllegalArgumentException("Unsupported encoding", e);
        }

        for (int i = 0; i < dataB.length; i++) {
            dataB[i] = (byte) Character.getNumericValue((char) dataB[i]);
        }

        // Compress an 11-digit value to its 7-digit UPC-E form
        int convertedUpc1Length = value.length();
        // The branches split on digits 5, 4 and 3, and each one reverses one case of the expansion
        // above; for example, 01220000345 reaches the third branch and becomes 0123452. Because
        // value is overwritten, the returned model carries the seven-digit form while the check
        // digit was computed from the eleven-digit one.
        if (convertedUpc1Length != 7) {
            if (dataB[10] > 4 &&
                    dataB[6] == 0 &&
                    dataB[7] == 0 &&
                    dataB[8] == 0 && dataB[9] == 0 && dataB[5] != 0) {
                value = new StringBuilder()
                        .append(dataB[0])
                        .append(dataB[1])
                        .append(dataB[2])
                        .append(dataB[3])
                        .append(dataB[4])
                        .append(dataB[5])
                        .append(dataB[10]).toString();
            } else if (dataB[5] == 0 && dataB[6] == 0 && dataB[7] == 0 && dataB[8] == 0 && dataB[9] == 0 && dataB[4] != 0) {
                value = new StringBuilder()
                        .append(dataB[0])
                        .append(dataB[1])
                        .append(dataB[2])
                        .append(dataB[3])
                        .append(dataB[4])
                        .append(dataB[10])
                        .append(4).toString();
            } else if (dataB[3] < 3 &&
                    dataB[4] == 0 &&
                    dataB[5] == 0 &&
                    dataB[6] == 0 && dataB[7] == 0) {
                value = new StringBuilder().append(dataB[0])
                        .append(dataB[1])
                        .append(dataB[2])
                        .append(dataB[8])
                        .append(dataB[9])
                        .append(dataB[10])
                        .append(dataB[3]).toString();
            } else {
                value = new StringBuilder().append(dataB[0])
                        .append(dataB[1])
                        .append(dataB[2])
                        .append(dataB[3])
                        .append(dataB[9])
                        .append(dataB[10])
                        .append(3).toString();
            }
        }

        String encodeUpc1 = value;

        // Eight slots: the start guard, the six drawn digits and the closing guard.
        int convertedUpc2Length = 8;
        Segment[] segments = new Segment[convertedUpc2Length];
        int segmentIndex = 0;

        segments[segmentIndex++] = FamilyEanAndUpc.NormalGuardBarPattern;

        byte[] encodeUpc2B;
        try {
            encodeUpc2B = Extensions.GetBytesForString(encodeUpc1);
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), "Unsupported encoding", e);
            throw new IllegalArgumentException("Unsupported encoding", e);
        }

        for (int i = 0; i < encodeUpc2B.length; i++) {
            encodeUpc2B[i] = (byte) Character.getNumericValue((char) encodeUpc2B[i]);
        }

        // The check digit, 0 to 9, is never drawn; it only indexes the UPC-E parity table.
        byte checkChar = (byte) Character.getNumericValue(Objects.requireNonNull(checkDigitValue).toCharArray()[0]);
        for (byte i = 1; i < 7; i++) {
            // Digit i tests bit 6 - i, so digit 1 reads bit 5 and digit 6 reads bit 0. The XOR
            // with the number system digit, 0 or 1, swaps tables A and B when that digit is 1.
            byte table = (byte) ((FamilyEanAndUpc.TableSelectionUPCE[checkChar] & (1 << (6 - i))) == 0 ? 0 : 1);
            table ^= encodeUpc2B[0];
            segments[segmentIndex++] = FamilyEanAndUpc.GetDataSegment(table, encodeUpc2B[i]);
        }

        // After the six data slots the index is 7, the last slot, which takes the six-bar end
        // guard.
        segments[segmentIndex] = UpcEEncoder.SpecialGuardBar;

        return new LinearBarcodeModel(BarcodeType.UPCE, Arrays.asList(segments), value, checkDigitValue);
    }
}
