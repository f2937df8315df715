/*
 * Holds a two-dimensional barcode as a list of boolean rows, with true marking a dark module.
 * Height is the number of rows, and width is the length of the first row, or 0 when there are no
 * rows.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.List;

public class MatrixBarcodeModel extends BarcodeModel
{
    private final List<boolean[]> dataMatrix;

    public MatrixBarcodeModel(BarcodeType value, List<boolean[]> dataMatrix, String data)
    {
        super(value, data);
        this.dataMatrix = dataMatrix;
    }

    public List<boolean[]> getDataMatrix()
    {
        return dataMatrix;
    }

    public int getWidth()
    {
        if (dataMatrix == null || dataMatrix.isEmpty())
        {
            return 0;
        }

        // Assumes every row has the same length as the first.
        return dataMatrix.get(0).length;
    }

    public int getHeight()
    {
        return dataMatrix.size();
    }
}
