/*
 * Mutable set of optional per-call settings for rendering an entity; BarcodeRenderer reads its
 * foreground colour, position offset and template graying. Every field is a package-private
 * reference with no initializer, so until a setter runs each getter returns null rather than an
 * empty Optional, and readers must treat null and empty alike. The class declares no abstract
 * methods, and BarcodeRenderer gets a concrete instance by constructing RenderOverride.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.Optional;

public abstract class IRenderOverrides {
	/**
	 * In BarcodeRenderer.Render a present value replaces the entity's foreground colour; null or
	 * empty keeps the entity's own colour.
	 */
	Optional<Color> overrideForeColor;
	Optional<Color> overrideBackColor;
	Optional<Color> overrideRichTextColor;
	Optional<Boolean> drawTransparentBackground;
	Optional<Boolean> monochromizeImage;
	/**
	 * Added unscaled to the computed top-left in BarcodeRenderer.Render after placement; null or
	 * empty adds nothing.
	 */
	Optional<Point> positionOffset;
	Optional<Pen> overridePen;
	Optional<Boolean> drawEmptyTextRectangle;
	/**
	 * Read by BarcodeRenderer.Render only in Design mode for entities that can print and are
	 * templates. There it is tested with isPresent and no null check, so it needs an Optional, and
	 * a present true draws the entity at half opacity.
	 */
	Optional<Boolean> grayTemplateObjects;
	Optional<Boolean> drawHintText;
	Optional<Double> opacity;
	/**
	 * These three are plain references, not Optional, so null alone marks them unset.
	 */
	ImagePlaceholderMode imagePlaceholderMode;
	BitmapImage imagePlaceholderSource;
	/**
	 * Has no accessor here, so only code in this package can read or write it.
	 */
	RichTextRun imageHintText;
	Optional<Boolean> hideCutOutline;
	Optional<Boolean> bDrawGroupEntityCutElements;
	Optional<Color> overrideErrorBorderColor;
	Optional<Double> overrideErrorBorderWidth;
	Optional<Boolean> overrideShowLinemodeLines;

    /**
     * Getters return the stored reference itself, which is null with no setter call;
     * BarcodeRenderer guards against that for this getter and getPositionOffset.
     */
    public Optional<Color> getOverrideForeColor() {
        return overrideForeColor;
    }

    /**
     * Setters store the given Optional without checking it; passing null returns the field to its
     * unset state.
     */
    public void setOverrideForeColor(Optional<Color> overrideForeColor) {
        this.overrideForeColor = overrideForeColor;
    }

    public Optional<Color> getOverrideBackColor() {
        return overrideBackColor;
    }

    public void setOverrideBackColor(Optional<Color> overrideBackColor) {
        this.overrideBackColor = overrideBackColor;
    }

    public Optional<Color> getOverrideRichTextColor() {
        return overrideRichTextColor;
    }

    public void setOverrideRichTextColor(Optional<Color> overrideRichTextColor) {
        this.overrideRichTextColor = overrideRichTextColor;
    }

    public Optional<Boolean> getDrawTransparentBackground() {
        return drawTransparentBackground;
    }

    public void setDrawTransparentBackground(Optional<Boolean> drawTransparentBackground) {
        this.drawTransparentBackground = drawTransparentBackground;
    }

    public Optional<Boolean> getMonochromizeImage() {
        return monochromizeImage;
    }

    public void setMonochromizeImage(Optional<Boolean> monochromizeImage) {
        this.monochromizeImage = monochromizeImage;
    }

    public Optional<Point> getPositionOffset() {
        return positionOffset;
    }

    public void setPositionOffset(Optional<Point> positionOffset) {
        this.positionOffset = positionOffset;
    }

    public Optional<Pen> getOverridePen() {
        return overridePen;
    }

    public void setOverridePen(Optional<Pen> overridePen) {
        this.overridePen = overridePen;
    }

    public Optional<Boolean> getDrawEmptyTextRectangle() {
        return drawEmptyTextRectangle;
    }

    public void setDrawEmptyTextRectangle(Optional<Boolean> drawEmptyTextRectangle) {
        this.drawEmptyTextRectangle = drawEmptyTextRectangle;
    }

    public Optional<Boolean> getGrayTemplateObjects() {
        return grayTemplateObjects;
    }

    public void setGrayTemplateObjects(Optional<Boolean> grayTemplateObjects) {
        this.grayTemplateObjects = grayTemplateObjects;
    }

    public Optional<Boolean> getDrawHintText() {
        return drawHintText;
    }

    public void setDrawHintText(Optional<Boolean> drawHintText) {
        this.drawHintText = drawHintText;
    }

    public Optional<Double> getOpacity() {
        return opacity;
    }

    public void setOpacity(Optional<Double> opacity) {
        this.opacity = opacity;
    }

    public ImagePlaceholderMode getImagePlaceholderMode() {
        return imagePlaceholderMode;
    }

    public void setImagePlaceholderMode(ImagePlaceholderMode imagePlaceholderMode) {
        this.imagePlaceholderMode = imagePlaceholderMode;
    }

    public BitmapImage getImagePlaceholderSource() {
        return imagePlaceholderSource;
    }

    public void setImagePlaceholderSource(BitmapImage imagePlaceholderSource) {
        this.imagePlaceholderSource = imagePlaceholderSource;
    }

    public Optional<Boolean> getHideCutOutline() {
        return hideCutOutline;
    }

    public void setHideCutOutline(Optional<Boolean> hideCutOutline) {
        this.hideCutOutline = hideCutOutline;
    }

    public Optional<Boolean> getbDrawGroupEntityCutElements() {
        return bDrawGroupEntityCutElements;
    }

    public void setbDrawGroupEntityCutElements(Optional<Boolean> bDrawGroupEntityCutElements) {
        this.bDrawGroupEntityCutElements = bDrawGroupEntityCutElements;
    }

    public Optional<Color> getOverrideErrorBorderColor() {
        return overrideErrorBorderColor;
    }

    public void setOverrideErrorBorderColor(Optional<Color> overrideErrorBorderColor) {
        this.overrideErrorBorderColor = overrideErrorBorderColor;
    }

    public Optional<Double> getOverrideErrorBorderWidth() {
        return overrideErrorBorderWidth;
    }

    public void setOverrideErrorBorderWidth(Optional<Double> overrideErrorBorderWidth) {
        this.overrideErrorBorderWidth = overrideErrorBorderWidth;
    }

    public Optional<Boolean> getOverrideShowLinemodeLines() {
        return overrideShowLinemodeLines;
    }

    public void setOverrideShowLinemodeLines(Optional<Boolean> overrideShowLinemodeLines) {
        this.overrideShowLinemodeLines = overrideShowLinemodeLines;
    }

}
