/*
 * Holds the output of a stacked barcode encoder: the segment list, the row length, the row count
 * and whether rows may differ in segment length, with the barcode type and text passed on to
 * BarcodeModel. The variable-length flag is the only value that can change after construction; it
 * is a public field and also has a setter.
 */
package com.garderio.printengine.barcodelibrary.encoders.stacked;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.List;

public class StackedBarcodeModel extends BarcodeModel {
    private List<Segment> segments;

    private int rowLength;

    private int rowCount;

    public boolean rowsHaveVariableSegmentLength;

    public StackedBarcodeModel(BarcodeType barcodeType, List<Segment> segments, int rowLength, int rowCount, String text, boolean rowsHaveVariableSegmentLength)
    {
        super(barcodeType, text);
        // The caller's list is stored as given, and getSegments returns that same reference, so
        // later changes to the list show through the model.
        this.segments = segments;
        this.rowLength = rowLength;
        this.rowCount = rowCount;
        this.rowsHaveVariableSegmentLength = rowsHaveVariableSegmentLength;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public int getRowLength() {
        return rowLength;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean getRowsHaveVariableSegmentLength() {
        return rowsHaveVariableSegmentLength;
    }

    public void setRowsHaveVariableSegmentLength(boolean rowsHaveVariableSegmentLength) {
        this.rowsHaveVariableSegmentLength = rowsHaveVariableSegmentLength;
    }
}
