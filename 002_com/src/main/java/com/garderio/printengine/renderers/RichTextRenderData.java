/*
 * Holds one rich-text paragraph with its formatted text, the point where it is drawn and its
 * measured size. All four values are set through the constructor. Only the render location can be
 * changed afterwards, through its public setter.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.FormattedText;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

public class RichTextRenderData {
  private FormattedText formattedText;
  private RichTextParagraph paragraph;
  private Point renderLocation;
  private Size paragraphSize;

  public RichTextRenderData(FormattedText formattedText, RichTextParagraph paragraph, Point renderLocation, Size paragraphSize) {
    setFormattedText(formattedText);
    setParagraph(paragraph);
    setRenderLocation(renderLocation);
    setParagraphSize(paragraphSize);
  }

  private void setFormattedText(FormattedText formattedText) {
    this.formattedText = formattedText;
  }

  private void setParagraph(RichTextParagraph paragraph) {
    this.paragraph =  paragraph;
  }

  private void setParagraphSize(Size paragraphSize) {
    this.paragraphSize = paragraphSize;
  }

  public FormattedText getFormattedText() {
    return this.formattedText;
  }

  public RichTextParagraph getParagraph() {
    return this.paragraph;
  }

  public Point getRenderLocation() {
    return this.renderLocation;
  }

  /**
   * The one public setter, so a layout pass can reposition a paragraph after it has been measured.
   */
  public void setRenderLocation(Point renderLocation) {
    this.renderLocation = renderLocation;
  }

  public Size getParagraphSize() {
    return  this.paragraphSize;
  }

  /**
   * Both dimension helpers read the stored size, so a null size passed to the constructor makes
   * them throw.
   */
  public double getParagraphHeight() {
    return  getParagraphSize().getHeight();
  }

  public double getParagraphWidth() {
    return getParagraphSize().getWidth();
  }
}
