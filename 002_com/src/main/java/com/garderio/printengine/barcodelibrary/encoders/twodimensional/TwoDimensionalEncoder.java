/*
 * Default base for two-dimensional encoders: validate returns an empty string and encode returns
 * null, so a subclass meant for real output must override both, as GS1DataMatrixEncoder does. Its
 * constructor passes None as the check digit algorithm to Encoder.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.List;

public class TwoDimensionalEncoder extends Encoder {
    public TwoDimensionalEncoder(CheckDigitAlgorithm checkDigitAlgorithm, List<CheckDigitAlgorithm> checkDigitAlgorithms) {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None));
    }

    @Override
    public String validate(String input) {
        return "";
    }

    @Override
    public BarcodeModel encode(String data, Method getBytesNative) {
        return null;
    }
}
