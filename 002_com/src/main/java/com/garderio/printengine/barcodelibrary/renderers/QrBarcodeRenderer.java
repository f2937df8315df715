/*
 * Renders a QR model as one square per set cell, with the cell side equal to the model's density.
 * measureSize and draw both read the first index of the pixel matrix as the column and the second
 * as the row.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.QrBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

public class QrBarcodeRenderer implements IBarcodeRenderer {
    @Override
    public Point calculatePosition() {
        return new Point(0, 0);
    }

    @Override
    public Size measureSize(BarcodeModel barcodeModel) {
        QrBarcodeModel model = (QrBarcodeModel) barcodeModel;

        // Reads pixels[0] for the height, so the matrix needs at least one column. Example: 25 by
        // 25 cells at density 4 give 100 by 100.
        double width = model.getPixels().length * model.getDensity();
        double height = model.getPixels()[0].length * model.getDensity();

        return new Size(width, height);
    }

    @Override
    public void draw(DrawingContext dc, Brush brush, Pen pen, BarcodeModel barcodeModel) {
        QrBarcodeModel model = (QrBarcodeModel) barcodeModel;
        double density = model.getDensity();

        for (int i = 0; i < model.getPixels().length; i++) {
            for (int j = 0; j < model.getPixels()[i].length; j++) {
                // Each set cell is drawn on its own; neighbouring cells are not merged.
                if (model.getPixels()[i][j]) {
                    dc.DrawRectangle(brush, pen, new Rect(i * density, j * density, density, density));
                }
            }
        }
    }
}
