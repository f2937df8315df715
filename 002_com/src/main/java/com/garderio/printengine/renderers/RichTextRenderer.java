/*
 * Measures, renders, bounds and auto-fits rich-text entities by choosing one of two helpers.
 * Entities with wrapping enabled go to MultiLineTextHelper, and all others go to
 * SingleLineTextHelper. Overloads without data use the entity's own document from getValue, and a
 * null document is replaced by an empty RichTextDocument when measuring and computing bounds.
 * Render swallows helper exceptions after printing their message, but a null drawing context still
 * reaches the caller. Auto-fitting applies only to wrapping text, and IsDataValid reports false
 * for any input.
 */
package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.renderers.textrendering.MultiLineTextHelper;
import com.garderio.printengine.renderers.textrendering.SingleLineTextHelper;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.Collection;
import java.util.Map;

public class RichTextRenderer extends ITextRenderer {


  /**
   * The wrap-text flag is the only test that separates the multi-line path from the single-line
   * path.
   */
  private static boolean IsMultilineText(RichTextEntity textObject) {
    return (textObject.isWrapText());
  }

  public static Size Measure(EntityBase renderObject, RichTextDocument doc) {
    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject == null) {
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }

    // An empty document stands in for null, so measuring text with no content still returns a size
    // instead of throwing.
    doc = doc != null ? doc : new RichTextDocument();

    if (IsMultilineText(textObject)) {
      return MultiLineTextHelper.Measure(textObject, doc);
    }
    else {
      return SingleLineTextHelper.Measure(textObject, doc);
    }
  }

  private AutoFitResult AutoFitTextToBounds(EntityBase renderObject, RichTextDocument doc, Size bounds,
      Map<String, Collection<AutoFitData>> autoFitData) {
    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject == null) {
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }

    // NaN bounds are rejected before dispatch; the autoFitData map is accepted but not passed to
    // the helper.
    if (Double.isNaN(bounds.getWidth())) {
      throw new InvalidArgumentException("bounds", "bounds.width cannot be NaN");
    }

    if (Double.isNaN(bounds.getHeight())) {
      throw new InvalidArgumentException("bounds", "bounds.height cannot be NaN");
    }

    if (IsMultilineText(textObject)) {
      return MultiLineTextHelper.AutoFitTextToBounds(textObject, doc, bounds);
    }

    // Single-line text is not auto-fitted.
    return null;
  }

  public void Render(DrawingContext drawingContext, EntityBase renderObject, DrawMode drawMode, IRenderOverrides renderOptions) {
    // This check sits outside the try block, so it is the only argument error that propagates to
    // the caller.
    if (drawingContext == null) {
      //bubble up error:
      throw new InvalidArgumentException("drawingContext", "drawingContext cannot be null.");
    }

    try {
      RichTextEntity textObject = (RichTextEntity) renderObject;
      if (textObject == null) {
        //bubble up error:
        throw new InvalidArgumentException("textObject", "textObject cannot be null.");
      }

      if (IsMultilineText(textObject)) {
        MultiLineTextHelper.Render(drawingContext, textObject, drawMode, renderOptions);
      }
      else {
        SingleLineTextHelper.Render(drawingContext, textObject, drawMode, renderOptions);
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  public void Render(DrawingContext drawingContext, EntityBase renderObject, DrawMode drawMode) {
    Render(drawingContext, renderObject, drawMode, new RenderOverride());
  }

  public Size Measure(EntityBase renderObject) {
    Size returnSize = new Size(0, 0);

    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject != null) {
      // Measures against the entity's own stored document.
      returnSize = Measure(textObject, textObject.getValue());
    }
    else {
      //bubble up error
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }

    return returnSize;
  }

  public Size Measure(EntityBase renderObject, Object data) {
    Size returnSize = new Size(0, 0);

    // The data must be a RichTextDocument or null; any other type throws ClassCastException, and
    // null falls back to an empty document.
    returnSize = Measure(renderObject, (RichTextDocument) data);

    return returnSize;
  }

  public Rect CalculateBounds(EntityBase renderObject) {
    // Defaults to non-pixel bounds, although neither helper path reads the flag.
    return CalculateBounds(renderObject, false);
  }

  public Rect CalculateBounds(EntityBase renderObject, boolean getPixelBounds) {
    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject != null) {
      return CalculateBounds(textObject, textObject.getValue(), getPixelBounds);
    }
    else {
      //bubble up error
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }
  }

  public Rect CalculateBounds(EntityBase renderObject, Object data, boolean getPixelBounds) {
    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject != null) {
      // The data must be a RichTextDocument or null, as in Measure.
      RichTextDocument richTextDocument = (RichTextDocument) data;

      richTextDocument = (richTextDocument == null) ? new RichTextDocument() : richTextDocument;

      //:Do calculations:
      //--------------------------------------------------------------------------------------------------------------------------------------------
      Rect boundaryRect = new Rect(0, 0, 0, 0);
      if (IsMultilineText(textObject)) {
        boundaryRect = MultiLineTextHelper.CalculateBounds(textObject, richTextDocument);
        // Only the multi-line size is passed through the restricted-size calculation; single-line
        // bounds are returned as the helper gives them.
        boundaryRect.setSize(ITextRenderer.CalculateMultilineRestrictedSize(this, textObject, boundaryRect.getSize()));
      }
      else {
        boundaryRect = SingleLineTextHelper.CalculateBounds(textObject, richTextDocument);
      }
      return boundaryRect;
    }
    else {
      //bubble up error
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }
  }

  public boolean IsDataValid(EntityBase renderObject) {
    // Both overloads report false for any entity and data.
    return false;
  }

  public boolean IsDataValid(EntityBase renderObject, Object data) {
    return false;
  }

  public AutoFitResult AutoFitTextToBounds(EntityBase renderObject, Size bounds) {
    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject != null) {
      // Passes no auto-fit data map, which the private overload ignores in any case.
      return AutoFitTextToBounds(textObject, textObject.getValue(), bounds, null);
    }
    else {
      //bubble up error
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }
  }

  @Override
  public AutoFitResult AutoFitTextToBounds(EntityBase renderObject, Size bounds, Map<String, Collection<AutoFitData>> autoFitData) {
    RichTextEntity textObject = (RichTextEntity) renderObject;
    if (textObject != null) {
      return AutoFitTextToBounds(textObject, textObject.getValue(), bounds, autoFitData);
    }
    else {
      //bubble up error
      throw new InvalidArgumentException("textObject", "textObject cannot be null.");
    }
  }

  public Thickness CalculateWhitespace(EntityBase renderObject) {
    // Delegates to the shared whitespace calculation with the flag set to true.
    return ITextRenderer.CalculateWhitespace(renderObject, true);
  }
}
