/*
 * Restricts Code 128 encoding to table B by wrapping the general Code 128 encoder. validate marks
 * data with table B when the extractor finds no table set. encode throws on any A or C marker,
 * prefixes the B marker when needed, and delegates. It then rebuilds the model as Code128B with
 * the markers and escapes stripped from its text.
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
 * Encodes data for the Code 128 B protocol
 */
public class Code128BEncoder extends LinearEncoder {

    private static final String _code128Pattern = "CODE128(A|B|C)\\s?"; //; This is the pattern of the code for multiple code support.

    /**
     * General Code 128 encoder, fetched once in the constructor and used by both methods.
     */
    private final Code128Encoder _encoder;

    public Code128BEncoder() {
        // MOD103 is the only check-digit algorithm offered, and the character set is shared with
        // the general encoder.
        super(CheckDigitAlgorithm.MOD103, Arrays.asList(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);
        _encoder = (Code128Encoder) BarcodeEncoder.getEncoder(BarcodeType.Code128);
    }

    @Override
    public String validate(String data) {

        Extractor extractor = new Extractor();
        extractor.Extract(data);

        // The table is compared by its text form, so any value whose string is "Auto" triggers the
        // "{CODE128B}" prefix.
        if (String.valueOf(extractor.GetCode128Table()).equals(Code128Table.Auto.toString()))
            data = "{CODE128B}" + data;

        return this._encoder.validate(data);

    }

    @Override
    public BarcodeModel encode(String data, Method cdMethod) {

        Pattern pCodeA = Pattern.compile("CODE128(A|C)\\s?");
        Matcher mCodeA = pCodeA.matcher(data);

        // Any "CODE128A" or "CODE128C" found anywhere in the input, with or without a following
        // space, makes encode throw.
        if (mCodeA.find()) {
            throw new IllegalArgumentException("Argument " + data + " contains invalid data.");
        }

        Pattern pCodeB = Pattern.compile("CODE128B ");
        Matcher mCodeB = pCodeB.matcher(data);

        // Only the exact "CODE128B " with its space counts as present; otherwise the escaped form
        // of the marker is prepended.
        if (!mCodeB.find()) {
            data = Extensions.ReplaceEscapeSequences("CODE128B ") + data;
        }

        LinearBarcodeModel res = (LinearBarcodeModel) this._encoder.encode(data, cdMethod);

        String textWithEscapes = data.replace("CODE128B ", "");

        String text = Extensions.RemoveEscapeSequences(textWithEscapes);

        // The returned model keeps the delegate's segments and check digit but carries type
        // Code128B and payload-only text.
        res = new LinearBarcodeModel(
                BarcodeType.Code128B,
                res.getSegments(),
                text,
                res.checkDigit
        );
        return res;

    }
}
