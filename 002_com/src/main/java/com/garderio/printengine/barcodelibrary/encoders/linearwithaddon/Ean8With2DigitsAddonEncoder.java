/*
 * Encodes a 9-digit string as an EAN-8 symbol with a 2-digit add-on. The two parts go to
 * BarcodeEncoder separately, and the results are joined in a LinearWithAddonBarcodeModel. No check
 * digit algorithm applies at this level, and the checkDigitCalculator argument is ignored.
 */
package com.garderio.printengine.barcodelibrary.encoders.linearwithaddon;

import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ean8With2DigitsAddonEncoder extends LinearEncoder {
    private final static Map<String, Integer> _charsetMap;

    static {
        _charsetMap = new HashMap<String, Integer>();
        // Exactly 9 digits, paired with the length 9.
        _charsetMap.put("^\\d{9}$", 9);
    }

    public Ean8With2DigitsAddonEncoder() {
        super(CheckDigitAlgorithm.None, List.of(CheckDigitAlgorithm.None), _charsetMap);
    }

    @Override
    public BarcodeModel encode(String data, Method checkDigitCalculator) {
        // For input matching the pattern, characters 0 to 6 go to the EAN-8 encoder and 7 to 8 to
        // the add-on; shorter input makes substring throw. Both results are cast to
        // LinearBarcodeModel.
        LinearBarcodeModel mainModel = (LinearBarcodeModel)BarcodeEncoder.encode(BarcodeType.EAN8, data.substring(0, 7));
        LinearBarcodeModel addonModel = (LinearBarcodeModel)BarcodeEncoder.encode(BarcodeType.Ext2, data.substring(7));

        return new LinearWithAddonBarcodeModel(BarcodeType.EAN8Ext2, mainModel, addonModel);
    }
}
