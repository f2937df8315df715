/*
 * Holds an already encoded main symbol and its add-on as one barcode model. Its human-readable
 * text is the main text followed by the add-on text.
 */
package com.garderio.printengine.barcodelibrary.encoders.linearwithaddon;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;

public final class LinearWithAddonBarcodeModel extends BarcodeModel {
    private final LinearBarcodeModel mainModel;
    private final LinearBarcodeModel addonModel;

    public LinearWithAddonBarcodeModel(BarcodeType barcodeType, LinearBarcodeModel mainModel, LinearBarcodeModel addonModel) {
        // Both models must be non-null because their text is read here; e.g. main text "1234567"
        // and add-on text "12" give "123456712".
        super(barcodeType, mainModel.getHumanReadableText() + addonModel.getHumanReadableText());
        this.mainModel = mainModel;
        this.addonModel = addonModel;
    }

    public LinearBarcodeModel getMainModel() {
        return mainModel;
    }

    public LinearBarcodeModel getAddonModel() {
        return addonModel;
    }

    /**
     * The check digit comes from the main model only; the add-on contributes none.
     */
    @Override
    public String getCheckDigit() {
        return mainModel.getCheckDigit();
    }
}
