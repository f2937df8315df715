/*
 * Encodes text as an Aztec symbol with ZXing and copies its module matrix into boolean rows for a
 * MatrixBarcodeModel. encode runs the input through Extractor, passes the extracted text to
 * ZXing's Encoder.encode with that library's default settings, and then reads the resulting
 * BitMatrix one row at a time.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.google.zxing.common.BitArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class AztecEncoder extends TwoDimensionalEncoder {

    public AztecEncoder() {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None));
    }

    @Override
    public BarcodeModel encode(String rawText, Method checksumValidator) {

        Extractor extractor = new Extractor();
        String text = extractor.Extract(rawText);

        AztecCode aztecCode = Encoder.encode(text);

        var rows = new ArrayList<boolean[]>();

        // Rows are copied top to bottom, so list entry 0 is matrix row 0; DataMatrixEncoder
        // instead builds its list from the bottom row up.
        for (int y = 0; y < aztecCode.getMatrix().getHeight(); y++) {
            // Passing null makes getRow allocate a fresh BitArray for each row, sized to the
            // matrix width, so every boolean row has that many entries.
            BitArray rs = aztecCode.getMatrix().getRow(y, null);
            boolean[] row = new boolean[rs.getSize()];
            for (int x = 0; x < rs.getSize(); x++) {
                row[x] = rs.get(x);
            }
            rows.add(row);
        }

        // The model gets the extracted text, not rawText.
        MatrixBarcodeModel model = new MatrixBarcodeModel(BarcodeType.Aztec, rows, text);

        return model;
    }
}
