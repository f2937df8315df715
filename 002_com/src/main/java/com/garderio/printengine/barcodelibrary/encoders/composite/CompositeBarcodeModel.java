/*
 * Groups already-encoded barcode models into one barcode, with a placement saying how they are
 * arranged; the base model gets empty text, so the content lives in the components. HibcEncoder
 * builds one from a primary and a secondary symbol.
 */
package com.garderio.printengine.barcodelibrary.encoders.composite;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.ArrayList;
import java.util.List;

public class CompositeBarcodeModel extends BarcodeModel {
    private Placement placement = Placement.Vertical;

    private List<BarcodeModel> components = new ArrayList<>();

    /**
     * Placement stays at its default, Vertical; HibcEncoder uses this constructor.
     */
    public CompositeBarcodeModel(BarcodeType barcodeType, List<BarcodeModel> components) {
        super(barcodeType, "");
        this.components = components;
    }

    public CompositeBarcodeModel(BarcodeType barcodeType, List<BarcodeModel> components, Placement placement) {
        super(barcodeType, "");
        this.components = components;
        this.placement = placement;
    }
    public Placement getPlacement() {
        return placement;
    }

    public List<BarcodeModel> getComponents() {
        return components;
    }

}
