/*
 * Wraps a QR pixel matrix with its source text and density; the base display text is
 * escape-stripped, while Data keeps the raw string.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.udf.enumerations.BarcodeType;

public class QrBarcodeModel extends BarcodeModel {

    public QrBarcodeModel( String data, double density, boolean[][] pixels)
    {

        super(BarcodeType.QR, data);

        this.Data = data;
        this.Density = density;

        this.Pixels = pixels;
    }





    public String getData() {
        return Data;
    }

    private final String Data;
    private final double Density;

    /// <summary>
/// Gets the pixels of the QR code.
/// </summary>
/// <value>
/// The pixels.
/// </value>
    private final boolean[][] Pixels;

    public double getDensity() {
        return Density;
    }

    public boolean[][] getPixels() {
        // The stored array itself is returned, so callers share it with the model.
        return Pixels;
    }
}
