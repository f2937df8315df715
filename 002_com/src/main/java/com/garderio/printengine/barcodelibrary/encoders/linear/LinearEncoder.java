/*
 * Base for linear encoders that validates input against a charset map. Its keys are regular
 * expressions and its values are a required length, or null for any length; subclasses pass the
 * map to the constructor.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear;

import android.text.TextUtils;

import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearEncoder  extends Encoder {

    private final Map<String, Integer> _charset;

    public LinearEncoder(final CheckDigitAlgorithm currentDigitAlgorithm, final List<CheckDigitAlgorithm> supportedCheckDigitAlgorithms, final Map<String, Integer> charset) {
        super(currentDigitAlgorithm, supportedCheckDigitAlgorithms);
        _charset = charset;
    }

    /**
     *
     * @param value - string to be validated.
     * @return the input with escape sequences removed.
     */
    @Override
    public String validate(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new InvalidArgumentException("input cannot be null or empty", "");
        }

        final String rawValue = value;
        // The checks below, and the returned value, use the text after escape-sequence removal;
        // error messages show the raw input.
        value = Extensions.RemoveEscapeSequences(value);
        boolean isAnySetValid = false;
        boolean isLengthCheckPassed = false;

        // Entries are checked in the map's key order, and the first one whose length fits and
        // whose regex finds a match returns the value. find() accepts a partial match, so patterns
        // must anchor themselves, as Codabar's does with ^ and $.
        for (String currentPattern : _charset.keySet()) {
            Map.Entry<String, Integer> regex = new AbstractMap.SimpleEntry<>(currentPattern, _charset.get(currentPattern));
            isLengthCheckPassed = false;

            if (regex.getValue() == null || regex.getValue() == value.length()) {
                isLengthCheckPassed = true;
            }

            // Remembers whether any length check passed, which chooses the error message below.
            isAnySetValid |= isLengthCheckPassed;

            Matcher matchRegEx = Pattern.compile(regex.getKey()).matcher(value);

            if (isLengthCheckPassed && matchRegEx.find()) {
                return value;
            }
        }

        // Example: with one entry requiring 8 characters, 1234 fails every length check and gets
        // the invalid-number-of-symbols message, while 12345678 with a disallowed symbol gets the
        // invalid-symbols message.
        if (isAnySetValid) {
            throw new InvalidArgumentException("input contains invalid symbols", rawValue);
        } else {
            throw new InvalidArgumentException("input contains invalid number of symbols", rawValue);
        }
    }

    @Override
    public BarcodeModel encode(String text, Method callerMethod) {
        return null;
    }
}
