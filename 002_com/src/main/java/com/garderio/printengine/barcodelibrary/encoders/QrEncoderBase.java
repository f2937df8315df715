/*
 * Base for QR encoders that fixes the check-digit setup and provides a validate step that checks
 * only presence and length, returning the text unchanged.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.util.Arrays;
import java.util.List;

public abstract class QrEncoderBase extends Encoder {
    public QrEncoderBase(CheckDigitAlgorithm algorithm, List<CheckDigitAlgorithm> allowedMask ) {
        super(algorithm, allowedMask);
    }

    /**
     * The default setup uses no check digit and allows only None as the algorithm.
     */
    public QrEncoderBase() {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None));
    }

    @Override
    public String validate(String input) {
        // Null, empty and over-long input each throw, so a 4296-character string passes and one of
        // 4297 does not.
        if(input == null) {
            throw new InvalidArgumentException("input", "");
        }
        if(input.length() == 0) {
            throw new InvalidArgumentException(input.getClass() + " must not be empty.", "");
        }
        if(input.length() > 4296) // Max length of QR input.
        {
            throw new InvalidArgumentException("input too long", "");
        }

        return input;
    }
}
