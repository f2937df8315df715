/*
 * Renders barcode entities onto a DrawingContext, measures their bounds and checks their data.
 * Render and CalculateBounds share one pipeline. The mask comes from the template or a default,
 * and AdjustData splits the value into encoded data and human-readable text.
 * GetPrefixedBarcodeValueForEncoding then adds type options, and UpdateBarcodeModel encodes the
 * result into a cached BarcodeModel. Bar height is the entity height minus the measured text
 * height, floored at a minimum, and BarcodeLibraryRenderer draws or measures with it. The instance
 * keeps state between calls: m_barcodeModel and the _last fields, which AdjustFontSizeForUPC
 * reads, so UpdateBarcodeModel must run before it.
 */
package com.garderio.printengine.barcodelibrary.phase2renderers;

import android.graphics.Color;
import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.BarcodeProperties;
import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.renderers.BarcodeLibraryRenderer;
import com.garderio.printengine.barcodelibrary.renderers.IBarcodeRenderer;
import com.garderio.printengine.barcodelibrary.renderers.ISupportSpaceForText;
import com.garderio.printengine.barcodelibrary.renderers.TextRenderer;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.RichTextRenderer;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.BarcodeStatus;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

import java.util.Objects;

import lombok.SneakyThrows;

public class CommonBarcodeRenderer {

    /**
     * Cache key of the last successful encoding, together with the check digit algorithm, barcode
     * type and density below; UpdateBarcodeModel sets these fields only after an encode succeeds.
     */
    private String _lastValue = "";
    public CheckDigitAlgorithm _lastCheckDigitAlgorithm = CheckDigitAlgorithm.None;
    public BarcodeType _lastBarcodeType = BarcodeType.None;
    private double _lastDensity = 0;
    /**
     * Set by UpdateBarcodeModel and set to null when encoding fails; Render, CalculateBounds and
     * AdjustFontSizeForUPC all read it.
     */
    private BarcodeModel m_barcodeModel;

    /**
     * Pixels per entity unit: sizes are multiplied by this going into pixels and divided by it
     * coming back, so an entity 1.5 wide spans 144 pixels.
     */
    private final int _wpfDpi = 96;
    /**
     * In entity units and scaled by the dpi before use, so the default gives 0.01 * 96 = 0.96
     * pixels as the shortest bars allowed; SetMinimumBarHeight replaces it.
     */
    private double _minimumBarHeight = 0.01;
    /**
     * Floors for the density that fit-to-frame scaling may produce; QR gets the lower floor.
     */
    private final double _densityMinimumDefault = 0.001;
    private final double _densityMinimumForQR = 0.0001;

    private final boolean _heightIncludesHr = true;

    /**
     * Scales the entity's density by how much the frame differs from the natural barcode size,
     * writes it back to the entity and re-measures. For example, frame width 2, natural width 1
     * and density 0.01 give a density of 0.02. The entity keeps the new density after this
     * returns.
     */
    private Rect CalculateFitToFrameBounds(EntityBase entityBase, Rect labelEntityRect)
    {
        BarcodeEntity barcodeEntity = (BarcodeEntity)entityBase;

        // With fit-to-frame off, or the widths already equal, the natural bounds are returned as
        // given.
        if (!barcodeEntity.getIsFitToFrame() || barcodeEntity.getWidth() == labelEntityRect.getWidth())
        {
            return labelEntityRect;
        }

        if (barcodeEntity.getIsFitToFrame())
        {
            double scale;
            double densityWidth = barcodeEntity.getWidth() / labelEntityRect.getWidth();
            double densityHeight = barcodeEntity.getHeight() / labelEntityRect.getHeight();

            // if datamatrix then check against height, not width
            if (barcodeEntity.getBarcodeType() == BarcodeType.DataMatrix && densityWidth > densityHeight)
            {
                // DataMatrix takes the smaller of the two ratios so the symbol fits the frame
                // height too: width ratio 3 and height ratio 1.5 scale the density by 1.5.
                scale =  barcodeEntity.getDensity()*densityHeight;
            } else {
                scale =  barcodeEntity.getDensity()*densityWidth;
            }

            // Clamp so a frame much smaller than the barcode cannot drive the density toward zero.
            if (barcodeEntity.getBarcodeType() == BarcodeType.QR)
            {
                if (scale < _densityMinimumForQR)
                {
                    scale = _densityMinimumForQR;
                }
            } else {
                if (scale < _densityMinimumDefault )
                {
                    scale = _densityMinimumDefault;
                }
            }
            // Render reads the density after this call, so it draws with the scaled value, and the
            // changed density forces UpdateBarcodeModel to re-encode inside CalculateBounds.
            barcodeEntity.setDensity(scale);
            try
            {
                labelEntityRect = CalculateBounds(barcodeEntity);
            } catch (Exception ex)
            {
                // Wraps the checked exception from CalculateBounds so this method declares none.
                throw new RuntimeException(ex);
            }
        }

        return labelEntityRect;
    }


    /**
     * Only UPC-A and UPC-E get a fitted size; every other type keeps the entity's font size.
     */
    private double AdjustFontSize(BarcodeEntity barcodeEntity)
    {
        double fontSize = barcodeEntity.getFont().getSize();

        if (barcodeEntity.getBarcodeType() == BarcodeType.UPCA || barcodeEntity.getBarcodeType() == BarcodeType.UPCE){
            fontSize = AdjustFontSizeForUPC(barcodeEntity);
        }

        return fontSize;
    }

    /**
     * Finds a font size at which each human-readable segment fits the slot the barcode renderer
     * leaves for it. It clones the font and shrinks the clone, so the entity's font is untouched.
     * It reads m_barcodeModel, which must already match this entity.
     */
    private double AdjustFontSizeForUPC(BarcodeEntity barcodeEntity){

        UdfFont orgFont = barcodeEntity.getFont();
        double newFontSize = orgFont.getSize();

        BarcodeModel barcodeModel = m_barcodeModel;
        BarcodeType barcodeType = barcodeEntity.getBarcodeType();
        PositionPoint humanReadableLocation = barcodeEntity.getHumanReadableLocation();
        String mask;
        if (!barcodeEntity.getTemplate().isEmpty()){
            mask = barcodeEntity.getTemplate();
        } else {
            mask = BarcodeLibraryRenderer.getDefaultMask(barcodeModel);
        }

        // Same pixel conversions as Render, so the measured text slots match what will be drawn.
        double densityPixels = barcodeEntity.getDensity() * _wpfDpi;
        double ratio = barcodeEntity.getRatio()*densityPixels;

        int quietZone = BarcodeProperties.GetQuietZoneSize(barcodeType, humanReadableLocation, barcodeEntity.getDensity());

        // The renderer is built with zero height only to ask for text space; when none is
        // returned, the unchanged size comes back.
        ISupportSpaceForText renderer = (ISupportSpaceForText)BarcodeLibraryRenderer.getRenderer(barcodeModel, densityPixels, 0, quietZone, ratio);
        if (renderer == null) {
            return newFontSize;
        }
        // Built at the original size only to get the text offset and position used to lay out the
        // slots.
        TextRenderer textRenderer = new TextRenderer(mask, barcodeEntity.getFont(), humanReadableLocation, 0, newFontSize);
        // One rectangle per text segment; the segments from MaskAndSplitText are paired with them
        // by index.
        Rect[] textRects = renderer.MeasureSpaceForText(barcodeModel, textRenderer.getTextOffset(), 0, textRenderer.getTextPosition());

        String[] textsToRender = textRenderer.MaskAndSplitText(barcodeModel.getHumanReadableText(), barcodeModel.getCheckDigit());

        UdfFont cloneFont = barcodeEntity.getFont().clone();
        RichTextEntity richTextEntity = CreateRichTextParagraph(textsToRender[0], cloneFont);
        IRenderer textRender = RendererFactory.GetRenderer(richTextEntity.getTypeId());

        // Only as many pairs as both arrays hold are checked, and zero-width slots are skipped.
        for (int jdx = 0; jdx < Math.min(textsToRender.length, textRects.length); ++jdx)
        {
            if (textRects[jdx].getWidth() == 0){
                continue;
            }
            ((RichTextParagraph)richTextEntity.getValue().getParagraphs().get(0)).setText(textsToRender[jdx]);
            Size richTextSize = textRender.Measure(richTextEntity);

            // Measures again after each step and stops only when the measured width is no larger
            // than the slot.
            while (richTextSize.getWidth() > textRects[jdx].getWidth()) // shrink text if it would exceed the Rect
            {
                // The clone is not reset between segments, so a later segment starts from the size
                // an earlier one needed and the returned size fits every segment checked.
                cloneFont.setSize(cloneFont.getSize() - 0.6666666666666666);

                richTextSize = textRender.Measure(richTextEntity);
            }
        }
        return cloneFont.getSize();
    }

    /**
     * Takes entity units; Render and CalculateBounds multiply it by the dpi.
     */
    public void SetMinimumBarHeight(double value)
    {
        _minimumBarHeight = value;
    }

    /**
     * SneakyThrows lets the checked SdkApiException from validation or encoding reach the caller
     * undeclared; failures after the transforms are pushed are logged instead.
     */
    @SneakyThrows
    public void Render(EntityBase entityBase, DrawingContext drawingContext, Point point, Color backColor, double rotation, DrawMode drawMode, IRenderOverrides overrides){
        if (entityBase == null) {
            throw new IllegalArgumentException("LabelEntity cannot be null.");
        }
        if (drawingContext == null) {
            throw new IllegalArgumentException("DrawingContext cannot be null.");
        }
        var barcodeEntity = (BarcodeEntity)entityBase;

        // Overrides are written into the entity, so the changed colours stay after this call.
        if (overrides.getOverrideBackColor() != null && overrides.getOverrideBackColor().isPresent()) {
            entityBase.setBackColor(overrides.getOverrideBackColor().get());
        }

        if (overrides.getOverrideForeColor() != null && overrides.getOverrideForeColor().isPresent() ){
            entityBase.setForeColor(overrides.getOverrideForeColor().get());
        }

        // Update Last Values
        UpdateBarcodeModel(barcodeEntity);
        //
        // Prepare the data (step 1)
        //
        var checkDigitAlgorithm = barcodeEntity.getCheckDigitAlgorithm();
        PositionPoint humanReadableLocation = barcodeEntity.getHumanReadableLocation();
        String value = barcodeEntity.getValue();
        String mask = barcodeEntity.getTemplate();
        if (mask.isEmpty())
        {
            mask = BarcodeProperties.GetDefaultMask(barcodeEntity.getBarcodeType(), humanReadableLocation, value);
        }
        // first is the value to encode, second is the human-readable text.
        var adjDatataPair = BarcodeProperties.AdjustData(barcodeEntity.getBarcodeType(), checkDigitAlgorithm, value, mask);
        String barcodeValue = adjDatataPair.first;
        String textToRender = adjDatataPair.second;

        //add any prefix (i.e., ecc etc)
        barcodeValue = GetPrefixedBarcodeValueForEncoding(barcodeEntity, barcodeValue);

        // Rejects the prefixed value before any bounds are computed or drawing starts.
        if (!BarcodeEncoder.isValid(barcodeEntity.getBarcodeType(), barcodeValue)) {
            throw new SdkApiException(barcodeValue + " is not valid data for " + barcodeEntity.getBarcodeType());
        }

        // Natural bounds first, then fit-to-frame, which may rewrite the entity's density.
        Rect bounds = CalculateBounds(entityBase);
        bounds = CalculateFitToFrameBounds(entityBase, bounds);

        //
        // Prepare data to render
        //
        double density = barcodeEntity.getDensity();
        double ratio = barcodeEntity.getRatio();
        // DataMatrix always uses an XY ratio of 1.
        double xyRatio = (barcodeEntity.getBarcodeType() == BarcodeType.DataMatrix) ? 1 : barcodeEntity.getXYRatio();
        double dpi = _wpfDpi;
        double densityPixels = density * dpi;

        // Ratio in pixels: ratio 3 with density 0.01 gives 0.96 pixels per module and a userRatio
        // of 2.88.
        double userRatio = ratio*densityPixels;

        double translateX = point.getX();
        double translateY = point.getY();

        // The type and text position give an extra horizontal shift, multiplied by 100 before it
        // is added.
        translateX += BarcodeProperties.HorzPositionAdjustment(barcodeEntity.getBarcodeType(),
                humanReadableLocation,
                density)*100;

        //Set HR Font
        UdfFont font = barcodeEntity.getFont();
        double newFontSize = AdjustFontSize(barcodeEntity);

        // Only the string measured for the text height below is uppercased; textToRender is not
        // changed here.
        if (font.isAllCaps()){
            barcodeValue = barcodeValue.toUpperCase();
        }


        UdfFont newFont = font.clone();
        newFont.setSize(newFontSize);
        Rect boundsInPixels = new Rect(bounds.getLeft()*dpi, bounds.getTop() * dpi, bounds.getWidth() * dpi, bounds.getHeight() * dpi);

        // The text height is taken from the bar height: an entity 1 high is 96 pixels, and a 20
        // pixel text line leaves 76 pixels of bars.
        double height = entityBase.getHeight()*dpi;
        if (humanReadableLocation != PositionPoint.None) {
            RichTextEntity entity = CreateRichTextParagraph(barcodeValue, newFont);
            RichTextRenderer renderer = (RichTextRenderer) RendererFactory.GetRenderer(entity.getTypeId());
            Size hrtextSize = renderer.Measure(entity);
            height -= hrtextSize.getHeight();
        }

        // Floor so large text or a tiny entity cannot give zero or negative bar heights.
        if (height < _minimumBarHeight * dpi)
        {
            height = _minimumBarHeight * dpi;
        }
        double adjHeight = BarcodeProperties.AdjustHeight(barcodeEntity.getBarcodeType(), height, densityPixels, xyRatio);
        int quietZoneSize = BarcodeProperties.GetQuietZoneSize(barcodeEntity.getBarcodeType(), humanReadableLocation, density);

        // Center the barcode within the entity bounds
        translateX += (((entityBase.getWidth()*dpi) - boundsInPixels.getWidth())/2);
        translateY += (((entityBase.getHeight()*dpi) - boundsInPixels.getHeight())/2);

        IBarcodeRenderer barcodeRenderer = BarcodeLibraryRenderer.getRenderer(m_barcodeModel, densityPixels, adjHeight, quietZoneSize, userRatio);
        // Counts the pushed transforms so finally pops exactly those, even when an exception comes
        // between the two pushes.
        int transformCount = 0;
        try
        {
            drawingContext.PushTransform(new TranslateTransform(translateX, translateY));
            transformCount++;

            // Rotation is about the barcode centre unless the anchor is TopLeft.
            Point rotationCenterPoint = boundsInPixels.GetCenter();
            if (entityBase.getRotationAnchorPoint() == PositionPoint.TopLeft)
            {
                rotationCenterPoint = boundsInPixels.getTopLeft();
            }

            //rotation here
            drawingContext.PushTransform(new RotateTransform(entityBase.getRotation(), rotationCenterPoint.getX(), rotationCenterPoint.getY()));
            transformCount ++;

            //draw error border
            if (entityBase.isHasError()){
                // The error border uses the override colour and width, so both must be present
                // when the entity has an error.
                drawingContext.DrawRectangle(null,
                                             new Pen(new SolidColorBrush(overrides.getOverrideErrorBorderColor().get()), overrides.getOverrideErrorBorderWidth().get()),
                                             new Rect(boundsInPixels.getLeft(), boundsInPixels.getTop(), boundsInPixels.getWidth(), boundsInPixels.getHeight()));
            }

            TextRenderer textRenderer = new TextRenderer(textToRender, newFont, humanReadableLocation, 0, newFontSize);
            // The background brush keeps backColor's RGB and forces alpha to 1, making it opaque.
            BarcodeLibraryRenderer.draw(drawingContext, new SolidColorBrush(Color.valueOf(backColor.red(), backColor.green(), backColor.blue(), 1)), null, m_barcodeModel, barcodeRenderer, textRenderer );

            // The entity border is drawn last, over the barcode, on the same pixel bounds.
            if (entityBase.drawBorder())
            {
                drawingContext.DrawRectangle(
                        null,
                        new Pen(new SolidColorBrush(entityBase.getBorderColor()), entityBase.getBorderWidth()),
                        boundsInPixels);
            }
        }
        catch (Exception ex)
        {
            // Drawing errors are logged, not rethrown. A null message is logged as "null".
            Log.e(this.getClass().getName(), String.valueOf(ex.getMessage()), ex);
        }
        finally
        {
            //reverse to original
            for (int idx = 0; idx < transformCount; idx++)
            {
                // Undoes the translate and rotate in reverse order of pushing, leaving the context
                // as it was passed in.
                drawingContext.Pop();
            }
        }
    }

    /**
     * Returns a rect at the origin sized in entity units, from the pixel size
     * BarcodeLibraryRenderer measures. An encoding failure is only logged here, but data that
     * fails validation throws SdkApiException. Render calls this, and so does
     * CalculateFitToFrameBounds after changing the density.
     */
    public Rect CalculateBounds(EntityBase barcodeEntityBase)
    {
        var barcodeEntity = (BarcodeEntity)barcodeEntityBase;
        try {
            UpdateBarcodeModel(barcodeEntity);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), Objects.requireNonNull(e.getMessage()));
        }
        //
        // Prepare the data (step 1)
        //
        var checkDigitAlgorithm = barcodeEntity.getCheckDigitAlgorithm();
        PositionPoint humanReadableLocation = barcodeEntity.getHumanReadableLocation();
        String value = barcodeEntity.getValue();
        String defaultMask = BarcodeProperties.GetDefaultMask(barcodeEntity.getBarcodeType(), humanReadableLocation, value);
        // An empty template means the default mask for the type, text position and value.
        String mask = barcodeEntity.getTemplate().equals("") ? defaultMask : barcodeEntity.getTemplate();


        UdfFont font = barcodeEntity.getFont();
        double userRatio;
        double xyRatio;
        double dpi = _wpfDpi;

        // Density in pixels, and the ratio in pixels derived from it, as in Render.
        var densityPixels = barcodeEntity.getDensity() * dpi;
        {
            userRatio = barcodeEntity.getRatio() * densityPixels;
            xyRatio = (barcodeEntity.getBarcodeType() == BarcodeType.DataMatrix) ? 1.0 : barcodeEntity.getXYRatio();
        }

        //
        // Trim and adjust for length
        //
        var adjDatataPair = BarcodeProperties.AdjustData(barcodeEntity.getBarcodeType(), checkDigitAlgorithm, value, mask);
        String barcodeValue = adjDatataPair.first;
        String textToRender = adjDatataPair.second;

        //add any prefix (i.e., ecc etc)
        barcodeValue = GetPrefixedBarcodeValueForEncoding(barcodeEntity, barcodeValue);

        //Set HR Font
        double newFontSize = AdjustFontSize(barcodeEntity);

        UdfFont newFont = font.clone();
        newFont.setSize(newFontSize);

        // Same height steps as Render, so the measured bounds match what Render draws.
        double height = barcodeEntityBase.getHeight() * dpi;
        if (humanReadableLocation != PositionPoint.None) {
            RichTextEntity entity = CreateRichTextParagraph(barcodeValue, newFont);

            Size size = ((RichTextRenderer) RendererFactory.GetRenderer(entity.getTypeId())).Measure(entity);
            height -= size.getHeight();
        }

        if (height < (_minimumBarHeight)*dpi)
        {
            height = (_minimumBarHeight)*dpi;
        }
        double adjHeight = BarcodeProperties.AdjustHeight(barcodeEntity.getBarcodeType(), height, densityPixels, xyRatio);

        // Only valid data is measured; otherwise the same SdkApiException as Render is thrown.
        if (BarcodeEncoder.isValid(barcodeEntity.getBarcodeType(), barcodeValue)) {
            int quietZoneSize = BarcodeProperties.GetQuietZoneSize(barcodeEntity.getBarcodeType(), humanReadableLocation, barcodeEntity.getDensity());
            var barcodeRenderer = BarcodeLibraryRenderer.getRenderer(m_barcodeModel, densityPixels, adjHeight, quietZoneSize, userRatio);
            TextRenderer textRenderer = new TextRenderer(
                    textToRender,
                    newFont,
                    humanReadableLocation,
                    0,
                    newFontSize);
            Size size = BarcodeLibraryRenderer.measureSize(m_barcodeModel, barcodeRenderer, textRenderer);
            // Back to entity units: a barcode measured at 144 by 96 pixels becomes 1.5 by 1.
            return new Rect(0, 0, size.getWidth()/dpi, size.getHeight()/dpi);

        } else {
            throw new SdkApiException(barcodeValue + " is not valid data for " + barcodeEntity.getBarcodeType());
        }
    }

    /**
     * Reports validity without encoding or touching the cache. An exception from AdjustData is
     * stored and leaves the value empty. The final flag comes only from BarcodeEncoder.isValid,
     * and a failed check sets the stored exception to null.
     */
    public BarcodeStatus IsBarcodeValid(EntityBase barcodeEntityBase)
    {
        BarcodeStatus status = new BarcodeStatus();
        var barcodeEntity = (BarcodeEntity)barcodeEntityBase;

        //
        // Prepare the data (step 1)
        //
        var checkDigitAlgorithm = barcodeEntity.getCheckDigitAlgorithm();
        PositionPoint humanReadableLocation = barcodeEntity.getHumanReadableLocation();
        String value = barcodeEntity.getValue();
        String mask = barcodeEntity.getTemplate();
        if (mask.isEmpty())
        {
            mask = BarcodeProperties.GetDefaultMask(barcodeEntity.getBarcodeType(), humanReadableLocation, value);
        }
        String adjValue = "";
        String textToRender = "";

        try
        {
            var adjDatataPair = BarcodeProperties.AdjustData(barcodeEntity.getBarcodeType(), checkDigitAlgorithm, value, mask);
            adjValue = adjDatataPair.first;
            textToRender = adjDatataPair.second;
            // The prefix is added only to a non-empty value, so an empty result reaches isValid as
            // an empty string.
            if (!adjValue.isEmpty())
            {
                adjValue = GetPrefixedBarcodeValueForEncoding(barcodeEntity, adjValue);
            }
        }
        catch (Exception ex)
        {
            status.setException(ex);
            status.setIsValidBarcode(false);
        }

        if (!BarcodeEncoder.isValid(barcodeEntity.getBarcodeType(), adjValue)) {
            status.setException(null);
            status.setIsValidBarcode(false);
        } else {
            status.setIsValidBarcode(true);
        }

        return status;
    }

    /**
     * Rebuilds the encoded value the same way as its callers and re-encodes only when it, the
     * check digit algorithm, the type or the density differ from the cache. On failure it clears
     * m_barcodeModel, leaves the cache fields as they were and throws SdkApiException.
     */
    public void UpdateBarcodeModel(BarcodeEntity barcodeEntity)
    {
        String mask = barcodeEntity.getTemplate();
        CheckDigitAlgorithm checkDigitAlgorithm = barcodeEntity.getCheckDigitAlgorithm();
        if (mask.isEmpty())
        {
            mask = BarcodeProperties.GetDefaultMask(barcodeEntity.getBarcodeType(), barcodeEntity.getHumanReadableLocation(), barcodeEntity.getValue());
        }
        Pair<String, String> adjDatataPair = BarcodeProperties.AdjustData(barcodeEntity.getBarcodeType(), checkDigitAlgorithm, barcodeEntity.getValue(), mask);
        String barcodeValue = adjDatataPair.first;
        String textToRender = adjDatataPair.second;
        //add any prefix (i.e., ecc etc)
        barcodeValue = GetPrefixedBarcodeValueForEncoding(barcodeEntity, barcodeValue);


        // Return the cached values of the last render if nothing has changed.
        if (m_barcodeModel != null && _lastValue == barcodeValue && _lastCheckDigitAlgorithm == checkDigitAlgorithm &&
                _lastBarcodeType == barcodeEntity.getBarcodeType() && _lastDensity == barcodeEntity.getDensity())
        {
            return;
        }

        try
        {
            Encoder encoder = BarcodeEncoder.getEncoder(barcodeEntity.getBarcodeType());
            // Density is set before encode so the model is built for the current density.
            encoder.SetDensity(barcodeEntity.getDensity());
            m_barcodeModel = encoder.encode(barcodeValue, barcodeEntity.getCheckDigitAlgorithm());

            // Updated only after a successful encode.
            _lastValue = barcodeValue;
            _lastCheckDigitAlgorithm = checkDigitAlgorithm;
            _lastBarcodeType = barcodeEntity.getBarcodeType();
            _lastDensity = barcodeEntity.getDensity();
        }
        catch(Exception ex)
        {
            // Cleared so no caller draws a model that belongs to earlier data.
            m_barcodeModel = null;
            throw new SdkApiException("Invalid data " + barcodeValue + " for barcode type of " + barcodeEntity.getBarcodeType());
        }
    }

    /**
     * Builds space-separated encoder options for ITF14, DataMatrix, QR and PDF417 and puts them
     * before the value with one space; any other type returns the value unchanged. For example,
     * PDF417 with 5 columns, security 2, not truncated and 0 rows gives "{ROWLEN=5} {ECC2} "
     * followed by the value.
     */
    public String GetPrefixedBarcodeValueForEncoding(BarcodeEntity barcodeEntity, String value)
    {
        String prefix = "";
        var rows = barcodeEntity.getRows();
        var columns = barcodeEntity.getColumns();
        var truncated = barcodeEntity.isTruncated();

        switch (barcodeEntity.getBarcodeType())
        {
            case ITF14:
                // ITF14 always gets one token: {BOX} with a bearer box, {BARS} without.
                prefix = barcodeEntity.isBearerBox() ? AddPrefix(prefix, "{BOX}") : AddPrefix(prefix, "{BARS}");
                break;
            case DataMatrix:
                var dmxErrorCorrection = barcodeEntity.getDmxErrorCorrection();
                // ECC200 is the default and needs no prefix
                if (dmxErrorCorrection != DmxErrorCorrection.ECC200) {
                    String eccType = "";
                    switch (dmxErrorCorrection) {
                        case ECC000:                        eccType = "ECC000";                        break;
                        case ECC050:                        eccType = "ECC050";                        break;
                        case ECC080:                        eccType = "ECC080";                        break;
                        case ECC100:                        eccType = "ECC100";                        break;
                        case ECC140:                        eccType = "ECC140";                        break;
                        case ECC200:                        eccType = "ECC200";                        break;
                    }
                    prefix = AddPrefix(prefix, eccType);
                }
                prefix = AddPrefix(prefix, barcodeEntity.getDmxShape().toString());
                break;
            case QR:
                // The QR error correction enum's toString is used as the token as it stands.
                prefix = AddPrefix(prefix, barcodeEntity.getQRErrorCorrection().toString());
                break;
            case PDF417:
                var pdfSecurity = barcodeEntity.getPdfSecurity();
                // A column or row count of 0 adds no ROWLEN or ROWCOUNT token; the ECC token is
                // always added.
                if (columns != 0)
                {
                    prefix = AddPrefix(prefix, "{ROWLEN=" + columns + "}");
                }
                prefix = AddPrefix(prefix, "{ECC" + pdfSecurity + "}");
                if (truncated)
                {
                    prefix = AddPrefix(prefix, "TRUNCATED");
                }
                if (rows != 0)
                {
                    prefix = AddPrefix(prefix, "{ROWCOUNT=" + rows +"}");
                }
                break;
        }

        // With no options the value is returned without a leading space.
        if (!Objects.equals(prefix, ""))
        {
            value = prefix + " " + value;
        }

        return value;
    }

    /**
     * Joins tokens with one space: "" and "A" give "A", then "A" and "B" give "A B".
     */
    public String AddPrefix(String prefix, String prefixToAdd)
    {
        if (prefix != "")
        {
            prefix += " ";
        }
        prefix += prefixToAdd;

        return prefix;
    }


    /**
     * Wraps the text in a RichTextDocument and sets the font on the document, its first paragraph
     * and that paragraph's first run, so the rich text renderer measures the text in that font. It
     * expects setText to create at least one paragraph holding at least one run.
     */
    public RichTextEntity CreateRichTextParagraph(String text, UdfFont font)
    {
        RichTextEntity richTextEntity;
        richTextEntity = new RichTextEntity();
        richTextEntity.setValue(new RichTextDocument());
        richTextEntity.getValue().setText(text);
        richTextEntity.getValue().setFont(font);

        ((RichTextParagraph)richTextEntity.getValue().getParagraphs().get(0)).setFont(font);
        ((RichTextParagraph)richTextEntity.getValue().getParagraphs().get(0)).getRuns().get(0).setFont(font);

        return richTextEntity;
    }
}
