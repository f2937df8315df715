/*
 * Encodes up to 13 digits as ITF-14. validate accepts only all-digit extracted input of at most 13
 * characters. encode appends the check digit from the supplied static method, pads to an even
 * count, and builds the interleaved segments through Family2of5. When the extractor reports a
 * bearer other than None, quiet-zone segments go on both ends and the bearer setting is copied
 * onto the model.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.twooffive;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interleaved 2 of 5 with up to 13 data digits and a
 * mandatory Modulo-10 checksum. Can be printed with
 * bearer bars around the encoded barcode.
 */
public class ITF14Encoder extends LinearEncoder {

	/**
	 * Keys are regexes that the extracted input must match; validate in this class reads only the
	 * keys, so the null value has no effect here.
	 */
	private final static Map<String, Integer> CHARSET_MAP;

	static {
		CHARSET_MAP = new HashMap<String, Integer>();
		CHARSET_MAP.put("^\\d+$", null);
	}

	public ITF14Encoder() {
		// MOD10 is both the default and the only allowed check digit algorithm.
		super(CheckDigitAlgorithm.MOD10, List.of(CheckDigitAlgorithm.MOD10), CHARSET_MAP);
	}

    @Override
    public BarcodeModel encode(String input, Method checkDigitCalculator) {
	    String checkCalculation = "";
        String checkDigit = "";
        Extractor extractor = new Extractor();
        String cleanInput = extractor.Extract(input);

        try {
            // The method is invoked as static with the clean digits. If it throws, checkDigit
            // stays empty and the barcode is built from the digits alone.
            if (checkDigitCalculator != null) {
                checkDigit = (String) checkDigitCalculator.invoke(null, cleanInput);
                checkCalculation = cleanInput + checkDigit;
            } else {
                checkCalculation = cleanInput;
            }
        } catch (Exception e) {
            checkCalculation = cleanInput;
            Log.e(getClass().getName(), "Error invoking check digit algorithm", e);
        }

        // Interleaved pairs need an even digit count, so an odd count gets a leading zero.
        if (checkCalculation.length() % 2 != 0) {
            // e.g. 12 digits plus a check digit give 13, padded to 14; 13 digits plus a check
            // digit give 14 and stay as they are.
            checkCalculation = "0" + checkCalculation;
        }

        List<Segment> segments = Family2of5.encodeInterleaved2of5(checkCalculation);

        if (extractor.GetInt25ITF14Bearer() != Bearer.None) {
            segments.add(0, Family2of5.quietZone);
            segments.add(Family2of5.quietZone);
        }

        // The human-readable text leaves out any padding zero.
        LinearBarcodeModel barcodeModel = new LinearBarcodeModel(
                BarcodeType.ITF14, segments, cleanInput + checkDigit,  checkDigit);

        barcodeModel.setBearerBars(extractor.GetInt25ITF14Bearer());
        return barcodeModel;
    }

    @Override
    public String validate(String input) {
        if (input == null || input.isEmpty())
            throw new InvalidArgumentException("input cannot be null or empty", "");

        Extractor extractor = new Extractor();
        String extractedInput = extractor.Extract(input);

        if (extractedInput == null || extractedInput.isEmpty())
            throw new InvalidArgumentException("extracted input cannot be empty", "");

        for(Map.Entry<String, Integer> entry : CHARSET_MAP.entrySet()) {
            boolean contains = extractedInput.matches(entry.getKey());
            if (!contains) {
                throw new InvalidArgumentException("Input string contains invalid symbol(s)", input);
            }
        }

        if (extractedInput.length() > 13) {
            throw new InvalidArgumentException("Input string too long", input);
        }

        // Returns the original input, not the extracted digits, so encode has to extract again.
        return input;
    }
}
