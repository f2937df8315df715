/*
 * Wraps the general Code 128 encoder to keep data in table C. validate prefixes a C marker when
 * the extractor reports no table. encode throws on A or B markers, adds the C marker if missing,
 * and delegates to the general encoder. It rebuilds the model as Code128C with readable text.
 */
package com.garderio.printengine.barcodelibrary.code128;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.LinearEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes data for the Code 128 C protocol
 */
public class Code128CEncoder extends LinearEncoder {

    private static final String _code128Pattern = "CODE128(A|B|C)\\s?"; //; This is the pattern of the code for multiple code support.

    /**
     * General Code 128 encoder obtained through BarcodeEncoder; validation and encoding are both
     * forwarded to it.
     */
    private final Code128Encoder _encoder;

    public Code128CEncoder() {
        // The check digit is limited to MOD103, and the character set is taken from the general
        // encoder.
        super(CheckDigitAlgorithm.MOD103, Arrays.asList(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);
        _encoder = (Code128Encoder) BarcodeEncoder.getEncoder(BarcodeType.Code128);
    }

    @Override
    public String validate(String data) {

        Extractor extractor = new Extractor();

        extractor.Extract(data);

        // When the table is Auto, this prefix is "CODE128C " with a trailing space and no braces,
        // unlike the braced form used for tables A and B.
        if (String.valueOf(extractor.GetCode128Table()).equals(String.valueOf(Code128Table.Auto)))
            data = "CODE128C " + data;

        return this._encoder.validate(data);

    }

    @Override
    public BarcodeModel encode(String data, Method cdMethod) {

        Pattern pCodeB = Pattern.compile("CODE128(A|B)\\s?");
        Matcher mCodeB = pCodeB.matcher(data);

        // find matches the A or B marker anywhere in the string, so "12CODE128B34" is rejected.
        if (mCodeB.find()) {
            throw new IllegalArgumentException("Argument " + data + " contains invalid data.");
        }

        Pattern pCodeA = Pattern.compile("CODE128C ");
        Matcher mCodeA = pCodeA.matcher(data);

        // The marker is looked for with its trailing space; without an exact match, the escaped
        // marker goes in front of the data.
        if (!mCodeA.find()) {
            data = Extensions.ReplaceEscapeSequences("CODE128C ") + data;
        }

        LinearBarcodeModel res = (LinearBarcodeModel) this._encoder.encode(data, cdMethod);

        String textWithEscapes = data.replace("CODE128C ", "");

        String text = Extensions.RemoveEscapeSequences(textWithEscapes);

        // The result keeps the delegate's segments and check digit, typed Code128C, with the
        // marker and escapes removed from the text.
        res = new LinearBarcodeModel(
                BarcodeType.Code128C,
                res.getSegments(),
                text,
                res.checkDigit
        );
        return res;

    }
}
