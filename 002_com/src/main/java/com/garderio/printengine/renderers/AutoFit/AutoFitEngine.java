/*
 * Declares the operations for fitting rich text into a given size, either on one line or across
 * several, and for sizing a rich text entity within a region from data-bound values. Callers get
 * an implementation through getInstance, which creates a DefaultAutoFitEngine on its first call
 * and returns that same object on every later call.
 */
package com.garderio.printengine.renderers.AutoFit;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.AutoFitData;
import com.garderio.printengine.renderers.AutoFitResult;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.List;
import java.util.Map;

public abstract class AutoFitEngine {

  /** Cached instance */
  private static AutoFitEngine autoFitEngine;

  /**
   * Three-argument form; the overload below takes the padding and width-growth choices as explicit
   * flags.
   */
  public abstract AutoFitResult SingleLineAutoFitTextToBounds(
      RichTextEntity textEntity, RichTextDocument document, Size entityBoundSize);

  public abstract AutoFitResult SingleLineAutoFitTextToBounds(
      RichTextEntity textEntity,
      RichTextDocument document,
      Size entityBoundSize,
      boolean subtractPadding,
      boolean growWidthOnExpandingText);

  public abstract AutoFitResult MultiLineAutoFitTextToBounds(
      RichTextEntity textEntity, RichTextDocument document, Size entityBoundSize);

  /**
   * Unlike AutoSizeFixedRichTextEntity, this also receives the list of item zones alongside the
   * entity's item index.
   */
  public abstract AutoFitResult AutoSizeRichTextEntity(
      Region Region,
      EntityBase entity,
      int entityItemIndex,
      List<ZoneItem> itemZones,
      Map<String, List<AutoFitData>> Databind);

  public abstract AutoFitResult AutoSizeFixedRichTextEntity(
      Region Region, EntityBase entity, int entityItemIndex, Map<String, List<AutoFitData>> Databind);

  /** This provides access to the default instance of the class */
  public static AutoFitEngine getInstance() {
    // if there's no global instance
    if (autoFitEngine == null) {
      // create a global instance and return it
      autoFitEngine = new DefaultAutoFitEngine();
    }

    // return the long-lived global instance
    return autoFitEngine;
  }
}
