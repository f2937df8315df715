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
import java.util.Arrays;
import java.util.regex.Pattern;

/** <summary>Code128C encoder.</summary> */
public class Code128CEncoder extends LinearEncoder
{
    /** <summary>Pattern that recognizes a Code128 force sequence.</summary> */
    private static final String _code128Pattern = "CODE128(A|B|C)\\s?";

    /** <summary>Code128 encoder.</summary> */
    private final Code128Encoder _encoder;

    /** <summary>Initializes new instance of Code128C encoder.</summary> */
    public Code128CEncoder()
    {
        // Only MOD103 is offered as a check digit, and validation and encoding go through the
        // shared Code128 encoder.
        super(CheckDigitAlgorithm.MOD103, Arrays.asList(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);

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

        // Auto data gets the plain "CODE128C " prefix, not the braced form the A encoder adds.
        // Comparing string forms means a null table does not throw here.
        if(String.valueOf(extractor.GetCode128Table()).equals(String.valueOf(Code128Table.Auto)))
        {
            //Code is Auto mode. Forcing to C mode.
            data = "CODE128C " + data;
        }

        return this._encoder.validate(data);
    }

    /** <summary>Generates a model of a barcode symbol.</summary>
     * <param name="data">The data to encode in the barcode.</param>
     * <param name="eccLevel">Error correction level.</param>
     * <returns>Model of a barcode symbol.</returns>
     * <exception cref="ArgumentException">Thrown when the data forces another Code128 table or cannot be encoded
     * in provided barcode type.</exception>
     * <remarks>
     *     Error correction has no effect in Code128C barcode.
     * </remarks>*/
    @Override
    public BarcodeModel encode(String data, Method eccLevel)
    {
        // An A or B force sequence anywhere in the data rejects it, while an existing C sequence
        // is kept.
        if(!Pattern.compile("CODE128(A|B)\\s?").matcher(data).find())
        {
            // Only the exact text "CODE128C " with its trailing space counts as already forced.
            if(!Pattern.compile("CODE128C ").matcher(data).find())
            {
                data = Extensions.ReplaceEscapeSequences("CODE128C ") + data;
            }

            LinearBarcodeModel model = (LinearBarcodeModel)this._encoder.encode(data, eccLevel);
            // Every "CODE128C " occurrence is removed, so "CODE128C 1234" reads as "1234".
            String readableData = Extensions.RemoveEscapeSequences(data.replace("CODE128C ", ""));
            // Segments and check digit are reused, and only the reported type changes to Code128C.
            return new LinearBarcodeModel(BarcodeType.Code128C, model.getSegments(), readableData, model.checkDigit);
        }

        throw new IllegalArgumentException("Argument " + data + " contains invalid data.");
    }
}
