/*
 * Encodes an even number of digits as Interleaved 2 of 5, with an optional check digit. validate
 * strips escape sequences, extracts the digits and checks them against CHARSET. encode extracts
 * again, appends the check digit from the supplied static method if there is one, and rejects an
 * odd total. It then passes the digits to Family2of5, adding quiet zones when the extractor
 * reports a bearer.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.twooffive;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.barcodelibrary.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interleaved 2 of 5, variable length - even number of digits,
 * with optional Modulo-10 checksum. Can be printed with
 * bearer bars around the encoded barcode.
 */
public class Interleaved2of5Encoder extends LinearEncoder {
    /**
     * Built with double-brace initialisation; the null value means validate accepts any length for
     * this pattern.
     */
    private final static Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^\\d+$", null);
    }};

    public Interleaved2of5Encoder() {
        // MOD10 is the default; None is also allowed, so the digit count may come from the input
        // alone.
        super(CheckDigitAlgorithm.MOD10,
                Arrays.asList(
                        CheckDigitAlgorithm.MOD10,
                        CheckDigitAlgorithm.None),
                CHARSET);
    }

    @Override
    public String validate(String input) {
        if (TextUtils.isEmpty(input)) {
            throw new InvalidArgumentException("input is null or empty", "");
        }

        String escapedInput = Extensions.RemoveEscapeSequences(input);
        String extractedInput = new Extractor().Extract(escapedInput);

        if (TextUtils.isEmpty(extractedInput)) {
            throw new InvalidArgumentException("extractedInput is null or empty", "");
        }

        boolean validLength = false;

        for (Map.Entry<String, Integer> entry : CHARSET.entrySet()) {
            // Accumulates with OR across entries, so once one entry has an unlimited or matching
            // length, the length counts as valid for every later entry too.
            validLength |= (entry.getValue() == null || entry.getValue() == extractedInput.length());

            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(extractedInput);

            // The pattern is anchored at both ends, so find succeeds only when the whole string is
            // digits.
            if (validLength && matcher.find()) {
                return  escapedInput;
            }
        }

        // With the single null-valued entry, validLength is always true here, so only the
        // invalid-symbol error can be thrown.
        if (validLength) {
            throw new InvalidArgumentException("input contains invalid symbol", "");
        } else {
            throw new InvalidArgumentException("input contains invalid length", "");
        }
    }

	@Override
	public BarcodeModel encode(String input, Method checkDigitCalculator) {
        Extractor extractor = new Extractor();
        String cleanInput = extractor.Extract(input);
		String checkDigit = "";
		String checkDigitCalculation = "";

		try {
			if (checkDigitCalculator != null) {
				checkDigit = (String) checkDigitCalculator.invoke(null, cleanInput);
				checkDigitCalculation = cleanInput + checkDigit;
			} else {
				checkDigitCalculation = cleanInput;
			}
		} catch (Exception e) {
			checkDigitCalculation = cleanInput;
			Log.e(getClass().getName(), "Error invoking check digit algorithm", e);
		}

		// Parity is checked after the check digit is added, and validate does not check it. "1234"
		// with MOD10 becomes five digits and is rejected, while "12345" becomes six and passes.
		if (checkDigitCalculation.length() % 2 != 0) {
			throw new InvalidArgumentException("input has invalid length", "");
		}

        List<Segment> segments = Family2of5.encodeInterleaved2of5(checkDigitCalculation);

        if (extractor.GetInt25Bearer() != Bearer.None) {
            segments.add(0, Family2of5.quietZone);
            segments.add(Family2of5.quietZone);
        }

        // The human-readable text is the clean input without the check digit, which is passed
        // separately.
        LinearBarcodeModel barcodeModel = new LinearBarcodeModel(
                BarcodeType.Interleaved2of5, segments, cleanInput, checkDigit);

        barcodeModel.setBearerBars(extractor.GetInt25Bearer());
        return barcodeModel;
	}
}
