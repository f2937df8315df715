/*
 * Base for QR encoders. It sets the check digit algorithm to None by default and supplies a
 * validate that rejects null, empty and over-long input before any encoding.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.util.Arrays;
import java.util.List;

public abstract class QrEncoderBase extends Encoder
{
    public QrEncoderBase(CheckDigitAlgorithm checkDigitAlgorithm, List<CheckDigitAlgorithm> checkDigitAlgorithms)
    {
        super(checkDigitAlgorithm, checkDigitAlgorithms);
    }

    public QrEncoderBase()
    {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None));
    }
    @Override
    public String validate(String input)
    {
        // The limit counts Java chars, so 4296 UTF-16 units pass and 4297 fail; the check looks at
        // neither content nor the error correction level.
        int maxLength = 4296;

        if (input == null)
        {
            throw new InvalidArgumentException("input", "");
        }

        if (input.length() == 0)
        {
            throw new InvalidArgumentException(input.getClass() + " must not be empty.", "");
        }

        if (input.length() > maxLength)
        {
            throw new InvalidArgumentException("input too long", "");
        }

        // Valid input is returned unchanged.
        return input;
    }
}
