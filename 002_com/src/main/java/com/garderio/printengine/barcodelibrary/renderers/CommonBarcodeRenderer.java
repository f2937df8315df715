/*
 * Draws a barcode entity onto a drawing context and measures the size it will take on the label.
 * The entity's value is passed through the default or template mask and the check digit step, then
 * given a type-specific option prefix. The result is encoded into a barcode model, which is cached
 * between calls. Render and CalculateBounds both refresh that model before using it, and they
 * share the font shrinking and bar height logic. Inch-based entity sizes are converted to 96 DPI
 * pixels for drawing and converted back to inches for the reported bounds.
 */
package com.garderio.printengine.barcodelibrary.renderers;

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
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RendererFactory;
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

import java.util.Objects;

public class CommonBarcodeRenderer {
    /**
     * Pixels per inch, used to convert inch-based entity sizes and densities to drawing units and
     * back.
     */
    private final int _wpfDpi = 96;
    private final boolean _heightIncludesHr = true;
    /**
     * Lower limit for bar height in inches, changed through SetMinimumBarHeight; at 96 DPI the
     * default .01 becomes 0.96 px.
     */
    private double _minimumBarHeight = .01;
    /**
     * Encoded model shared by rendering, measuring and UPC font fitting; it is rebuilt by
     * UpdateBarcodeModel and set to null when encoding fails.
     */
    private BarcodeModel m_barcodeModel;
    /**
     * Together with the next three fields, this is the cache key for m_barcodeModel: encoded
     * value, check digit algorithm, barcode type and density.
     */
    private String _lastValue = "";
    public CheckDigitAlgorithm _lastCheckDigitAlgorithm = CheckDigitAlgorithm.None;
    public BarcodeType _lastBarcodeType = BarcodeType.None;
    private double _lastDensity = 0;
    /**
     * Floor for the density computed in fit-to-frame scaling, for all types except QR.
     */
    private final double _densityMinimumDefault = .001;

    /**
     * Smaller density floor applied only to QR codes when fitting to the frame.
     */
    private final double _densityMinimumForQR = .0001;

    public CommonBarcodeRenderer() {
    }

    /**
     * Returns the measured bounds unchanged unless fit-to-frame is on and the entity width differs
     * from the measured width. Otherwise it scales the entity's density and measures again. The
     * density is written back onto the entity, so later calls encode and draw at the new density.
     * Example: entity width 2 with measured width 4 gives widthAdj 0.5. A density of .0015 becomes
     * .00075, which is raised to the .001 floor for a non-QR type.
     */
    private Rect CalculateFitToFrameBounds(EntityBase arg_0, Rect bounds) {
        var barcodeEntity = (BarcodeEntity)arg_0;
        if (barcodeEntity.getIsFitToFrame() && barcodeEntity.getWidth() != bounds.getWidth()) {
        }
        else {
            return bounds;
        }
        if (barcodeEntity.getIsFitToFrame()) {
            double widthAdj = barcodeEntity.getWidth() / bounds.getWidth();
            double heightAdj = barcodeEntity.getHeight() / bounds.getHeight();
            // Pick the smaller adjustment so that label it will fit
            double factor = (barcodeEntity.getBarcodeType() == BarcodeType.DataMatrix && widthAdj > heightAdj) ? heightAdj : widthAdj;
            double density = barcodeEntity.getDensity() * factor;
            if (barcodeEntity.getBarcodeType() ==   BarcodeType.QR) {
                if (density < _densityMinimumForQR) {
                    density = _densityMinimumForQR;
                }
            }
            else {
                if (density < _densityMinimumDefault) {
                    density = _densityMinimumDefault;
                }
            }
            // The changed density is part of the model cache key, so the CalculateBounds call
            // below re-encodes the barcode.
            barcodeEntity.setDensity(density);
            try {
                return this.CalculateBounds(barcodeEntity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return bounds;
    }

    /**
     * Only UPC-A and UPC-E get a fitted font size; all other types keep the entity's font size.
     */
    private double AdjustFontSize(BarcodeEntity entity) {
        if (entity.getBarcodeType() == BarcodeType.UPCA || entity.getBarcodeType() == BarcodeType.UPCE) {
            return AdjustFontSizeForUPC(entity);
        }
        else {
            return entity.getFont().getSize();
        }
    }

    /**
     * Fits the human-readable text into the gaps the UPC renderer leaves for it. m_barcodeModel
     * must already be current, so UpdateBarcodeModel has to run first.
     */
    private double AdjustFontSizeForUPC(BarcodeEntity entity) {
        TextRenderer textRenderer = null;
        double fontHeight = entity.getFont().getSize();
        ISupportSpaceForText bcRenderer;
        double offset = 0;
        BarcodeModel model = m_barcodeModel;
        PositionPoint humanReadableLocation = entity.getHumanReadableLocation();
        // An empty template falls back to the default mask for the current model.
        String mask = !entity.getTemplate().isEmpty() ? entity.getTemplate() : BarcodeLibraryRenderer.getDefaultMask(model);
        // Density in inches per module times 96 gives pixels per module; for example, .01 becomes
        // 0.96.
        double density = entity.getDensity() * 96;
        double ratio = entity.getRatio() * density;
        int qz = BarcodeProperties.GetQuietZoneSize(entity.getBarcodeType(), humanReadableLocation, entity.getDensity());

        // The offset of 0 is passed as the bar height argument, because only the text spaces are
        // measured here.
        bcRenderer = (ISupportSpaceForText)BarcodeLibraryRenderer.getRenderer(m_barcodeModel, density, offset, qz, ratio);
        if (bcRenderer == null) {
            // bcRenderer is not designed for the font to fit within the spaces,
            // so we just use the original font size
            return fontHeight;
        }

        textRenderer = new TextRenderer(mask, entity.getFont(), humanReadableLocation, offset, fontHeight);
        Rect[] spaces = bcRenderer.MeasureSpaceForText(m_barcodeModel, textRenderer.getTextOffset(), offset, textRenderer.getTextPosition());
        String[] masks = textRenderer.MaskAndSplitText(m_barcodeModel.getHumanReadableText(), m_barcodeModel.getCheckDigit());
        // The font is cloned, so the shrinking below never changes the entity's own font. The rich
        // text entity holds this same clone at every level, so setSize on it changes what Measure
        // reports.
        UdfFont rtFont = (entity.getFont()).clone();
        RichTextEntity rtEntity = CreateRichTextParagraph(masks[0], rtFont);
        IRenderer rtRenderer = RendererFactory.GetRenderer(rtEntity.getTypeId());

        // Shrink the font in small steps until each text part fits its space
        final double decrement = 2d / 3d;
        for (int i = 0; i < Math.min(masks.length, spaces.length); i++) {
            // A zero-width space has no room to fit, so that part is not used to shrink the font.
            if (spaces[i].getWidth() == 0)
                continue;
            rtEntity.getValue().getParagraphs().get(0).setText(masks[i]);
            Size fSize = rtRenderer.Measure(rtEntity);

            while (fSize.getWidth() > spaces[i].getWidth()) {
                rtFont.setSize(rtFont.getSize() - decrement);
                fSize = rtRenderer.Measure(rtEntity);
            }
        }

        return rtFont.getSize();
    }

    /**
     * Takes effect on the next Render or CalculateBounds call, where it sets the lowest bar height
     * in inches.
     */
    public void SetMinimumBarHeight(double inches) {
        _minimumBarHeight = inches;
    }

    /**
     * Draws the barcode with its top-left at p, in 96 DPI units. Color overrides are written onto
     * the entity itself, so they stay in place after the call. Overrides must not be null because
     * they are dereferenced without a check. Invalid data throws SdkApiException and draws
     * nothing.
     */
    public void Render(EntityBase arg_0, DrawingContext dc, Point p, Color color, double heightPercent, DrawMode dm, IRenderOverrides overrides) {
        if (arg_0 == null) {
            throw new IllegalArgumentException("LabelEntity cannot be null.");
        } else if (dc == null) {
            throw new IllegalArgumentException("DrawingContext cannot be null.");
        }


        var barcodeEntity = (BarcodeEntity)arg_0;
        if (overrides.getOverrideBackColor() != null && overrides.getOverrideBackColor().isPresent()) {
            arg_0.setBackColor(overrides.getOverrideBackColor().get());
        }

        if (overrides.getOverrideForeColor() != null && overrides.getOverrideForeColor().isPresent()) {
            arg_0.setForeColor(overrides.getOverrideForeColor().get());
        }

        CheckDigitAlgorithm cda;
        PositionPoint hrLocation;
        // Rebuilds the cached model before anything reads m_barcodeModel; an encoding failure
        // throws here.
        UpdateBarcodeModel(barcodeEntity);
        cda = barcodeEntity.getCheckDigitAlgorithm();
        hrLocation = barcodeEntity.getHumanReadableLocation();
        String unadjustedValue;
        unadjustedValue = barcodeEntity.getValue();

        String mask = "";
        if (!barcodeEntity.getTemplate().isEmpty()) {
            mask = barcodeEntity.getTemplate();
        }
        else {
            mask = BarcodeProperties.GetDefaultMask(barcodeEntity.getBarcodeType(), hrLocation, unadjustedValue);
        }


        Pair<String, String> adjusted = BarcodeProperties.AdjustData(barcodeEntity.getBarcodeType(), cda, unadjustedValue, mask);
        String textValue = adjusted.first;
        String formattedText = adjusted.second;

        // The option prefix is added before validation, so the check sees the same string the
        // encoder receives.
        textValue = GetPrefixedBarcodeValueForEncoding(barcodeEntity, textValue);

        if (BarcodeEncoder.isValid(barcodeEntity.getBarcodeType(), textValue)) {


            // Bounds are in inches; the fit-to-frame step may change the entity's density and
            // measure again.
            Rect bounds = CalculateBounds(arg_0);
            bounds = CalculateFitToFrameBounds(arg_0, bounds);

            double density = barcodeEntity.getDensity() * 96;
            double ratio = barcodeEntity.getRatio() * density;
            double xyHeightPercent = barcodeEntity.getBarcodeType() == BarcodeType.DataMatrix ? 1 : barcodeEntity.getXYRatio();

            double x = p.getX();
            double y = p.getY();
            // The type-specific horizontal adjustment is multiplied by 100 before it is added to
            // x.
            x += (BarcodeProperties.HorzPositionAdjustment(barcodeEntity.getBarcodeType(), hrLocation, barcodeEntity.getDensity()) * 100);


            UdfFont font = barcodeEntity.getFont();
            double size;
            size = AdjustFontSize(barcodeEntity);
            UdfFont newFont;

            // All-caps only changes the value measured for bar height; formattedText, which is
            // what gets drawn, is left as it is.
            if (font.isAllCaps()) {
                textValue = textValue.toUpperCase();
            }

            newFont = font.clone();
            newFont.setSize(size);
            Rect wpfScaledBounds = new Rect(bounds.getLeft() * _wpfDpi, bounds.getTop() * _wpfDpi, bounds.getWidth() * _wpfDpi, bounds.getHeight() * _wpfDpi);

            double barHeight = 0;


            // When human-readable text is shown, its measured height is taken from the entity
            // height. Example: 1 inch gives 96 px, and 16 px of text leaves 80 px of bars.
            if (hrLocation != PositionPoint.None) {
                RichTextEntity rtEntity = CreateRichTextParagraph(textValue, newFont);
                IRenderer rtRenderer = RendererFactory.GetRenderer(rtEntity.getTypeId());
                Size fSize = rtRenderer.Measure(rtEntity);
                barHeight = arg_0.getHeight() * _wpfDpi - fSize.getHeight();
            } else {
                barHeight = arg_0.getHeight() * _wpfDpi;
            }

            if (barHeight < (_minimumBarHeight * _wpfDpi)) {
                barHeight = _minimumBarHeight * _wpfDpi;
            }

            barHeight = BarcodeProperties.AdjustHeight(barcodeEntity.getBarcodeType(), barHeight, density, xyHeightPercent);

            double topTextOffset = 0;

            int quietZoneSize = BarcodeProperties.GetQuietZoneSize(barcodeEntity.getBarcodeType(), hrLocation, barcodeEntity.getDensity());

            // Centers the measured barcode inside the entity frame. Example: an entity 2 inches
            // wide is 192 px, and a barcode 1.5 inches wide is 144 px, which leaves a 24 px margin
            // on each side.
            double bbMargin = (arg_0.getWidth() * _wpfDpi - wpfScaledBounds.getWidth()) / 2;
            double centeredPositionLeft = x + bbMargin;
            double centeredPositionTop = y + ((arg_0.getHeight() * _wpfDpi) - wpfScaledBounds.getHeight()) / 2;
            double cleanXpos = centeredPositionLeft;
            double cleanYpos = centeredPositionTop;

            IBarcodeRenderer renderer = BarcodeLibraryRenderer.getRenderer(m_barcodeModel, density, barHeight, quietZoneSize, ratio);

            // Counts the transforms pushed so far, so the finally block pops only those, even when
            // an exception comes between the two pushes.
            int pushCount = 0;
            try {
                dc.PushTransform(new TranslateTransform(cleanXpos, cleanYpos));
                pushCount = 1;

                Point rotationCenter =  wpfScaledBounds.GetCenter();
                // The rotation turns about the center of the scaled bounds unless the anchor is
                // TopLeft.
                if (((BarcodeEntity)arg_0).getRotationAnchorPoint() == PositionPoint.TopLeft) {
                    rotationCenter =  wpfScaledBounds.getTopLeft();
                }
                dc.PushTransform(new RotateTransform(((BarcodeEntity)arg_0).getRotation(), rotationCenter.getX(), rotationCenter.getY()));
                pushCount = 2;

                // The error border uses the override color and width, so both must be present when
                // the entity reports an error.
                if (((BarcodeEntity)arg_0).isHasError()) {
                    dc.DrawRectangle(null,
                            new Pen(new SolidColorBrush(overrides.getOverrideErrorBorderColor().get()),
                                    overrides.getOverrideErrorBorderWidth().get()),
                            new Rect(wpfScaledBounds.getLeft(), wpfScaledBounds.getTop(), wpfScaledBounds.getWidth(), wpfScaledBounds.getHeight()));
                }

                TextRenderer textRenderer = new TextRenderer(formattedText, newFont, hrLocation, topTextOffset, size);

                // The bar brush keeps the given color's red, green and blue but sets alpha to 1,
                // which makes it fully opaque.
                BarcodeLibraryRenderer.draw(dc, new SolidColorBrush(Color.valueOf(color.red(), color.green(), color.blue(), 1)), null, m_barcodeModel, renderer, textRenderer);

                if (arg_0.drawBorder()) {
                    dc.DrawRectangle(null,
                            new Pen(new SolidColorBrush(arg_0.getBorderColor()), arg_0.getBorderWidth()), wpfScaledBounds);
                }
            }
            catch (Exception ex) {
                // Logs the failure, then passes unchecked exceptions on unchanged and wraps
                // checked ones.
                Log.e(this.getClass().getName(), String.valueOf(ex.getMessage()), ex);
                throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
            }
            finally {
                // Undo only the transforms that were actually pushed
                for (int i = 0; i < pushCount; i++) {
                    dc.Pop();
                }
            }
            return;
        }
        throw new SdkApiException(textValue + " is not valid data for " + barcodeEntity.getBarcodeType());
    }

    /**
     * Measures the barcode, including its text, and returns a rectangle at the origin with width
     * and height in inches. The measured pixel size is divided by 96, so 192 by 96 px becomes 2 by
     * 1 inch. The same input steps as in Render are repeated here so that the measurement matches
     * the drawing.
     */
    public Rect CalculateBounds(EntityBase entity) {
        BarcodeEntity ent;
        double height, width;
        height = 0.0d;
        width = 0.0d;
        ent = (BarcodeEntity) entity;
        try {
            // Logged and thrown again, so a caller sees the same encoding failure that Render
            // would report.
            UpdateBarcodeModel(ent);
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), String.valueOf(ex.getMessage()), ex);
            throw ex;
        }
        CheckDigitAlgorithm cda = ent.getCheckDigitAlgorithm();
        PositionPoint hrLocation = ent.getHumanReadableLocation();
        String unadjustedValue = ent.getValue();

        String mask;
        if (!ent.getTemplate().equals("")) {
            mask = ent.getTemplate();
            BarcodeProperties.GetDefaultMask(ent.getBarcodeType(), hrLocation, unadjustedValue);
        }
        else {
            mask = BarcodeProperties.GetDefaultMask(ent.getBarcodeType(), hrLocation, unadjustedValue);
        }
        UdfFont font = ent.getFont();


        double density = ent.getDensity() * 96;
        double ratio = ent.getRatio();
        double xyHeightPercent = ent.getBarcodeType() == BarcodeType.DataMatrix ? 1 : ent.getXYRatio();
        // This is the same product as the ratio in Render (ratio times pixel density), passed to
        // the renderer as line thickness.
        double lineThickness = density * ratio;

        Pair<String, String> adjustedData = BarcodeProperties.AdjustData(ent.getBarcodeType(), cda, unadjustedValue, mask);
        String textValue = adjustedData.first;
        String formattedText = adjustedData.second;
        textValue = GetPrefixedBarcodeValueForEncoding(ent, textValue);
        double offset = 0;
        double size;
        size = AdjustFontSize(ent);
        UdfFont newFont;
        newFont = font.clone();
        newFont.setSize(size);

        double barHeight = 0;
            if (hrLocation != PositionPoint.None) {
            RichTextEntity rtEntity = CreateRichTextParagraph(textValue, newFont);
            IRenderer rtRenderer = RendererFactory.GetRenderer(rtEntity.getTypeId());
            Size fSize = rtRenderer.Measure(rtEntity);
            barHeight = entity.getHeight() * _wpfDpi - fSize.getHeight();
        } else {
            barHeight = entity.getHeight() * _wpfDpi;
        }

        // The floor is the minimum height in inches times 96, matching the limit used in Render.
        if (barHeight < (_minimumBarHeight * 96)) {
            barHeight = _minimumBarHeight * 96;
        }

        barHeight = BarcodeProperties.AdjustHeight(ent.getBarcodeType(), barHeight, density, xyHeightPercent);

        if (BarcodeEncoder.isValid(ent.getBarcodeType(), textValue)) {
            int quietZoneSize = BarcodeProperties.GetQuietZoneSize(ent.getBarcodeType(), hrLocation, ent.getDensity());
            IBarcodeRenderer renderer = BarcodeLibraryRenderer.getRenderer(m_barcodeModel, density, barHeight, quietZoneSize, lineThickness);
            TextRenderer textRenderer = new TextRenderer(formattedText, newFont, hrLocation, offset, size);
            com.garderio.printengine.Types.Size textMeasure = BarcodeLibraryRenderer.measureSize(m_barcodeModel, renderer, textRenderer);
            height = textMeasure.getHeight() / _wpfDpi;
            width = textMeasure.getWidth() / _wpfDpi;
            return new Rect(0, 0, width, height);
        }
        // Invalid data has no size; callers get SdkApiException instead of an empty rectangle.
        throw new SdkApiException(textValue + " is not valid data for " + ent.getBarcodeType());
    }

    /**
     * Checks the entity's data without encoding it and without touching the cached model.
     */
    public BarcodeStatus IsBarcodeValid(EntityBase entity) {
        BarcodeStatus barcodeStatus = new BarcodeStatus();
        BarcodeEntity ent = (BarcodeEntity) entity;
        CheckDigitAlgorithm cda = ent.getCheckDigitAlgorithm();
        PositionPoint hrLocation = ent.getHumanReadableLocation();
        String unadjustedValue = ent.getValue();

       String mask = ent.getTemplate();

        if (mask.isEmpty()) {
            mask = BarcodeProperties.GetDefaultMask(ent.getBarcodeType(), hrLocation, unadjustedValue);
        }
        Pair<String, String> adjustedData;
        String value = "";
        // A failure while adjusting or prefixing is recorded on the status, and value then stays
        // empty for the check below.
        try {
            adjustedData = BarcodeProperties.AdjustData(ent.getBarcodeType(), cda, unadjustedValue, mask);
            value = adjustedData.first;
            String formattedText = adjustedData.second;
            // An empty adjusted value gets no option prefix and goes to the validity check as it
            // is.
            if (!value.isEmpty() ) {
                value = GetPrefixedBarcodeValueForEncoding(ent, value);
            }
        } catch (Exception ex) {
            barcodeStatus.setException(ex);
            barcodeStatus.setIsValidBarcode(false);
        }

        // The encoder's check decides the final flag and overwrites any earlier setting. When the
        // check fails, the stored exception is cleared.
        if (!BarcodeEncoder.isValid(ent.getBarcodeType(), value)) {
            barcodeStatus.setException(null);
            barcodeStatus.setIsValidBarcode(false);
        } else {
            barcodeStatus.setIsValidBarcode(true);
        }
        return barcodeStatus;
    }

    /**
     * Encodes the entity's prepared value into m_barcodeModel. Encoding is skipped when a model
     * exists and the value, check digit algorithm, type and density all match the last successful
     * encoding.
     */
    public void UpdateBarcodeModel(BarcodeEntity barcodeEntity ) {
        String mask = barcodeEntity.getTemplate();
        CheckDigitAlgorithm cda = barcodeEntity.getCheckDigitAlgorithm();
        if (mask.isEmpty()) {
            mask = BarcodeProperties.GetDefaultMask(barcodeEntity.getBarcodeType(), barcodeEntity.getHumanReadableLocation(), barcodeEntity.getValue() );
        }
        Pair<String, String> adjustedData = BarcodeProperties.AdjustData(barcodeEntity.getBarcodeType(), cda, barcodeEntity.getValue(), mask);
        String value = adjustedData.first;
        String formattedText = adjustedData.second;
        value = GetPrefixedBarcodeValueForEncoding(barcodeEntity, value);

        if (m_barcodeModel != null &&
                _lastValue == value &&
                _lastCheckDigitAlgorithm == cda &&
                _lastBarcodeType == barcodeEntity.getBarcodeType() &&
                _lastDensity == barcodeEntity.getDensity()) {
            return;
        }
        try {

            // The encoder gets the density before encoding, which is why density is part of the
            // cache key.
            Encoder enc = BarcodeEncoder.getEncoder(barcodeEntity.getBarcodeType());
            enc.SetDensity(barcodeEntity.getDensity());
            m_barcodeModel = enc.encode(value, barcodeEntity.getCheckDigitAlgorithm());
            _lastValue = value;
            _lastCheckDigitAlgorithm = cda;
            _lastBarcodeType = barcodeEntity.getBarcodeType();
            _lastDensity = barcodeEntity.getDensity();
        } catch (Exception ex2) {
            // The model is cleared so that a stale barcode is never drawn for data that failed to
            // encode.
            m_barcodeModel = null;
            throw new SdkApiException( "Invalid data " + value + " for barcode type of " + barcodeEntity.getBarcodeType().toString());
        }
    }
    /**
     * Puts space-separated encoder options in front of the data. PDF417 gets ROWLEN when columns
     * is nonzero, then ECC followed by the security value, then TRUNCATED when that flag is set,
     * then ROWCOUNT when rows is nonzero. With 5 columns and truncation on, the result is
     * ROWLEN=5, then the ECC token, then TRUNCATED, then the data. Types other than PDF417,
     * DataMatrix and QR get the text back unchanged.
     */
    public String GetPrefixedBarcodeValueForEncoding(BarcodeEntity barcodeEntity, String encodeText) {
        String prefix = "";
        int rows = barcodeEntity.getRows();
        int columns = barcodeEntity.getColumns();
        boolean truncated = barcodeEntity.isTruncated();
        if (barcodeEntity.getBarcodeType() == BarcodeType.PDF417) {
            var pdfSecurity = barcodeEntity.getPdfSecurity();
            if (columns != 0) {
                prefix = AddPrefix(prefix, "ROWLEN=" + columns);
            }
            prefix = AddPrefix(prefix, "ECC" + pdfSecurity);

            if (truncated) {
                prefix = AddPrefix(prefix, "TRUNCATED");
            }

            if (rows != 0) {
                prefix = AddPrefix(prefix, "ROWCOUNT=" + rows);
            }
        }


        if (barcodeEntity.getBarcodeType() == BarcodeType.DataMatrix) {
            DmxErrorCorrection dmxErrorCorrection = barcodeEntity.getDmxErrorCorrection();
            // ECC200 adds no error correction token, so only the non-ECC200 levels are named
            // explicitly.
            if (dmxErrorCorrection != DmxErrorCorrection.ECC200) {
                switch (dmxErrorCorrection) {
                    case ECC000:
                        prefix = AddPrefix(prefix, "ECC000");
                        break;
                    case ECC050:
                        prefix =  AddPrefix(prefix, "ECC050");
                        break;
                    case ECC080:
                        prefix =  AddPrefix(prefix, "ECC080");
                        break;
                    case ECC100:
                        prefix =  AddPrefix(prefix, "ECC100");
                        break;
                    case ECC200:
                        prefix =  AddPrefix(prefix, "ECC200");
                        break;
                    case ECC140:
                        prefix =  AddPrefix(prefix, "ECC140");
                        break;
                    default:
                        break;
                }
            }
            // The DataMatrix shape token is always added, whatever the error correction level.
            prefix = AddPrefix(prefix, barcodeEntity.getDmxShape().toString());
        }
        else if (barcodeEntity.getBarcodeType().equals(BarcodeType.QR)) {
            // QR gets only its error correction level as a single token.
            prefix = AddPrefix(prefix, barcodeEntity.getQRErrorCorrection().toString());
        }
        String ret;
        if (!Objects.equals(prefix, "")) {
            ret = prefix + " " + encodeText;
        }
        else {
            ret = encodeText;
        }
        return ret;
    }

    /**
     * Joins with one space. The first call, made with the empty starting prefix, returns newValue
     * alone.
     */
    public String AddPrefix(String prefix, String newValue) {
        return (prefix != "" ?  prefix + " " : "") + newValue;
    }

    /**
     * Builds a one-paragraph rich text entity for measuring text. The font is set on the document,
     * on the first paragraph and on its first run, so whichever level the measurement reads uses
     * this font object.
     */
    public RichTextEntity  CreateRichTextParagraph(String text, UdfFont font) {
        RichTextEntity rtEntity = new RichTextEntity();
        rtEntity.setValue(new RichTextDocument());
        rtEntity.getValue().setText(text);
        rtEntity.getValue().setFont(font);
        rtEntity.getValue().getParagraphs().get(0).setFont(font);
        rtEntity.getValue().getParagraphs().get(0).getRuns().get(0).setFont(font);
        return rtEntity;
    }
}
