package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.udf.enumerations.PositionPoint;

/**
 * A barcode renderer that leaves room for the human-readable text between its guard bars
 * (HRTopMiddle / HRBaseMiddle).
 */
public interface ISupportSpaceForText extends IBarcodeRenderer {
    void DrawWithSpaceForText(DrawingContext dc, Brush brush, Pen pen, BarcodeModel model,
                              double textOffset, double textHeight, PositionPoint position);

    /**
     * The boxes the text parts go into, left to right.
     */
    Rect[] MeasureSpaceForText(BarcodeModel model, double textOffset, double textHeight, PositionPoint position);
}
