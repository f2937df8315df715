package com.garderio.printengine.Types;

/**
 * Laid-out text held by RichTextRenderData.
 */
public class FormattedText {
}
