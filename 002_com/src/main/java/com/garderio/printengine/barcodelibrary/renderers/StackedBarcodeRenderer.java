/*
 * Draws a stacked barcode row by row: each row is the left guard, then rowLength data segments,
 * then the right guard, and CodablockF adds a border and lines under the rows. The segment list
 * needs the left guard at index 0, the data segments in row order from index 1, and the right
 * guard last. The measured size adds a quiet zone on all four sides.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.stacked.StackedBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.udf.enumerations.BarcodeType;

public class StackedBarcodeRenderer extends SegmentRenderer implements IBarcodeRenderer {
	private int _quietZoneSize;
	
	public StackedBarcodeRenderer(double thinBlockWidth, double blockHeight,
			int quietZoneSize) {
		// The thin width also serves as the wide width.
		super(thinBlockWidth, thinBlockWidth, blockHeight);
		_quietZoneSize = quietZoneSize;
	}

	public int getQuietZoneSize() {
		return _quietZoneSize;
	}

	public void setQuietZoneSize(int quietZoneSize) {
		_quietZoneSize = quietZoneSize;
	}

	@Override
	public Point calculatePosition() {
		// The quiet zone offsets the origin on both axes.
		return new Point((float) (getThinBlockWidth() * getQuietZoneSize()),
				(float) (getThinBlockWidth() * getQuietZoneSize()));
	}

	@Override
	public Size measureSize(BarcodeModel model) {
		Size size = MeasureBarcodeWithoutQuiteZones((StackedBarcodeModel) model);
		if (size == null) {
			return null;
		}
		return new Size(size.getWidth()
				+ (float) (getThinBlockWidth() * getQuietZoneSize() * 2d), size
				.getHeight()
				+ (float) (getThinBlockWidth() * getQuietZoneSize() * 2d));
	}

	@Override
	public void draw(DrawingContext context, Brush brush, Pen pen,
			BarcodeModel model) {
		StackedBarcodeModel barcode = (StackedBarcodeModel) model;
		double offsetY = 0;

		Segment leftGuard = barcode.getSegments().get(0); // star/start
		
		Segment rightGuard = barcode.getSegments().get(
				barcode.getSegments().size() - 1); // stop/end

		// The brush must be a SolidColorBrush or this cast throws; the pen is one thin block wide.
		Pen tmpPen = new Pen((SolidColorBrush) brush, getThinBlockWidth());

		if (barcode.getBarcodeType() == BarcodeType.CodablockF)
			context.DrawRectangle(
					brush,
					tmpPen,
					new Rect(MeasureBarcodeWithoutQuiteZones(barcode)));

		for (int i = 0; i < barcode.getRowCount(); i++) {
			Pair<Double, Double> offsets = DrawSegment(context, brush, pen,
					leftGuard, 0d, offsetY);
			double offsetX = offsets.first;
			double lineStartX = offsetX;
			double y = offsets.second;
			for (int j = 0; j < barcode.getRowLength(); j++) {
				// The +1 skips the left guard: with rowLength 4, row 1 column 0 reads index 5.
				Segment segment= barcode.getSegments().get((barcode.getRowLength() * i + j) + 1);
				Pair<Double, Double> offsets2 = DrawSegment(context, brush, pen,
						segment, offsetX, y);
				offsetX = offsets2.first;
				y = offsets2.second;
			}
			// The CodablockF line runs from the end of the left guard to the end of the row's
			// data, at the y reported after the last data segment.
			if (barcode.getBarcodeType() == BarcodeType.CodablockF)
				context.DrawLine(tmpPen, new Point((float) lineStartX,
						(float) y), new Point((float) offsetX,
						(float) y));
			// The next row starts blockHeight below the y returned by drawing the right guard.
			offsetY = getBlockHeight()
					+ DrawSegment(context, brush, pen, rightGuard, offsetX, y).second;
		}
	}

	public Size MeasureBarcodeWithoutQuiteZones(StackedBarcodeModel barcode) {

		
		Segment leftGuard = barcode.getSegments().get(0); // star/start
		
		Segment rightGuard = barcode.getSegments().get(
				barcode.getSegments().size() - 1); // stop/end


		// Only the guards and the first row's data segments are measured for width, and the height
		// is the left guard's height times rowCount.
		Size size = Measure(leftGuard);
		
		size = new Size(size.getWidth()
				+ Measure(rightGuard).getWidth(), size.getHeight());

		for (int i = 0; i < barcode.getRowLength(); i++) {
			Segment segment = barcode.getSegments().get(i + 1);
			Size temp = Measure(segment);
			size = new Size(size.getWidth() + temp.getWidth(),
					size.getHeight());
		}
		size = new Size(size.getWidth(), size.getHeight()
				* barcode.getRowCount());

		return size;
	}

}
