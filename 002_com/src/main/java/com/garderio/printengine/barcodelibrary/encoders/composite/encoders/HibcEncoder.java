/*
 * Checks and encodes HIBC barcode text by matching it against regular expressions built once in
 * the static block: single patterns hold one primary or one secondary field, and double patterns
 * hold a primary field followed by a secondary one. validate only tests for a full match and
 * returns the input unchanged. encode picks the symbology, which is Code39 unless a Settings group
 * lets Extractor supply another. It returns either one symbol or a CompositeBarcodeModel of a
 * primary and a secondary Code39 symbol. Each call compiles the patterns anew.
 */
package com.garderio.printengine.barcodelibrary.encoders.composite.encoders;

import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.composite.CompositeBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.composite.HibcSymbology;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.Code39Encoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.DataMatrixEncoder;
import com.garderio.printengine.exceptions.TemplateRenderingException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Healthcare Industry Bar Code Supplier Standard
 */

public class HibcEncoder extends Encoder {

    private static final String generalDataPattern = "[0-9A-Z]";
    private static final String settingsPattern = "([A-Z][0-9A-Z]{3})";
    private static final String primaryPattern = "(?<I>[A-Z][0-9A-Z]{3})(?<P>" + generalDataPattern + "{1,13})(?<U>\\d)(?<L>L|/)?";
    private static final String secondaryPattern1 = "(?<R>\\d{5})(?<Data>[0-9A-Z]{1,13})$";
    private static final String secondaryPattern2 = "(?<R>\\x24)(?<Data>[0-9A-Z]{1,13})$";
    private static final String secondaryPattern3 = "(?<R>\\x24\\x24)(?<Data>[0-9A-Z]{1,28})$";
    /**
     * Shared start of all patterns: an optional Settings group, then one required leading
     * character.
     */
    private static final String prefix = "^(?<Settings>\\x7B.+\\x7D)?\\x2B";
    private static final String suffix = "$";

    private static final List<String> SinglePatterns = new ArrayList<>();
    private static final List<String> DoublePatterns = new ArrayList<>();

    static {
        SinglePatterns.add(prefix + primaryPattern + suffix);
        SinglePatterns.add(prefix + secondaryPattern1);
        SinglePatterns.add(prefix + secondaryPattern2);
        SinglePatterns.add(prefix + secondaryPattern3);

        // Double patterns put a secondary form directly after the primary field, so the L group
        // decides whether both halves go into one symbol.
        DoublePatterns.add(prefix + primaryPattern + secondaryPattern1);
        DoublePatterns.add(prefix + primaryPattern + secondaryPattern2);
        DoublePatterns.add(prefix + primaryPattern + secondaryPattern3);
    }

    /**
     * Only Code39, with a MOD43 check digit, and DataMatrix are built; Code128 and CodablockF
     * throw TemplateRenderingException.
     */
    private static BarcodeModel CreateSingleModel(HibcSymbology symbology, String input) {
        switch (symbology) {
            case Code39:
                return new Code39Encoder().encode(input, CheckDigitAlgorithm.MOD43);
            case DataMatrix:
                return new DataMatrixEncoder().encode(input);
            default:
                throw new TemplateRenderingException("Unsupported HIBC barcode symbology " + symbology + ".");
        }
    }

    /**
     * Create an instance of the HibcEncoder class.
     */
    public HibcEncoder() {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None));
    }

    /**
     * Validate the input value to this method.
     * If valid, the input is returned. If invalid then an exception is thrown.
     *
     * @param barcode - string to be validated.
     * @return the validated input string.
     */
    @Override
    public String validate(String barcode) {
        if ("".equals(barcode)) {
            throw new IllegalArgumentException("input cannot be null or empty");
        }

        Matcher m;

        // Single patterns are tried first. Example: A123ABC4 after the leading character matches
        // as I=A123, P=ABC, U=4 and is returned as is.
        for (String pattern : SinglePatterns) {
            Pattern r = Pattern.compile(pattern);
            m = r.matcher(barcode);
            if (m.matches()) {
                return barcode;
            }
        }

        for (String pattern : DoublePatterns) {
            Pattern r = Pattern.compile(pattern);
            m = r.matcher(barcode);
            if (m.matches()) {
                if (barcode.substring(0, m.end(4)).length() > 0) {
                    return barcode;
                }
                throw new IllegalArgumentException("input has invalid size");
            }
        }

        // Reached when nothing matches, for instance with lowercase letters, which no pattern
        // admits outside the Settings group.
        throw new IllegalArgumentException("input contains invalid symbol");
    }

    @Override
    public BarcodeModel encode(String barcode, Method callerMethod) {

        Matcher m;
        // Stays Code39 unless the Extractor reports another symbology.
        HibcSymbology hibcSymbology = HibcSymbology.Code39;

        for (String pattern : SinglePatterns) {
            Pattern r = Pattern.compile(pattern);
            m = r.matcher(barcode);
            if (m.matches() && m.group("Settings") != null) {
                String setting = m.group(1);
                if (setting != null && !setting.isEmpty()) {
                    Extractor es = new Extractor();
                    barcode = es.Extract(barcode);
                    hibcSymbology = es.GetHIBCSymbology();
                }
            }
            if (m.matches()) {
                return CreateSingleModel(hibcSymbology, barcode);
            }
        }

        // Returned as null if no double pattern matches; the loop does not stop at a match, so a
        // later matching pattern overwrites an earlier result.
        BarcodeModel barcodeModel = null;
        for (String pattern : DoublePatterns) {
            Pattern r = Pattern.compile(pattern);
            m = r.matcher(barcode);
            if (m.matches() && m.group("Settings") != null) {
                String setting = m.group(1);
                if (setting != null && !setting.isEmpty()) {
                    Extractor es = new Extractor();
                    barcode = es.Extract(barcode);
                    hibcSymbology = es.GetHIBCSymbology();
                    // Re-matched so that the group offsets used below refer to the extracted text.
                    m = r.matcher(barcode);
                }
            }
            if (m.matches()) {
                String lineIndicator = m.group(5);
                // Group 5 is the L group, and a slash keeps everything in one symbol. For example,
                // A123ABC4/12345LOT7 matches with U=4, L=/, R=12345 and Data=LOT7.
                if ("/".equals(lineIndicator)) {
                    barcodeModel = CreateSingleModel(hibcSymbology, barcode);
                } else if (hibcSymbology == HibcSymbology.CodablockF ||
                            hibcSymbology == HibcSymbology.DataMatrix) {
                    throw new IllegalArgumentException("invalid parameter for encoding");
                } else {
                    // The primary symbol is the text through group 4 (U). The secondary symbol is
                    // "+", then everything from group 6 (R) on, then the primary's MOD43 check
                    // digit.
                    LinearBarcodeModel linearBarcodeModel = (LinearBarcodeModel) CreateSingleModel(hibcSymbology, barcode.substring(0, m.end(4)));
                    barcodeModel = new CompositeBarcodeModel(BarcodeType.HIBC, List.of(
                            linearBarcodeModel,
                            CreateSingleModel(hibcSymbology, "+" + barcode.substring(m.start(6)) + linearBarcodeModel.getCheckDigit())
                    ));
                }
            }
        }

        return barcodeModel;
    }

}
