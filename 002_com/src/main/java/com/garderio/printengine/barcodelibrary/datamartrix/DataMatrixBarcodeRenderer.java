/*
 * Draws a matrix barcode model as filled rectangles, one block per set cell. It also reports the
 * size and origin needed to leave a quiet zone of quietZoneSize blocks on each side. measureSize
 * and draw both cast the model to MatrixBarcodeModel, so other model types throw
 * ClassCastException.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.renderers.IBarcodeRenderer;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

import java.util.BitSet;

public class DataMatrixBarcodeRenderer implements IBarcodeRenderer {
    public double blockWidth;
    public double blockHeight;
    public double quietZoneSize;

    public DataMatrixBarcodeRenderer(double blockWidth, double blockHeight, int quietZoneSize) {
        setBlockWidth(blockWidth);
        setBlockHeight(blockHeight);
        setQuietZoneSize(quietZoneSize);
    }

    public double getBlockWidth() {
        return blockWidth;
    }

    public void setBlockWidth(double blockWidth) {
        this.blockWidth = blockWidth;
    }

    public double getBlockHeight() {
        return blockHeight;
    }

    public void setBlockHeight(double blockHeight) {
        this.blockHeight = blockHeight;
    }

    public double getQuietZoneSize() {
        return quietZoneSize;
    }

    public void setQuietZoneSize(double quietZoneSize) {
        this.quietZoneSize = quietZoneSize;
    }

    @Override
    public Point calculatePosition() {
        // The origin is the quiet zone scaled per axis: a zone of 2 with 1.5 by 2.0 blocks gives
        // (3.0, 4.0).
        return new Point(getQuietZoneSize() * getBlockWidth(), getQuietZoneSize() * getBlockHeight());
    }

    @Override
    public Size measureSize(BarcodeModel barcodeModel) {
        int width = ((MatrixBarcodeModel) barcodeModel).getWidth();
        int height = ((MatrixBarcodeModel) barcodeModel).getHeight();
        // A 10 by 10 model with a zone of 2 and 1.5-unit blocks measures (10 + 4) * 1.5 = 21 wide;
        // the width comes from MatrixBarcodeModel.getWidth.
        return new Size((width + 2 * getQuietZoneSize()) * getBlockWidth(), (height + 2 * getQuietZoneSize()) * getBlockHeight());
    }

    @Override
    public void draw(DrawingContext drawingContext, Brush brush, Pen pen, BarcodeModel barcodeModel) {
        MatrixBarcodeModel matrixBarcodeModel = (MatrixBarcodeModel) barcodeModel;
        // Drawing starts at (0, 0) with no quiet-zone offset, and list index 0 is the top row.
        double y = 0;
        for (int i = 0; i < matrixBarcodeModel.getDataMatrix().size(); i++) {
            double x = 0;
            // Each row stops at its BitSet length, the last set cell, since clear cells draw
            // nothing.
            for (int j = 0; j < matrixBarcodeModel.getDataMatrix().get(i).length(); j++) {
                boolean isDigit = matrixBarcodeModel.getDataMatrix().get(i).get(j);
                if (isDigit) {
                    drawingContext.DrawRectangle(brush, pen, new Rect(x, y, getBlockWidth(), getBlockHeight()));
                }
                x += getBlockWidth();
            }
            y += getBlockHeight();
        }
    }
}
