/*
 * Draws a main linear barcode followed by an add-on barcode one quiet zone to its right, and
 * reports the overall size and the rectangles left free for human-readable text. measureSize, draw
 * and MeasureSpaceForText all take their widths from the same thin and wide block widths, so
 * changing a field affects layout, drawing and text placement together. DrawWithSpaceForText walks
 * the main model's segments so that it can place guards differently from data bars, then draws a
 * shortened add-on. Every method casts the model to LinearWithAddonBarcodeModel and throws
 * ClassCastException for any other model.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.LinearWithAddonBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.PositionPoint;

import java.util.ArrayList;
import java.util.List;

public class LinearWithAddonBarcodeRenderer implements ISupportSpaceForText {
  private double thinBlockWidth;
  private double wideBlockWidth;
  private double blockHeight;
  /**
   * Quiet zone length in thin blocks; the methods multiply it by thinBlockWidth to get drawing
   * units.
   */
  private int quietZoneSize;

  public LinearWithAddonBarcodeRenderer(double thinBlockWidth, double wideBlockWidth,
      double blockHeight, int quietZoneSize) {
    super();
    this.thinBlockWidth = thinBlockWidth;
    this.wideBlockWidth = wideBlockWidth;
    this.blockHeight = blockHeight;
    this.quietZoneSize = quietZoneSize;
  }

  public double getThinBlockWidth() {
    return thinBlockWidth;
  }

  public void setThinBlockWidth(double thinBlockWidth) {
    this.thinBlockWidth = thinBlockWidth;
  }

  public double getWideBlockWidth() {
    return wideBlockWidth;
  }

  public void setWideBlockWidth(double wideBlockWidth) {
    this.wideBlockWidth = wideBlockWidth;
  }

  public double getBlockHeight() {
    return blockHeight;
  }

  public void setBlockHeight(double blockHeight) {
    this.blockHeight = blockHeight;
  }

  public int getQuietZoneSize() {
    return quietZoneSize;
  }

  public void setQuietZoneSize(int quietZoneSize) {
    this.quietZoneSize = quietZoneSize;
  }


  @Override
  public Point calculatePosition() {
    return new Point(thinBlockWidth * quietZoneSize, 0);
  }

  @Override
  public Size measureSize(BarcodeModel model) {
    LinearWithAddonBarcodeModel barcode = (LinearWithAddonBarcodeModel) model;
    // Three quiet-zone widths are reserved; draw uses one of them as the gap between main symbol
    // and add-on. For example, thinBlockWidth 2 and quietZoneSize 10 reserve 60 units before any
    // bars are counted.
    double barcodeWidth = thinBlockWidth * quietZoneSize * 3;
    barcodeWidth += (barcode.getMainModel().getThinBarCount()
        + barcode.getAddonModel().getThinBarCount()) * thinBlockWidth;
    barcodeWidth += (barcode.getMainModel().getWideBarCount()
        + barcode.getAddonModel().getWideBarCount()) * wideBlockWidth;
    return new Size(barcodeWidth, blockHeight);
  }

  @Override
  public void draw(DrawingContext context, Brush brush, Pen pen, BarcodeModel model) {
    LinearWithAddonBarcodeModel barcode = (LinearWithAddonBarcodeModel) model;
    SegmentRenderer segmentRenderer =
        new SegmentRenderer(thinBlockWidth, wideBlockWidth, blockHeight);
    // The main blocks are drawn at the current origin, and their measured width then places the
    // add-on one quiet zone further right.
    List<Block> blocks = barcode.getMainModel().GetBlocks();
    segmentRenderer.Draw(context, brush, pen, blocks);
    double mainModelWidth = segmentRenderer.Measure(blocks.toArray(new Block[] {})).getWidth();
    context.PushTransform(
        new TranslateTransform(thinBlockWidth * quietZoneSize + mainModelWidth, 0));
    segmentRenderer.Draw(context, brush, pen, barcode.getAddonModel().GetBlocks());
    context.Pop();
  }

  @Override
  public void DrawWithSpaceForText(DrawingContext context, Brush brush, Pen pen, BarcodeModel model,
      double textSpace, double fullHeight, PositionPoint positionPoint) {
    final LinearWithAddonBarcodeModel barcode = (LinearWithAddonBarcodeModel) model;

    // For BottomMiddle, HRBaseMiddle, BottomLeft and BottomRight the main data bars start at y 0;
    // any other position pushes them down by fullHeight plus textSpace thin blocks.
    final boolean isTopTextSpace =
        positionPoint == PositionPoint.BottomMiddle ||
        positionPoint == PositionPoint.HRBaseMiddle ||
        positionPoint == PositionPoint.BottomLeft ||
        positionPoint == PositionPoint.BottomRight;


    // HRTopMiddle replaces HRBaseMiddle in this list, so HRBaseMiddle lowers only the add-on and
    // HRTopMiddle lowers only the main bars.
    final boolean isAddonTopTextSpace =
        positionPoint == PositionPoint.BottomMiddle ||
        positionPoint == PositionPoint.HRTopMiddle ||
        positionPoint == PositionPoint.BottomLeft ||
        positionPoint == PositionPoint.BottomRight;

    double offsetX = 0;
    // Example: fullHeight 20, textSpace 5 and thinBlockWidth 2 give offsetY 30 when the position
    // is not in the list above.
    double offsetY = isTopTextSpace ? 0 : fullHeight + (textSpace * thinBlockWidth);
    double addonOffsetY = isAddonTopTextSpace ? fullHeight / 2.0d : fullHeight + (textSpace * thinBlockWidth);


    // Guards are half of fullHeight taller than data bars and are drawn at half of offsetY, so
    // with offsetY 30 a guard starts at 15 while data bars start at 30.
    final SegmentRenderer guardRenderer =
        new SegmentRenderer(thinBlockWidth, wideBlockWidth, fullHeight / 2 + blockHeight);
    final SegmentRenderer segmentRenderer =
        new SegmentRenderer(thinBlockWidth, wideBlockWidth, blockHeight);
    // Add-on bars are shortened by half of fullHeight; a fullHeight above twice blockHeight gives
    // this renderer a negative height.
    final SegmentRenderer addonSegmentRenderer =
        new SegmentRenderer(thinBlockWidth, wideBlockWidth, blockHeight - (fullHeight / 2.0d));

    // Only Guard and Data segments are drawn and advance offsetX; a segment of any other type is
    // skipped and takes no horizontal space.
    for (Segment segment : barcode.getMainModel().getSegments()) {
      final List<Block> blocks = segment.GetAllBlocks();
      if (segment.GetSegmentType() == SegmentType.Guard) {
        context.PushTransform(new TranslateTransform(offsetX, offsetY / 2));
        guardRenderer.Draw(context, brush, pen, blocks);
        context.Pop();
        offsetX += guardRenderer.Measure(blocks.toArray(new Block[] {})).getWidth();
      } else if (segment.GetSegmentType() == SegmentType.Data) {
        context.PushTransform(new TranslateTransform(offsetX, offsetY));
        segmentRenderer.Draw(context, brush, pen, blocks);
        context.Pop();
        offsetX += segmentRenderer.Measure(blocks.toArray(new Block[] {})).getWidth();
      }
    }

    final double addonOffsetX = offsetX + (thinBlockWidth * quietZoneSize);

    context.PushTransform(new TranslateTransform(addonOffsetX, addonOffsetY));
    addonSegmentRenderer.Draw(context, brush, pen, barcode.getAddonModel().GetBlocks());
    context.Pop();
  }

  @Override
  public Rect[] MeasureSpaceForText(BarcodeModel model, double textSpace, double fullHeight,
      PositionPoint positionPoint) {
    LinearWithAddonBarcodeModel barcode = (LinearWithAddonBarcodeModel) model;
    SegmentRenderer segmentRenderer =
        new SegmentRenderer(thinBlockWidth, wideBlockWidth, blockHeight);
    final double quietZone = thinBlockWidth * quietZoneSize;

    // The main text rectangles sit below the bars, at textSpace plus blockHeight, for the three
    // bottom positions and HRBaseMiddle, and otherwise at y 0.
    final boolean isTopTextSpace =
        positionPoint == PositionPoint.BottomMiddle ||
        positionPoint == PositionPoint.BottomLeft ||
        positionPoint == PositionPoint.BottomRight ||
        positionPoint == PositionPoint.HRBaseMiddle;

    // The HR positions split the main text area around data runs and add quiet-zone rectangles at
    // both ends; every other position gets one rectangle over the whole main symbol.
    final boolean isBarcodeTextSpace =
        positionPoint == PositionPoint.HRBaseMiddle ||
        positionPoint == PositionPoint.HRTopMiddle;

    // The add-on text rectangle sits at y 0 for HRBaseMiddle and the three top positions, and
    // below the bars otherwise.
    final boolean isAddonTextSpaceOnTop =
        positionPoint == PositionPoint.HRBaseMiddle ||
        positionPoint == PositionPoint.TopMiddle ||
        positionPoint == PositionPoint.TopLeft ||
        positionPoint == PositionPoint.TopRight;

    final double textSpaceY = isTopTextSpace ? textSpace + blockHeight : 0;
    final double addonTextSpaceY = isAddonTextSpaceOnTop ? 0 : textSpace + blockHeight;

    double offsetX;
    final List<Rect> rectangles = new ArrayList<>();
    final List<Segment> segments = barcode.getMainModel().getSegments();

    if (isBarcodeTextSpace) {
      rectangles.add(new Rect(0, textSpaceY, quietZone, fullHeight));
      offsetX = quietZone;
      double offsetDataX = offsetX;
      // Consecutive segments of the same type form one run. The empty while loop moves j to the
      // first segment of a different type, the widths of segments i to j-1 are summed, and i = j -
      // 1 makes the loop resume at j. For the types Guard, Data, Data, Guard this gives runs of 1,
      // 2 and 1 segments and one data rectangle.
      for (int i = 0; i < segments.size(); i++) {
        final Segment segment = segments.get(i);
        int j = i;
        while (++j < segments.size()
            && segment.GetSegmentType() == segments.get(j).GetSegmentType()) {}

        double width = 0;
        for (int k = i; k < j; k++) {
          width += segmentRenderer.Measure(segments.get(k).GetAllBlocks().toArray(new Block[] {}))
              .getWidth();
        }
        i = j - 1;
        if (segment.GetSegmentType() == SegmentType.Data) {
          rectangles.add(new Rect(offsetDataX, textSpaceY, width, fullHeight));
        }
        offsetDataX += width;
      }
      rectangles.add(new Rect(offsetDataX, textSpaceY, quietZone, fullHeight));
      offsetX = offsetDataX + quietZone;
    } else {
      double width =
          segmentRenderer.Measure(barcode.getMainModel().GetBlocks().toArray(new Block[] {}))
              .getWidth();
      rectangles.add(new Rect(quietZone, textSpaceY, width, fullHeight));
      // The add-on x is the main width plus two quiet zones, the same layout as the branch above.
      offsetX = width + quietZone + quietZone;
    }

    double width =
        segmentRenderer.Measure(barcode.getAddonModel().GetBlocks().toArray(new Block[] {}))
            .getWidth();
    // Every rectangle, including the quiet-zone ones, has fullHeight as its height.
    rectangles.add(new Rect(offsetX, addonTextSpaceY, width, fullHeight));
    return rectangles.toArray(new Rect[] {});
  }
}
