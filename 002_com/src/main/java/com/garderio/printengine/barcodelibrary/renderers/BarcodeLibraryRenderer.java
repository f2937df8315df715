/*
 * Lays out and draws a barcode symbol with its human-readable text, and measures the combined
 * size. getRenderer picks an IBarcodeRenderer for a model. draw and measureSize then make the same
 * three-way choice on the text position: no text, text split into gaps the renderer leaves in the
 * symbol, or a text block placed above or below the symbol by
 * calculateBarcodePositionAndTextSpace. Both first fill an empty text mask on the TextRenderer, so
 * that renderer carries the mask into later calls. All members are static and keep no state of
 * their own.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.LinearWithAddonBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.MatrixBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;

public class BarcodeLibraryRenderer {

    /**
     * Any LinearBarcodeModel gets a linear renderer before its type is checked; add-on symbols get
     * the add-on renderer and module matrices the matrix renderer (GS1 Data Matrix and Aztec with
     * square modules). Other models throw.
     */
    public static IBarcodeRenderer getRenderer(BarcodeModel model, double narrowBarWidth, double barHeight,
                                               int printableHeight, double wideBarRatio){
        if (model instanceof LinearBarcodeModel)
            return new LinearBarcodeRenderer(narrowBarWidth, wideBarRatio, barHeight, printableHeight);
        // QR is matched by barcode type before the add-on and matrix class checks, so any QR model
        // that is not a LinearBarcodeModel reaches QrBarcodeRenderer, whatever its model class.
        if (model.getBarcodeType() == BarcodeType.QR)
            return new QrBarcodeRenderer();
        if (model instanceof LinearWithAddonBarcodeModel)
            return new LinearWithAddonBarcodeRenderer(narrowBarWidth, wideBarRatio, barHeight, printableHeight);
        // Data Matrix receives barHeight as its second argument, whereas the remaining matrix
        // models below receive narrowBarWidth there a second time.
        if (model.getBarcodeType() == BarcodeType.DataMatrix)
            return new DataMatrixBarcodeRenderer(narrowBarWidth, barHeight, printableHeight);
        if (model instanceof MatrixBarcodeModel)
            return new DataMatrixBarcodeRenderer(narrowBarWidth, narrowBarWidth, printableHeight);
        // Reached only by a model that is not linear, add-on or matrix by class and not QR or Data
        // Matrix by type.
        throw new IllegalArgumentException("Unsupported barcodeModel type.");
    }

    /**
     * Same as the full overload with includeCheckDigit true, so the model's check digit is handed
     * to the text renderer.
     */
    public static void draw(DrawingContext context,
                            Brush brush,
                            Pen pen,
                            BarcodeModel model,
                            IBarcodeRenderer renderer,
                            TextRenderer textRenderer){
        draw(context, brush, pen, model, renderer, textRenderer, true);
    }

    /**
     * The symbol is drawn under a translation to the renderer's own position, and the transform is
     * popped straight after, so the text and any later drawing are unaffected. When
     * includeCheckDigit is false, an empty string is passed in place of the check digit.
     */
    public static void draw(DrawingContext context,
                            Brush brush,
                            Pen pen,
                            BarcodeModel model,
                            IBarcodeRenderer renderer,
                            TextRenderer textRenderer,
                            boolean includeCheckDigit){
		
		// The mask is replaced only when it equals the empty string, so a null mask is left as is.
		// The HR positions take the type-specific mask. That mask is empty for types
		// getDefaultMask does not list, so those types keep an empty mask and the check repeats on
		// each call.
		if ("".equals(textRenderer.getTextMask()) && (textRenderer.getTextPosition() == PositionPoint.HRBaseMiddle || 
				textRenderer.getTextPosition() == PositionPoint.HRTopMiddle)){
			textRenderer.setTextMask(getDefaultMask(model));
		} else if ("".equals(textRenderer.getTextMask())){
			// Other positions get one '*' per text character, plus 'C' when a check digit exists.
			textRenderer.setTextMask(createDefaultMask(model.getHumanReadableText(), model.getCheckDigit()));
        }
        if (textRenderer.getTextPosition() == PositionPoint.None) {
            Point barcodePos = renderer.calculatePosition();
            context.PushTransform(new TranslateTransform(barcodePos.getX(), barcodePos.getY()));
            renderer.draw(context, brush, pen, model);
            context.Pop();

        } else if ((textRenderer.getTextPosition() == PositionPoint.HRBaseMiddle ||
                textRenderer.getTextPosition() == PositionPoint.HRTopMiddle) &&
                        renderer instanceof ISupportSpaceForText &&
                        model.getBarcodeType() != BarcodeType.Postnet &&
                        model.getBarcodeType() != BarcodeType.IntelligentMail) {

            // This branch needs a renderer that can leave gaps in the symbol. Postnet,
            // IntelligentMail and renderers without ISupportSpaceForText fall through to the block
            // layout below, even for HR positions.
            ISupportSpaceForText spaceRenderer = (ISupportSpaceForText) renderer;
            double textHeight = textRenderer.MeasureHeight(model);

            Point barcodePos = renderer.calculatePosition();
            context.PushTransform(new TranslateTransform(barcodePos.getX(), barcodePos.getY()));

            spaceRenderer.DrawWithSpaceForText(context, brush, pen, model,
                    textRenderer.getTextOffset(), textHeight, textRenderer.getTextPosition());

            context.Pop();

            // The gaps are measured with the same offset, height and position used to draw, so the
            // text lands in them. They are used after Pop, without the symbol's translation.
            Rect[] spaces = spaceRenderer.MeasureSpaceForText(model,
                    textRenderer.getTextOffset(), textHeight, textRenderer.getTextPosition());
            if (includeCheckDigit)
                textRenderer.DrawSplittedText(context, brush, pen, model.getHumanReadableText(), model.getCheckDigit(), spaces);
            else
                textRenderer.DrawSplittedText(context, brush, pen, model.getHumanReadableText(), "", spaces);
        } else {
            // Zeroed outputs that calculateBarcodePositionAndTextSpace fills in place. For an HR
            // position reaching this branch that method changes neither, so the symbol is drawn at
            // the origin and the text area stays empty.
            Point barcodePos = new Point(0, 0);
            Rect textArea = new Rect(0, 0, 0, 0);
            calculateBarcodePositionAndTextSpace(model, renderer, textRenderer, barcodePos, textArea);
            context.PushTransform(new TranslateTransform(barcodePos.getX(), barcodePos.getY()));

            renderer.draw(context, brush, pen, model);

            context.Pop();
            if (includeCheckDigit)
                textRenderer.DrawText(context, brush, pen, model.getHumanReadableText(), model.getCheckDigit(), textArea);
            else
                textRenderer.DrawText(context, brush, pen, model.getHumanReadableText(), "", textArea);
        }
    }

    /**
     * Returns the bare symbol size when there is no text. In the HR case it returns the symbol
     * widened to the span of the gaps, plus the gap height. Otherwise it returns the wider of text
     * and symbol, with their heights summed. Example: a text area 120 by 12 and a symbol 100 by 50
     * give 120 by 62.
     */
    public static Size measureSize(BarcodeModel model,
                                   IBarcodeRenderer renderer,
                                   TextRenderer textRenderer){
		// The mask is filled exactly as in draw, so a size measured before drawing sees the same
		// mask state as the draw.
		if ("".equals(textRenderer.getTextMask()) && (textRenderer.getTextPosition() == PositionPoint.HRBaseMiddle || 
				textRenderer.getTextPosition() == PositionPoint.HRTopMiddle)){
			textRenderer.setTextMask(getDefaultMask(model));
		} else if ("".equals(textRenderer.getTextMask())){
			textRenderer.setTextMask(createDefaultMask(model.getHumanReadableText(), model.getCheckDigit()));
        }

        Size barcodeSize = renderer.measureSize(model);
        if (textRenderer.getTextPosition() == PositionPoint.None)
            return barcodeSize;
        if ((textRenderer.getTextPosition() == PositionPoint.HRBaseMiddle ||
                textRenderer.getTextPosition() == PositionPoint.HRTopMiddle) &&
                        renderer instanceof ISupportSpaceForText &&
                        model.getBarcodeType() != BarcodeType.Postnet &&
                        model.getBarcodeType() != BarcodeType.IntelligentMail) {
            ISupportSpaceForText spaceRenderer = (ISupportSpaceForText) renderer;

            double textHeight = textRenderer.MeasureHeight(model);
            Rect[] space = spaceRenderer.MeasureSpaceForText(model,
                    textRenderer.getTextOffset(), textHeight, textRenderer.getTextPosition());

            return calculateTotalSize(barcodeSize, space);
        } else {
            Point p = new Point(0, 0);
            Rect textArea = new Rect(0, 0, 0, 0);
            calculateBarcodePositionAndTextSpace(model, renderer, textRenderer, p, textArea);
            return new Size(
                    Math.max(textArea.getWidth(), barcodeSize.getWidth()),
                    barcodeSize.getHeight() + textArea.getHeight());
        }
    }

    /**
     * Results are written into barcodePos and textArea rather than returned, and any field a case
     * does not set keeps its value. The first switch sets vertical placement and the second
     * horizontal placement. None and the HR positions set nothing in either.
     */
    public static void calculateBarcodePositionAndTextSpace(BarcodeModel model,
                                                             IBarcodeRenderer renderer,
                                                             TextRenderer textRenderer,
                                                             Point barcodePos,
                                                             Rect textArea){
        Point barcodeRendererPos = renderer.calculatePosition();
        Size barcodeSize = renderer.measureSize(model);
        Size textSize = textRenderer.MeasureSize(model);

        switch (textRenderer.getTextPosition()) {
            case TopLeft:
            case TopRight:
            case TopMiddle:
                // Text on top pushes the symbol down by the text height plus the offset. Example:
                // renderer y 2, offset 3 and text height 12 give symbol y 17 and text from 0 to
                // 12.
                barcodePos.setY(barcodeRendererPos.getY() + textRenderer.getTextOffset() + textSize.getHeight());
                textArea.setY(0);
                textArea.setHeight(textSize.getHeight());
                break;
            case BottomLeft:
            case BottomRight:
            case BottomMiddle:
                barcodePos.setY(barcodeRendererPos.getY());
                // Below the symbol, the text starts the offset past the symbol's measured height.
                // For example, height 50 and offset 3 give text y 53.
                textArea.setY(barcodeSize.getHeight() + textRenderer.getTextOffset());
                textArea.setHeight(textSize.getHeight());
                break;
            case None:
            case HRTopMiddle:
            case HRBaseMiddle:
                break;
        }

        switch (textRenderer.getTextPosition()) {
            case TopLeft:
            case BottomLeft:
                barcodePos.setX(barcodeRendererPos.getX());
                textArea.setX(barcodeRendererPos.getX());
                textArea.setWidth(textSize.getWidth());
                break;
            case TopRight:
            case BottomRight:
                // When the text is wider than the symbol width less the renderer x, the symbol
                // shifts right. Example: renderer x 5, symbol width 100, text width 110. Since 110
                // > 95, the symbol x is 10 + 10 = 20 and the text takes x 0, width 110. With text
                // width 80, the symbol stays at 5 and the text gets x 5, width 90.
                barcodePos.setX(
                        textSize.getWidth() > barcodeSize.getWidth() - barcodeRendererPos.getX() ?
                                barcodeRendererPos.getX() * 2 + (textSize.getWidth() - barcodeSize.getWidth()) : barcodeRendererPos.getX());
                textArea.setX(
                        textSize.getWidth() > barcodeSize.getWidth() - barcodeRendererPos.getX() ?
                                0 : barcodeRendererPos.getX());
                textArea.setWidth(
                        textSize.getWidth() > barcodeSize.getWidth() - barcodeRendererPos.getX() ?
                                textSize.getWidth() : barcodeSize.getWidth() - barcodeRendererPos.getX() * 2);
                break;
            case TopMiddle:
            case BottomMiddle:
                // Wider text centres the symbol over it: text 120 and symbol 100 add 10 to the
                // symbol x, and the text sits at 0 with width 120. Narrower text spans the symbol
                // less the renderer x on both sides, so x 5 and width 100 give width 90.
                if (textSize.getWidth() > barcodeSize.getWidth()) {
                    double textOffset = (textSize.getWidth() - barcodeSize.getWidth()) / 2;
                    barcodePos.setX(barcodeRendererPos.getX() + textOffset);
                    textArea.setX(0);
                    textArea.setWidth(textSize.getWidth());
                } else {
                    barcodePos.setX(barcodeRendererPos.getX());
                    textArea.setX(barcodeRendererPos.getX());
                    textArea.setWidth(barcodeSize.getWidth() - barcodeRendererPos.getX() * 2);
                }
                break;
            case None:
            case HRTopMiddle:
            case HRBaseMiddle:
                break;
        }
    }
	
	/**
	 * Builds one '*' per character of text and appends 'C' when checkDigit is neither null nor
	 * empty. For example, "12345" with "7" gives "*****C". A null text throws NullPointerException
	 * at length().
	 */
	public static String createDefaultMask(String text, String checkDigit){
		String checkDigitSymbol = "C";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++){
			sb.append("*");
		}
		if (!TextUtils.isEmpty(checkDigit)){
			sb.append(checkDigitSymbol);
		}
		return sb.toString();
	}
	
	/**
	 * Returns a fixed mask containing the 'C' check digit marker for the eight listed UPC and EAN
	 * variants, and the empty string for any other type.
	 */
	public static String getDefaultMask(BarcodeModel model){
		String mask = "";
		switch (model.getBarcodeType()) {
				case UPCE:
					mask = "*%******%C";
					break;
				case UPCA:
					mask = "*%*****%*****%C";
					break;
				case EAN8Ext2:
					mask = "%****%***C%%**%";
					break;
				case EAN8Ext5:
					mask = "%****%***C%%*****%";
					break;
				case EAN8:
					mask = "%****%***C%";
					break;
				case EAN13:
					mask = "*%******%*****C%";
					break;
				case EAN13Ext2:
					mask = "*%******%*****C%%**%";
					break;
				case EAN13Ext5:
					mask = "*%******%*****C%%*****%";
					break;
			}
		return mask;
	}

    /**
     * The text width runs from the left of the first gap to the right of the last, so the array is
     * read as ordered left to right. The height comes from the first gap alone. Example: gaps 0 to
     * 40 and 50 to 95, each 10 high, with a symbol 100 by 50, give 100 by 60. An empty array
     * returns the symbol size unchanged.
     */
    private static Size calculateTotalSize(Size barcodeSize, Rect[] space) {
        if (space.length <= 0)
            return barcodeSize;
        double textWidth = space[space.length - 1].getRight() - space[0].getLeft();
        double textHeight = space[0].getHeight();
        double totalWidth = Math.max(textWidth, barcodeSize.getWidth());
        return new Size(totalWidth, textHeight + barcodeSize.getHeight());
    }
}
