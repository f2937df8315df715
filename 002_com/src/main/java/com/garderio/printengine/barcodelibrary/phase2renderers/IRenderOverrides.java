package com.garderio.printengine.barcodelibrary.phase2renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.renderers.ImagePlaceholderMode;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.Optional;

/**
 * Optional settings handed to IRenderer.Render alongside an entity. The Optional fields start out
 * null, not Optional.empty(), so each getter returns null until its setter is called. Check for
 * null before calling isPresent().
 */
public abstract class IRenderOverrides {
    /**
     * If set, override the foreground color with this color.
     */
    Optional<Color> overrideForeColor;
    public Optional<Color> getOverrideForeColor() {
        return overrideForeColor;
    }
    /**
     * Stores the Optional as given. Passing null returns the field to the unset state.
     */
    public void setOverrideForeColor(Optional<Color> overrideForeColor) {
        this.overrideForeColor = overrideForeColor;
    }

    /**
     * If set, override the text background color with this color.
     */
    Optional<Color> overrideBackColor;
    public Optional<Color> getOverrideBackColor() {
        return overrideBackColor;
    }
    public void setOverrideBackColor(Optional<Color> overrideBackColor) {
        this.overrideBackColor = overrideBackColor;
    }

    /**
     * If set, override the rich text color with this color.
     */
    Optional<Color> overrideRichTextColor;
    public Optional<Color> getOverrideRichTextColor() {
        return overrideRichTextColor;
    }
    public void setOverrideRichTextColor(Optional<Color> overrideRichTextColor) {
        this.overrideRichTextColor = overrideRichTextColor;
    }

    /**
     * If set to true, the current GrayScaleIcms value is solid black, and imageBrightness is below threshold
     * then render a transparent bitmap
     */
    Optional<Boolean> drawTransparentBackground;
    public Optional<Boolean> getDrawTransparentBackground() {
        return drawTransparentBackground;
    }
    public void setDrawTransparentBackground(Optional<Boolean> drawTransparentBackground) {
        this.drawTransparentBackground = drawTransparentBackground;
    }

    /**
     * If set, monochromize the image.
     */
    Optional<Boolean> monochromizeImage;
    public Optional<Boolean> getMonochromizeImage() {
        return monochromizeImage;
    }
    public void setMonochromizeImage(Optional<Boolean> monochromizeImage) {
        this.monochromizeImage = monochromizeImage;
    }

    /**
     * If set, move the entities by this amount
     */
    Optional<Point> positionOffset;
    public Optional<Point> getPositionOffset() {
        return positionOffset;
    }
    public void setPositionOffset(Optional<Point> positionOffset) {
        this.positionOffset = positionOffset;
    }

    /**
     * If set, override the pen used for the renderer with this pen (pen color, styling, etc.).
     */
    Optional<Pen> overridePen;
    public Optional<Pen> getOverridePen() {
        return overridePen;
    }
    public void setOverridePen(Optional<Pen> overridePen) {
        this.overridePen = overridePen;
    }

    /**
     * If set, Draw an empty rectangle if the text entity contains no text.
     */
    Optional<Boolean> drawEmptyTextRectangle;
    public Optional<Boolean> getDrawEmptyTextRectangle() {
        return drawEmptyTextRectangle;
    }
    public void setDrawEmptyTextRectangle(Optional<Boolean> drawEmptyTextRectangle) {
        this.drawEmptyTextRectangle = drawEmptyTextRectangle;
    }

    /**
     * <summary>
     * If set, render the object as a non-varying gray value instead of using its color mask.
     * </summary>
     */
    Optional<Boolean> grayTemplateObjects;
    public Optional<Boolean> getGrayTemplateObjects() {
        return grayTemplateObjects;
    }
    public void setGrayTemplateObjects(Optional<Boolean> grayTemplateObjects) {
        this.grayTemplateObjects = grayTemplateObjects;
    }

    /**
     * Export or print hint text.
     */
    Optional<Boolean> drawHintText;
    public Optional<Boolean> getDrawHintText() {
        return drawHintText;
    }
    public void setDrawHintText(Optional<Boolean> drawHintText) {
        this.drawHintText = drawHintText;
    }

    /**
     * Draw entities with this level of opacity.
     */
    Optional<Double> opacity;
    /**
     * No range check is made here, so renderers receive whatever Double is set.
     */
    public Optional<Double> getOpacity() {
        return opacity;
    }
    public void setOpacity(Optional<Double> opacity) {
        this.opacity = opacity;
    }

    /**
     * Whether to render the cut outline or not
     */
    Optional<Boolean> hideCutOutline;
    public Optional<Boolean> getHideCutOutline() {
        return hideCutOutline;
    }
    public void setHideCutOutline(Optional<Boolean> hideCutOutline) {
        this.hideCutOutline = hideCutOutline;
    }

    /**
     * Whether or not entities in a group entity will cut when the group entity is cut
     */
    Optional<Boolean> bDrawGroupEntityCutElements;
    public Optional<Boolean> getbDrawGroupEntityCutElements() {
        return bDrawGroupEntityCutElements;
    }
    public void setbDrawGroupEntityCutElements(Optional<Boolean> bDrawGroupEntityCutElements) {
        this.bDrawGroupEntityCutElements = bDrawGroupEntityCutElements;
    }

    /**
     * If set, override the border color used to draw the border when error
     */
    Optional<Color> overrideErrorBorderColor;
    public Optional<Color> getOverrideErrorBorderColor() {
        return overrideErrorBorderColor;
    }
    public void setOverrideErrorBorderColor(Optional<Color> overrideErrorBorderColor) {
        this.overrideErrorBorderColor = overrideErrorBorderColor;
    }

    /**
     * If set, override the border width used to draw the border when error
     */
    public Optional<Double> overrideErrorBorderWidth;
    /**
     * The field is public, so it can also be assigned directly without this setter; the getter
     * reads the same field either way.
     */
    public Optional<Double> getOverrideErrorBorderWidth() {
        return overrideErrorBorderWidth;
    }
    public void setOverrideErrorBorderWidth(Optional<Double> overrideErrorBorderWidth) {
        this.overrideErrorBorderWidth = overrideErrorBorderWidth;
    }

  /**
   * if set; override whether to draw linemode lines
   */
  Optional<Boolean> overrideShowLinemodeLines;
  public Optional<Boolean> getOverrideShowLinemodeLines() {
    return overrideShowLinemodeLines;
  }
  public void setOverrideShowLinemodeLines(Optional<Boolean> overrideShowLinemodeLines) {
    this.overrideShowLinemodeLines = overrideShowLinemodeLines;
  }

  /**
     * If set, draw image placeholders instead of the conventional image.
     */
    protected ImagePlaceholderMode imagePlaceholderMode;
    /**
     * A plain reference rather than an Optional: null means no placeholder mode. It is protected,
     * so subclasses may write the field directly.
     */
    public ImagePlaceholderMode getImagePlaceholderMode() {
        return imagePlaceholderMode;
    }
    public void setImagePlaceholderMode(ImagePlaceholderMode imagePlaceholderMode) {
        this.imagePlaceholderMode = imagePlaceholderMode;
    }

    /**
     * If set with "GenericImage" ImagePlaceholderMode setting, draw this bitmap for all image
     * objects.
     */
    BitmapImage imagePlaceholderSource;
    /**
     * Not Optional; this returns null until the setter has been called.
     */
    public BitmapImage getImagePlaceholderSource() {
        return imagePlaceholderSource;
    }
    public void setImagePlaceholderSource(BitmapImage imagePlaceholderSource) {
        this.imagePlaceholderSource = imagePlaceholderSource;
    }

    /**
     * If set with "GenericText" ImagePlaceholderMode setting, draw this text for all image obj.
     */
    RichTextRun imageHintText;
}
