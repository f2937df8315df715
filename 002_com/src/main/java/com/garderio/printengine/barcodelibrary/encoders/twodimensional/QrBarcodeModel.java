/*
 * Immutable holder for a QR result: the encoded text, a density value and the pixel grid.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;

public class QrBarcodeModel extends BarcodeModel
{
    private final String Data;
    private final double Density;
    /**
     * Filled by QrEncoder column-first and indexed pixels[x][y]; true marks a dark module.
     */
    private final boolean[][] Pixels;

    public QrBarcodeModel(String data, double density, boolean[][] pixels)
    {
        super(BarcodeType.QR, data);
        // The same text is also passed to the superclass; this copy backs getData.
        Data = data;
        Density = density;
        Pixels = pixels;
    }

    public String getData()
    {
        return Data;
    }

    public double getDensity()
    {
        return Density;
    }

    public boolean[][] getPixels()
    {
        return Pixels;
    }
}
