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
import java.util.regex.Pattern;

/** <summary>Code128B encoder.</summary> */
public class Code128BEncoder extends LinearEncoder
{
    /** <summary>Pattern that recognizes a Code128 force sequence.</summary> */
    private static final String _code128Pattern = "CODE128(A|B|C)\\s?";

    /** <summary>Code128 encoder.</summary> */
    private final Code128Encoder _encoder;

    /** <summary>Initializes new instance of Code128B encoder.</summary> */
    public Code128BEncoder()
    {
        // Only MOD103 is offered as a check digit, and the character set is the general Code128
        // one.
        super(CheckDigitAlgorithm.MOD103, List.of(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);
        
        // Validation and encoding are handled by the shared Code128 encoder.
        this._encoder = (Code128Encoder)BarcodeEncoder.getEncoder(BarcodeType.Code128);
    }

    /** <summary>Validates input data.</summary>
     * @param data The data to be validated.
     * @returns The data, if the encoder successfully validated it.
     * @exception IllegalArgumentException Thrown when the data cannot be validated. */
    @Override
    public String validate(String data)
    {
        Extractor extractor = new Extractor();
        extractor.Extract(data);

        // Unlike the A and C encoders, validation adds no force sequence, so Auto data is
        // validated as plain Code128.
        return this._encoder.validate(data);
    }

    /** <summary>Generates a model of a barcode symbol.</summary>
     * <param name="data">The data to encode in the barcode.</param>
     * <param name="eccLevel">Error correction level.</param>
     * <returns>Model of a barcode symbol.</returns>
     * <exception cref="ArgumentException">Thrown when the data forces another Code128 table or cannot be encoded
     * in provided barcode type.</exception>
     * <remarks>
     *     Error correction has no effect in Code128B barcode.
     * </remarks>*/
    @Override
    public BarcodeModel encode(String data, Method eccLevel)
    {
        // An A or C force sequence anywhere in the data rejects it, with or without trailing
        // whitespace.
        if(!Pattern.compile("CODE128([AC])\\s?").matcher(data).find())
        {
            // Only the exact text "CODE128B " with its trailing space counts as already forced.
            if(!Pattern.compile("CODE128B ").matcher(data).find())
            {
                data = Extensions.ReplaceEscapeSequences("CODE128B ") + data;
            }

            LinearBarcodeModel model = (LinearBarcodeModel)this._encoder.encode(data, eccLevel);
            // Every "CODE128B " occurrence is removed, so "CODE128B ab1" reads as "ab1".
            String readableData = Extensions.RemoveEscapeSequences(data.replace("CODE128B ", ""));
            // Segments and check digit are reused, and only the reported type changes to Code128B.
            return new LinearBarcodeModel(BarcodeType.Code128B, model.getSegments(), readableData, model.checkDigit);
        }

        throw new IllegalArgumentException("Argument " + data + " contains invalid data.");
    }
}
