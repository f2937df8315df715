/*
 * Wraps a list of BitSet rows as a BarcodeModel; height is the row count and width is derived from
 * row 0.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.BitSet;
import java.util.List;

class MatrixBarcodeModel extends BarcodeModel {
    private final List<BitSet> dataMatrix;

    public MatrixBarcodeModel(BarcodeType type, List<BitSet> dataMatrix, String text) {
        super(type, text);
        this.dataMatrix = dataMatrix;
    }

    public List<BitSet> getDataMatrix() {
        return dataMatrix;
    }

    public int getWidth() {
        // length() is one past row 0's highest set cell and one more is added, so the width
        // depends on where that row's last dark cell lies; an empty list throws here.
        return dataMatrix.get(0).length() + 1;
    }

    public int getHeight() {
        return dataMatrix.size();
    }
}
