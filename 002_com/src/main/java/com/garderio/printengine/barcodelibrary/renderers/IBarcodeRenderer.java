package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

/**
 * Draws one kind of barcode model. Sizes and positions are in drawing units.
 */
public interface IBarcodeRenderer {
    /**
     * Offset of the symbol inside its measured box (the quiet zone before the first module).
     */
    Point calculatePosition();

    /**
     * Size of the symbol including its quiet zones.
     */
    Size measureSize(BarcodeModel model);

    /**
     * Draws the symbol with its top-left corner at the context's origin.
     */
    void draw(DrawingContext dc, Brush brush, Pen pen, BarcodeModel model);
}
