/*
 * Formats a barcode's human-readable text through a mask and draws or measures it as a rich-text
 * entity, using the renderer RendererFactory returns for one fixed key. In a mask, '*' takes the
 * next character of the text, 'C' inserts check-digit characters, '%' splits the mask into pieces
 * for separate rectangles, and any other character is copied as is. Measuring and drawing both
 * build the entity through CreateRichTextEntity, so both use the same font and alignment settings.
 * Horizontal placement inside a rectangle follows textPosition, and the vertical position is the
 * rectangle's top.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.ArrayList;
import java.util.Optional;

public class TextRenderer {
    private UdfFont textFont;
    private PositionPoint textPosition;
    private double textOffset;
    private double fontSize;
    private String textMask;
    /**
     * Pixels per inch, used to turn pixel positions into the inch units the entity position takes.
     */
    private static final int _wpfDpi = 96;

    public TextRenderer(String textMask, UdfFont textFont, PositionPoint textPosition, double textOffset, double fontSize) {
        this.textFont = textFont;
        this.textPosition = textPosition;
        this.textOffset = textOffset;
        this.fontSize = fontSize;
        this.textMask = textMask;
    }

    /**
     * The size comes from the shared renderer, and the rectangle is always anchored at the origin.
     */
    private Rect MeasureTextSize(String text) {
        RichTextEntity rte = CreateRichTextEntity(text);

        var renderer = RendererFactory.GetRenderer("CFBE4EB0-037B-11DE-8C30-0800200C9A66");
        Size size = renderer.Measure(rte);

        return new Rect(new Point(0,0), size);
    }

    /**
     * Assigns one font object to the document and to each of its paragraphs and runs after the
     * text is set, so every run uses the same font. Horizontal alignment is applied afterwards by
     * DrawMaskedText through its offset.
     */
    private RichTextEntity CreateRichTextEntity(String text) {
        RichTextEntity rte = new RichTextEntity();
        RichTextDocument doc = new RichTextDocument();
        UdfFont font = this.getTextFont().clone();
        doc.setFont(font);
        doc.setText(text);
        doc.setTextAlignment(TextAlignment.Left);

        for (RichTextParagraph p : doc.getParagraphs()) {
            p.setFont(font);
            for (RichTextRun r : p.getRuns()) {
                r.setFont(font);
            }
        }

        rte.setValue(doc);
        return rte;
    }

    public UdfFont getTextFont() {
        return textFont;
    }

    public void setTextFont(UdfFont textFont) {
        this.textFont = textFont;
    }

    public PositionPoint getTextPosition() {
        return textPosition;
    }

    public void setTextPosition(PositionPoint textPosition) {
        this.textPosition = textPosition;
    }

    public double getTextOffset() {
        return textOffset;
    }

    public void setTextOffset(double textOffset) {
        this.textOffset = textOffset;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextMask() {
        return textMask;
    }

    public void setTextMask(String textMask) {
        this.textMask = textMask;
    }

    /**
     * Masks with an empty check digit, so each 'C' becomes '#'. Empty text is replaced by a single
     * space, so a non-empty string is always measured.
     */
    public Size MeasureSize(BarcodeModel model) {
        String text = MaskText(model.getHumanReadableText(), "");

        if (TextUtils.isEmpty(text)) {
            text = " ";
        }

        Rect rect = MeasureTextSize(text);
        Size s = new Size(rect.getWidth(), rect.getHeight());
        return s;
    }

    /**
     * An empty or null mask returns the text unchanged. With a single 'C' the whole check digit is
     * inserted; with two or more, each 'C' takes the next check-digit character and repeats the
     * last one once they run out. A '*' past the end of the text, or a 'C' with an empty check
     * digit, yields '#'. Examples: mask '**-**C', text '1234' and check '7' give '12-347'; mask
     * '*CC', text '5' and check '9' give '599'.
     */
    public String MaskText(String humanReadableText, String checkDigit) {
        if (TextUtils.isEmpty(getTextMask())) {
            return humanReadableText;
        }

        StringBuilder tempStringBuilder = new StringBuilder();
        int ccount = 0;
        boolean isMoreThanOneCharacterC = false;

        // Stops counting at the second 'C', which is all the mode decision needs.
        for (char c : getTextMask().toCharArray()) {
            if (String.valueOf(c).equals("C")) {
                ccount++;
            }

            if (ccount > 1) {
                isMoreThanOneCharacterC = true;
                break;
            }
        }
        int currentIndex = 0;
        int humanReadableTextIndex = 0;

        for (int i = 0; i < getTextMask().length(); i++) {
            if (String.valueOf(getTextMask().toCharArray()[i]).equals("*")) {
                if (humanReadableTextIndex < humanReadableText.length())
                {
                    char c = humanReadableText.toCharArray()[humanReadableTextIndex];
                    tempStringBuilder.append(c);
                    humanReadableTextIndex++;
                    continue;
                }

                tempStringBuilder.append("#"); // Allow fallback behaviour for mask mismatch
                continue;
            }

            if (String.valueOf(getTextMask().toCharArray()[i]).equals("C"))
            {
                if (!"".equals(checkDigit)) {
                    if (isMoreThanOneCharacterC) {
                        if (checkDigit.length() > currentIndex) {
                            char c = checkDigit.toCharArray()[currentIndex];
                            tempStringBuilder.append(c);
                            currentIndex += 1;
                            continue;
                        } else {
                            tempStringBuilder.append(checkDigit.toCharArray()[checkDigit.length() - 1]);
                            continue;
                        }
                    } else {
                        tempStringBuilder.append(checkDigit);
                        continue;
                    }
                }

                tempStringBuilder.append("#"); // Allow fallback behaviour for mask mismatch
                continue;
            }

            tempStringBuilder.append(getTextMask().toCharArray()[i]);
        }

        return tempStringBuilder.toString();
    }

    public void DrawText(DrawingContext dc, Brush brush, Pen pen, String variableValue, String checkDigitValue, Rect textRect) {
        var maskedText = MaskText(variableValue, checkDigitValue);
        DrawMaskedText(dc, brush, pen, maskedText, textRect);
    }

    /**
     * Pairs mask piece i with rectangle i and ignores the surplus of whichever array is longer; an
     * empty piece leaves its rectangle blank. For example, with an array from MeasureSpaceForText,
     * piece 0 goes in the left quiet-zone rectangle and piece 1 in the first data run.
     */
    public void DrawSplittedText(DrawingContext dc, Brush brush, Pen pen, String variableValue, String checkDigitValue, Rect[] rects) {
        var maskedText = MaskAndSplitText(variableValue, checkDigitValue);
        for (int i = 0; i < Math.min(maskedText.length, rects.length); i++) {
            if (maskedText[i] == null || TextUtils.isEmpty(maskedText[i])) {
                continue;
            }
            DrawMaskedText(dc, brush, pen, maskedText[i], rects[i]);
        }
    }

    /**
     * Example: a centred position with a rectangle at left 10 and width 50 and text 20 wide puts
     * the text at x 25. Right positions would put it at x 40, and positions not listed keep x 0.
     */
    public void DrawMaskedText(DrawingContext dc, Brush brush, Pen pen, String maskedText, Rect textRect)
    {
        Rect bounds = MeasureTextSize(maskedText);

        Point offset = new Point(0, 0);
        switch (this.getTextPosition()) {
            case TopMiddle:
            case BottomMiddle:
            case HRBaseMiddle:
            case HRTopMiddle:
                offset.setX(textRect.getLeft() + (textRect.getWidth() - bounds.getWidth()) / 2.0);
                break;
            case TopRight:
            case BottomRight:
                offset.setX(textRect.getLeft() + (textRect.getWidth() - bounds.getWidth()));
                break;
            case TopLeft:
            case BottomLeft:
                offset.setX(textRect.getLeft());
                break;
            default:
                break;
        }

        RichTextEntity rte = this.CreateRichTextEntity(maskedText);
        // Only a solid brush passes its colour to the text; other brushes leave the fore colour
        // unset here.
        if (brush instanceof SolidColorBrush) {
            SolidColorBrush solidBrush = (SolidColorBrush)brush;
            rte.setForeColor(solidBrush.getColor());
        }

        IRenderer renderer = RendererFactory.GetRenderer("CFBE4EB0-037B-11DE-8C30-0800200C9A66");

        // Entity position is in inches; the override takes it back in device-independent pixels
        rte.setPosition(new Point((offset.getX() - bounds.getLeft()) / _wpfDpi, textRect.getTop() / _wpfDpi));

        RenderOverride renderOverride = new RenderOverride();
        renderOverride.setPositionOffset(Optional.of(new Point(rte.getPosition().getX() * _wpfDpi, rte.getPosition().getY() * _wpfDpi)));
        renderer.Render(dc, rte , DrawMode.Design, renderOverride);
    }

    /**
     * Unlike MaskText, every 'C' appends the whole check digit, and an empty check digit adds
     * nothing instead of '#'. The text index carries across pieces, so the text flows from one
     * piece into the next: mask '*%***%***' with text '1234567' gives '1', '234', '567'.
     * String.split drops trailing empty pieces, so a mask ending in '%' adds no final empty entry.
     */
    public String[] MaskAndSplitText(String humanReadableText, String checkDigit) {
        var masks = this.getTextMask().split(String.valueOf(("%".toCharArray()[0])));
        var maskedText = new ArrayList<String>(masks.length);
        int humanReadableTextIndex = 0;
        for (int maskIndex = 0; maskIndex < masks.length; maskIndex++) {
            var tempStringBuilder = new StringBuilder();
            for (char c : masks[maskIndex].toCharArray()) {
                if (String.valueOf(c).equals("*")) {
                    if (humanReadableTextIndex < humanReadableText.length()) {
                        char humanReadableChar = humanReadableText.toCharArray()[humanReadableTextIndex];
                        tempStringBuilder.append(humanReadableChar);
                    }
                    else
                    {
                        tempStringBuilder.append("#"); // Allow fallback behaviour for mask mismatch
                    }
                    // Advances even past the end of the text, so every later '*' also gets '#'.
                    humanReadableTextIndex++;
                } else if (String.valueOf(c).equals("C")) {
                    tempStringBuilder.append(checkDigit);
                } else {
                    tempStringBuilder.append(c);
                }
            }
            maskedText.add(tempStringBuilder.toString());
        }
        String[] result = new String[maskedText.size()];
        maskedText.toArray(result);
        return result;
    }

    /**
     * Uses the same masking and space fallback as MeasureSize, but returns only the height.
     */
    public double MeasureHeight(BarcodeModel model) {
        String text = MaskText(model.getHumanReadableText(), "");

        if (TextUtils.isEmpty(text)) {
            text = " ";
        }

        return this.MeasureTextSize(text).getHeight();
    }
}
