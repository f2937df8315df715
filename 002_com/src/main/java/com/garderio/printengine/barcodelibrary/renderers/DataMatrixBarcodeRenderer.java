/*
 * Lays out a matrix barcode as a grid of equal blocks. measureSize adds a quiet-zone margin of
 * blocks on each side of the model's grid, and calculatePosition gives the grid's top-left offset
 * inside that margin. draw itself starts at 0,0 and does not add that offset.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.MatrixBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

public class DataMatrixBarcodeRenderer implements IBarcodeRenderer {

    //#region Properties

    public double blockWidth;
    public double blockHeight;
    public double quietZoneSize;

    public double getBlockWidth() { return blockWidth; }
    public void setBlockWidth(double blockWidth) {  this.blockWidth = blockWidth; }

    public double getBlockHeight() {
        return blockHeight;
    }
    public void setBlockHeight(double blockHeight) {
        this.blockHeight = blockHeight;
    }

    public double getQuietZoneSize() { return quietZoneSize; }
    public void setQuietZoneSize(double quietZoneSize) {
        this.quietZoneSize = quietZoneSize;
    }

    //#endregion

    //#region Constructor

    public DataMatrixBarcodeRenderer(double blockWidthFactor, double blockHeightFactor, int quietZoneSize) {
        setBlockWidth(blockWidthFactor);
        setBlockHeight(blockHeightFactor);
        // The int quiet zone is stored as a double, counted in blocks rather than pixels.
        setQuietZoneSize(quietZoneSize);
    }

    //#endregion

    //#region Public

    @Override
    public Point calculatePosition() {
        // The margin is the quiet-zone block count times the block size on each axis; with blocks
        // of 2 and a quiet zone of 4 the grid starts at (8, 8).
        return new Point(getBlockWidth() * getQuietZoneSize(), getBlockHeight() * getQuietZoneSize());
    }

    @Override
    public Size measureSize(BarcodeModel barcodeModel) {
        // Any model that is not a MatrixBarcodeModel throws ClassCastException here, and likewise
        // in draw.
        MatrixBarcodeModel dataMatrixBarcodeModel = (MatrixBarcodeModel)barcodeModel;

        // For example, a width of 10 modules with a quiet zone of 1 and blockWidth 2 gives 2 * (10
        // + 2) = 24.
        return new Size(getBlockWidth() * (dataMatrixBarcodeModel.getWidth() + (getQuietZoneSize() * 2)),
                getBlockHeight() * (dataMatrixBarcodeModel.getHeight() + (getQuietZoneSize() * 2)));
    }

    @Override
    public void draw(DrawingContext drawingContext, Brush brush, Pen pen, BarcodeModel barcodeModel) {
        MatrixBarcodeModel dataMatrixBarcodeModel = (MatrixBarcodeModel)barcodeModel;

        double y = 0;

        for (int i = 0; i < dataMatrixBarcodeModel.getDataMatrix().size(); i++) {
            // x restarts for each row, so rows may differ in length without shifting each other.
            double x = 0;

            for (int j = 0; j < dataMatrixBarcodeModel.getDataMatrix().get(i).length; j++) {
                // Only true cells are filled; false cells leave gaps, and no background is drawn.
                if (dataMatrixBarcodeModel.getDataMatrix().get(i)[j]) {
                    drawingContext.DrawRectangle(brush, pen, new Rect(x, y, getBlockWidth(), getBlockHeight()));
                }

                x += getBlockWidth();
            }

            y += getBlockHeight();
        }
    }

    //#endregion
}
