package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Encodes GS1 128 barcodes
 */
public final class GS1128Encoder extends LinearEncoder {
    /**
     * All encoding goes through the Code 128 encoder; only the barcode type and text are replaced.
     */
    private final Code128Encoder _encoder;

    /**
     * Initializes a new instance of the {@link GS1128Encoder} class.
     */
    public GS1128Encoder(){
        // MOD103 is the default check digit, MOD103 and MOD10103 are accepted, and the character
        // set is Code 128's.
        super(
                CheckDigitAlgorithm.MOD103,
                List.of(
                        CheckDigitAlgorithm.MOD103,
                        CheckDigitAlgorithm.MOD10103
                ),
                Code128Encoder.CHARSET
        );

        _encoder = (Code128Encoder) BarcodeEncoder.getEncoder(BarcodeType.Code128);
    }

    /**
     * Validates the given data to make sure it can be encoded using this encoder
     *
     * @param data the data to be validated.
     * @return the result of the Code 128 encoder's validation
     */
    @Override
    public String validate(String data) {
        return _encoder.validate(data);
    }

    /**
     * Implements the logic to encode using the encoder.
     *
     * @param data    the data to encode using this encoder.
     * @param handler the method passed on to the Code 128 encoder.
     * @return the encoded data.
     */
    @Override
    public BarcodeModel encode(String data, Method handler) {
        // Human-readable text with escape sequences removed.
        var cleanData = Extensions.RemoveEscapeSequences(new Extractor().Extract(data));
        var fullStartWithControlChars = Extensions.ReplaceEscapeSequences("{STARTC}{FNC1}");

        LinearBarcodeModel result;
        // The start-C/FNC1 prefix is added unless data begins with it and has more after it, so
        // data equal to the prefix alone is prefixed again.
        if (!(data.length() > fullStartWithControlChars.length())
                || !data.startsWith(fullStartWithControlChars))
        {
            result = (LinearBarcodeModel) _encoder.encode(fullStartWithControlChars.concat(data), handler);
        } else {
            result = (LinearBarcodeModel) _encoder.encode(data, handler);
        }

        // Segments and check digit come from the Code 128 result; the type becomes GS1128.
        return new LinearBarcodeModel(BarcodeType.GS1128, result.getSegments(), cleanData, result.getCheckDigit());
    }
}
