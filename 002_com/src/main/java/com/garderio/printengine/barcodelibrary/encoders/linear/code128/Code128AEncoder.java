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

/** <summary>Code128A encoder.</summary> */
public class Code128AEncoder extends LinearEncoder
{
    /** <summary>Pattern that recognizes a Code128 force sequence.</summary> */
    private static final String _code128Pattern = "CODE128(A|B|C)\\s?";

    /** <summary>Code128 encoder.</summary> */
    private final Code128Encoder _encoder;

    /** <summary>Initializes new instance of Code128A encoder.</summary> */
    public Code128AEncoder()
    {
        // Only MOD103 is offered as a check digit, and the character set is the one the general
        // Code128 encoder uses.
        super(CheckDigitAlgorithm.MOD103, List.of(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);
        
        // Table selection, bar patterns and the check digit are all handled by the shared Code128
        // encoder.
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

        // Auto means no force sequence was found, so the prefix pins table A. Data that already
        // forces a table passes through unchanged.
        if(extractor.GetCode128Table().equals(ExtractorCode128Table.Auto))
        {
            //Code is Auto mode. Forcing to A mode.
            data = "{CODE128A}" + data;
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
     *     Error correction has no effect in Code128A barcode.
     * </remarks>*/
    @Override
    public BarcodeModel encode(String data, Method eccLevel)
    {
        // find() searches the whole string, so a B or C force sequence anywhere rejects the data.
        if(!Pattern.compile("CODE128([BC])\\s?").matcher(data).find())
        {
            // Only the exact text "CODE128A " with its trailing space counts as already forced.
            if(!Pattern.compile("CODE128A ").matcher(data).find())
            {
                data = Extensions.ReplaceEscapeSequences("CODE128A ") + data;
            }

            LinearBarcodeModel model = (LinearBarcodeModel)this._encoder.encode(data, eccLevel);
            // Removes every "CODE128A " occurrence, not just a leading one, so "CODE128A AB1"
            // reads as "AB1".
            String readableData = Extensions.RemoveEscapeSequences(data.replace("CODE128A ", ""));
            // Segments and check digit are reused, and only the reported type changes to Code128A.
            return new LinearBarcodeModel(BarcodeType.Code128A, model.getSegments(), readableData, model.checkDigit);
        }

        throw new IllegalArgumentException("Argument " + data + " contains invalid data.");
    }
}
