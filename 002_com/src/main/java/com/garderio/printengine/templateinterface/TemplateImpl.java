/*
 * Loads a label design from a UDF stream or an Android raw resource, checks that the engine can
 * handle it, and then serves it for data extraction and bitmap previews. Each constructor
 * deserializes into the final design field, rejects a null result, runs the checks, and turns any
 * failure into TemplateNotLoadedException. The checks reject two-sided parts and unsupported
 * barcode types, then detach human-readable text from its barcodes in place. Supply name, template
 * data, preview rendering and the cut check read only the first region of that shared design.
 */
package com.garderio.printengine.templateinterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.AppContext;
import com.garderio.api.SdkApiException;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.exceptions.TemplateRenderingException;
import com.garderio.printengine.fonts.AndroidFontServices;
import com.garderio.printengine.helpers.UpdateZoneContainerEntitiesHelper;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.printinginterface.DateTimeUtilities;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.LabelRenderer;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RenderTargetBitmap;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.serialization.UdfSerializer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.Vector;
import java.util.stream.Collectors;

public class TemplateImpl implements Template
{
    /**
     * Assigned once by a constructor and never null afterwards, because both constructors throw
     * when deserialization returns null; later calls see the edits made by the load checks.
     */
    private final Design design;

    /**
     * Whitelist read by checkForUnsupportedBarcodeSymbologies: a barcode of any type not listed
     * here makes loading fail, so adding a type here is what lets such templates load.
     */
    private final List<BarcodeType> supportedBarcodeTypes = Arrays.asList(
            BarcodeType.Interleaved2of5, BarcodeType.EAN13, BarcodeType.JAN13,
            BarcodeType.EAN8,  BarcodeType.UPCA,  BarcodeType.UPCE,
            BarcodeType.Code39,  BarcodeType.Code39FullASCII,  BarcodeType.Code93,
            BarcodeType.Code93FullASCII, BarcodeType.Code128,  BarcodeType.Code128A,
            BarcodeType.Code128B, BarcodeType.Code128C, BarcodeType.QR,
            BarcodeType.DataMatrix);

    @Override
    public String getSupplyName()
    {
        try {
            // An empty region vector makes firstElement throw, and a missing part info throws on
            // getName; the catch turns either into TemplateNotLoadedException.
            return design.getRegions().firstElement().getLabelPartInfo().getName();
        }
        catch (Exception e) {
            throw new TemplateNotLoadedException("The desired Template does not have any Regions. The Template was not deserialized or loaded correctly.");
        }
    }

    public TemplateImpl(InputStream inputStream, Context context)
    {
        // Argument checks run before AppContext is touched, so a null argument fails without
        // changing shared state.
        if (inputStream == null)
            throw new TemplateNotLoadedException("InputStream cannot be null");
        if (context == null)
            throw new TemplateNotLoadedException("App context cannot be null");

        // Set before deserialization and before anything can fail, so the context stays set even
        // if loading throws below.
        AppContext.setContext(context);

        // The stream is only wrapped, never closed here; closing it stays with whoever opened it.
        BufferedInputStream input = new BufferedInputStream(inputStream);
        Map<String, String> errors = new HashMap<>();
        UdfSerializer serializer = new UdfSerializer();
        try
        {
            this.design = serializer.deserialize(input, errors);

            if (this.design == null)
            {
                throw new TemplateNotLoadedException("Failed to load the specified template.");
            }

            // Date/time entities are refreshed against region 0 before validation; only this
            // constructor does it. With no regions, get(0) throws and the load fails with the
            // generic message.
            DateTimeUtilities.UpdateDateTimeEntities(design, design.getRegions().get(0), false);
            checkDesignForErrors();
        }
        catch (TemplateNotLoadedException tnle)
        {
            // Rethrown as is so specific messages such as the two-sided or barcode errors reach
            // the caller instead of the generic one below.
            throw tnle;
        }
        catch (Exception e)
        {
            // Any other failure loses its type and cause; only its message is printed to standard
            // output.
            System.out.println(e.getMessage());
            throw new TemplateNotLoadedException("Failed to load the specified template.");
        }
    }

    public TemplateImpl(String filePath, String resType, Context context)
    {
        if(filePath == null || filePath.isEmpty()) {
            throw new TemplateNotLoadedException("filePath cannot be null");
        }
        if(context == null) {
            throw new TemplateNotLoadedException("App context cannot be null");
        }

        try
        {
            if(filePath.contains("."))
            {
                // Everything from the first dot on is dropped and the rest lowercased: "Label.udf"
                // becomes "label", and "a.b.udf" becomes "a".
                filePath = filePath.split("\\.")[0];
            }
            // getIdentifier returns 0 when no resource of that name and type exists;
            // openRawResource then throws Resources.NotFoundException, which ends up as the
            // generic load failure.
            int resID = context.getResources().getIdentifier(filePath.toLowerCase(), resType, context.getPackageName());
            // The resource stream is closed when this block ends, after deserialization and the
            // checks have finished with it.
            try (InputStream inputStream = context.getResources().openRawResource(resID))
            {

            // Unlike the stream constructor, AppContext is only set once the resource has been
            // found and opened.
            AppContext.setContext(context);

            BufferedInputStream input = new BufferedInputStream(inputStream);
            Map<String, String> errors = new HashMap<String, String>();
            UdfSerializer serializer = new UdfSerializer();

            this.design = serializer.deserialize(input, errors);

            if (this.design == null)
            {
                throw new TemplateNotLoadedException("Failed to load the specified template.");
            }

            checkDesignForErrors();
            }
        }
        catch (TemplateNotLoadedException tnle)
        {
            throw tnle;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            throw new TemplateNotLoadedException("Failed to load the specified template.");
        }
    }

    private void checkDesignForErrors()
    {
        // The two rejecting checks run before separateFreeHRText, so the design is only edited
        // once both have passed.
        checkFor2SidedParts();
        checkForUnsupportedBarcodeSymbologies();
        separateFreeHRText();
    }

    private void processOldLinemodeLabels()
    {
        boolean hasZones = design.getRegions().firstElement().getLabelEntities()
                .stream()
                .anyMatch(element -> element instanceof ZoneContainerEntity);

        if(hasZones)
        {
            UpdateZoneContainerEntitiesHelper.UpdateZoneContainerEntitiesForBWS(design, design.FirstSide().getLabelPartInfo(), false);
        }
    }

    private void checkFor2SidedParts()
    {
        // A single region always passes. Two regions pass only when the second holds exactly one
        // entity and it is a frame; three regions, or a second side with two entities, throw.
        if(design.getRegions().size() > 1)
        {
            if(design.getRegions().size() != 2 || design.getRegions().elementAt(1).getLabelEntities().size() != 1){
                throw new TemplateNotLoadedException("Two-sided parts are not supported.");
            }

            if(!design.getRegions().elementAt(1).getLabelEntities().elementAt(0).isFrame()){
                throw new TemplateNotLoadedException("Two-sided parts are not supported.");
            }
        }
    }

    private void separateFreeHRText()
    {
        ArrayList<UUID> humanReadableEntities = new ArrayList<UUID>();

        for (Region r : design.getRegions())
        {
            for (EntityBase e : r.getLabelEntities())
            {
                if (e instanceof BarcodeEntity)
                {
                    BarcodeEntity barcodeEntity = (BarcodeEntity) e;

                    if (barcodeEntity.hasHumanReadableEntities())
                    {
                        if (barcodeEntity.getHumanReadableLocation() == PositionPoint.Free)
                        {
                            // Set read to none, we want to be able to modify these entities separately.
                            barcodeEntity.setHumanReadableLocation(PositionPoint.None);
                        }

                        // Linked ids are looked up only among entities of the same region; an id
                        // with no match there is skipped without error.
                        for (UUID textId : barcodeEntity.getHumanReadableEntities())
                        {
                            // Set all hr-text entities of the barcode to be separated.
                            humanReadableEntities.add(textId);

                            for (EntityBase e2 : r.getLabelEntities())
                            {
                                if (Objects.equals(e2.getId(), textId))
                                {
                                    // Assumes each linked id names a RichTextEntity; any other
                                    // type throws ClassCastException, which the constructors
                                    // report as the generic load failure.
                                    RichTextEntity rte = (RichTextEntity) e2;
                                    // The text entity is marked with its own id as template object
                                    // id, and its placeholder flag is set to match the barcode's;
                                    // placeholder text gets the prompt "Value".
                                    rte.setTemplateObjectId(e2.getId());

                                    if (TemplateObjectHelper.isPlaceholder(barcodeEntity))
                                    {
                                        TemplateObjectHelper.setIsPlaceholder(rte, true);
                                        TemplateObjectHelper.setTemplatePrompt(rte, "Value");
                                    }
                                    else
                                    {
                                        TemplateObjectHelper.setIsPlaceholder(rte, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkForUnsupportedBarcodeSymbologies()
    {
        // Only the top-level entities of each region are examined, and the first barcode whose
        // type is missing from supportedBarcodeTypes stops the load; other entity kinds are
        // ignored.
        for (Region r : design.getRegions())
        {
            for (EntityBase entity : r.getLabelEntities())
            {
                if (entity instanceof BarcodeEntity)
                {
                    BarcodeType barcodeType = ((BarcodeEntity) entity).getBarcodeType();

                    if (!supportedBarcodeTypes.contains(barcodeType))
                    {
                        // Barcode symbology is not supported.
                        throw new TemplateNotLoadedException("Unsupported barcode symbology.");
                    }
                    // Every barcode found is checked.
                    continue;
                }
            }
        }
    }

    /**
     * Returns the live design, not a copy, so edits made by a caller show up in every later call
     * on this template.
     */
    public Design getDesign() { return design; }

    @Override
    public void storeFonts(Context context, int[] fontIds)
    {
        // A null or empty id array is a no-op and does not touch the font service.
        if(fontIds == null || fontIds.length == 0) {
            return;
        }

        // Uses the context passed here, which may differ from the one stored in AppContext at load
        // time.
        AndroidFontServices.instance().LoadEmbeddedFonts(context, fontIds);
    }

    @Override
    public TemplateObjectData[] getTemplateData()
    {
        if (design == null) {
            throw new TemplateNotLoadedException("Template does not contain any objects. The template may not have been deserialized or loaded correctly.");
        }
        else
        {
            try {
                ArrayList<TemplateObjectData> templateDataList = new ArrayList<>();

                Vector<Region> r = design.getRegions();
                // Only the first region's top-level entities are read; entities that lack dynamic
                // properties are dropped by the filter below.
                Vector<EntityBase> lEntities = r.firstElement().getLabelEntities();

                List<EntityWithDynamicProperties> tEntities = lEntities.stream()
                        .filter(entity -> entity instanceof EntityWithDynamicProperties)
                        .map(entity -> EntityWithDynamicProperties.class.cast(entity))
                        .collect(Collectors.toList());

                for (EntityWithDynamicProperties tEntity : tEntities) {
                    if (tEntity instanceof ZoneContainerEntity) {
                        ZoneContainerEntity zce = (ZoneContainerEntity) tEntity;
                        for (int i = 0; i <= zce.getLastOriginalLineNumber(); i++) {
                            EntityBase eb = zce
                                    .getLabelEntities()
                                    .get(i);
                            templateDataList.add(new TemplateObjectDataImpl(eb));
                        }
                    } else if (tEntity instanceof GroupEntity) {
                        GroupEntity g = (GroupEntity) tEntity;
                        // Groups are flattened two levels deep: children of a nested group are
                        // added one by one, but a group three levels down is added as a single
                        // object.
                        for (EntityBase e : g.getEntityList()) {
                            if (e instanceof GroupEntity) {
                                GroupEntity g2 = (GroupEntity) e;
                                for (EntityBase e2 : g2.getEntityList()) {
                                    templateDataList.add(new TemplateObjectDataImpl(e2));
                                }
                            } else {
                                templateDataList.add(new TemplateObjectDataImpl(e));
                            }
                        }
                    } else {
                        templateDataList.add(new TemplateObjectDataImpl(tEntity));
                    }
                }
                // Order follows the first region's entity order, with each container's children
                // taking its place.
                return templateDataList.toArray(new TemplateObjectData[templateDataList.size()]);
            } catch (Exception e) {
                System.out.println(e.getMessage());
                // Any failure, including a bad line index above, is reported only with this
                // generic message; the original message goes to standard output.
                throw new SdkApiException("An unspecified error has occurred while getting template data.");
            }
        }
    }

    /**
     * Previews the first label at the supply's dpi, its longer side width pixels long. Every
     * exception, including the label number check below, reaches the caller as
     * TemplateRenderingException carrying the original message.
     */
    @Override
    public Bitmap getPreview(int width, double supplyDpiX, double supplyDpiY,
            PrinterDetails printerDetails) {
        // Only label 0 is previewed.
        int labelNumber = 0;
        double resolution = supplyDpiX;
        double outputLabelPreviewSize = width;
        // These two checks sit outside the try below, so they reach the caller as
        // TemplateNotLoadedException rather than wrapped.
        if (design == null) {
            throw new TemplateNotLoadedException("A template must be loaded before calling this method.");
        }
        if (resolution <= 0) {
            throw new TemplateNotLoadedException("dpi must be greater than 0.");
        }

        try {
            // A design whose first region holds no label contents fails here, since label 0 then
            // needs a count of at least 1.
            int labelCount = design.getRegions().firstElement().getLabelContents().size();
            if (labelNumber < 0 || labelNumber >= labelCount) {
                throw new TemplateNotLoadedException("The specified label number is invalid.");
            }

            return renderPreview(labelNumber, resolution, outputLabelPreviewSize, printerDetails);
        }catch (Exception ex) {
            // Only the message survives; the original exception type and stack trace are dropped.
            throw new TemplateRenderingException(ex.getMessage());
        }

    }

    private Bitmap renderPreview(int labelNumber, double dpi, double outputLabelPreviewSize,
            PrinterDetails printerDetails) throws Exception
    {
        LabelContent labelContent = design.getRegions().firstElement().getLabelContents().find(labelNumber);

        LabelPartInfo lpi = design.getRegions().firstElement().getLabelPartInfo();
        double labelWidth = ExtensionMethods.PartDimensionToInches(lpi.getWidth());
        // The first region's part info and this label's contents drive the size; a label may
        // override the part height with its own length.
        double labelLength = ExtensionMethods.PartDimensionToInches(
                labelContent.getOverrideLabelLength() == null
                        ? lpi.getHeight()
                        : labelContent.getOverrideLabelLength().intValue());
        // Landscape output swaps the two sides so the preview is laid out as printed.
        if (lpi.getOutputOrientation() == LabelOutputOrientation.Landscape) {
            double copy = labelWidth;
            labelWidth = labelLength;
            labelLength = copy;
        }

        double widthPx, heightPx;
        // The longer side gets the full preview size and the other is scaled to keep the aspect
        // ratio: a 4 x 2 inch label at size 400 gives 400 x 200 pixels. Equal sides take the else
        // branch and both come out at the full size.
        if (labelWidth > labelLength) {
            widthPx = outputLabelPreviewSize;
            heightPx = outputLabelPreviewSize * labelLength / labelWidth;
        } else {
            heightPx = outputLabelPreviewSize;
            widthPx = outputLabelPreviewSize * labelWidth / labelLength;
        }
        // Ratio of preview pixels to printer dots across the width: 400 pixels for a 4 inch label
        // at 203 dpi is 400 / 203 / 4, about 0.49, since that width is 812 dots.
        double scale = widthPx / dpi / labelWidth;

        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        RenderTargetBitmap bitmap = factory.CreateRenderTargetBitmap(widthPx, heightPx, dpi, dpi);

        Color bgColor = Colors.WHITE;
        Color fgColor = Colors.BLACK;

        // A null or fully transparent supply or ribbon color keeps the white background or black
        // foreground default.
        if (printerDetails != null)
        {
            if (printerDetails.getSupplyColor() != null
                    && !printerDetails.getSupplyColor().equals(Color.valueOf(0f, 0, 0, 0)))
            {
                bgColor = printerDetails.getSupplyColor();
            }

            if (printerDetails.getRibbonColor() != null
                    && !printerDetails.getRibbonColor().equals(Color.valueOf(0f, 0, 0, 0)))
            {
                fgColor = printerDetails.getRibbonColor();
            }
        }

        try (DrawingContext drawingContext = factory.CreateDrawingContext(false, bitmap)) {
            // Every draw below runs under this scale until the Pop before the bitmap is read.
            drawingContext.PushTransform(new ScaleTransform(scale, scale, 0.0, 0.0));

            LabelRenderer labelRenderer = new LabelRenderer();
            labelRenderer.Render(
                    drawingContext, lpi, bgColor,
                    ExtensionMethods.InchesToScreenDots(labelLength),
                    ExtensionMethods.InchesToScreenDots(labelWidth));

            // One overrides object serves every entity: colors and line drawing are set again for
            // each, but hint-text and transparent-background settings, once turned on by a text or
            // zone entity, stay in effect for all later entities.
            IRenderOverrides overrides = new RenderOverride();
            // Sorts the label content's own list in place, so the new order persists in the
            // design. The reversed comparator puts preprinted graphics first, then higher zOrder
            // before lower.
            Collections.sort(
                    labelContent.getLabelEntities(),
                    Comparator
                            .comparing(EntityBase::isPreprintedGraphic)
                            .thenComparing(EntityBase::getzOrder)
                            .reversed());
            for (EntityBase entity : labelContent.getLabelEntities()) {
                // A type without a renderer gets null, and such an entity is skipped without error
                // by the null checks below.
                IRenderer renderer = RendererFactory.GetRenderer(entity.getTypeId());

                // For Droid we want to override all of these colors so they render properly.
                overrides.setOverrideBackColor(Optional.of(bgColor));
                overrides.setOverrideForeColor(Optional.of(fgColor));
                overrides.setOverrideRichTextColor(Optional.of(fgColor));
                
                if(entity instanceof RichTextEntity || entity instanceof ZoneContainerEntity)
                {
                    overrides.setDrawHintText(Optional.of(false));
                    overrides.setDrawTransparentBackground(Optional.of(true));
                }

                // A group is not drawn by its own renderer; its children are drawn one by one, and
                // children of a nested group one level further down.
                if (entity instanceof GroupEntity)
                {
                    for(EntityBase base : ((GroupEntity) entity).getEntityList())
                    {
                        if(base instanceof RichTextEntity || base instanceof ZoneContainerEntity)
                        {
                            overrides.setDrawHintText(Optional.of(false));
                            overrides.setDrawTransparentBackground(Optional.of(true));
                        }
                        IRenderer childRenderer = RendererFactory.GetRenderer(base.getTypeId());
                        if (base instanceof GroupEntity)
                        {
                            for (EntityBase nested : ((GroupEntity) base).getEntityList())
                            {
                                if (nested instanceof RichTextEntity || nested instanceof ZoneContainerEntity)
                                {
                                    overrides.setDrawHintText(Optional.of(false));
                                    overrides.setDrawTransparentBackground(Optional.of(true));
                                }
                                IRenderer nestedRenderer = RendererFactory.GetRenderer(nested.getTypeId());
                                // For Droid we want draw the lines
                                overrides.setOverrideShowLinemodeLines(Optional.of(true));
                                if (nestedRenderer != null)
                                {
                                    try {
                                        // Cuttable entities inside nested groups are left out of the preview.
                                        if (!nested.canCut())
                                        {
                                            nestedRenderer.Render(drawingContext, nested, DrawMode.Preview, overrides);
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        // The renderer's own exception is replaced by one naming
                                        // the entity; getPreview then rewraps it, keeping this
                                        // message.
                                        throw new TemplateRenderingException("Template was unable to render "
                                                + nested.getName() + ". Please verify that this object was set with a valid value.");
                                    }
                                }
                            }
                        }
                        else
                        {
                            // For Droid we want draw the lines
                            overrides.setOverrideShowLinemodeLines(Optional.of(true));
                            if (childRenderer != null)
                            {
                                try {
                                    childRenderer.Render(drawingContext, base, DrawMode.Preview, overrides);
                                }
                                catch (Exception ex)
                                {
                                    throw new TemplateRenderingException("Template was unable to render "
                                            + base.getName() + ". Please verify that this object was set with a valid value.");
                                }
                            }
                        }
                    }
                }
                else
                {
                    // For Droid we want draw the lines
                    overrides.setOverrideShowLinemodeLines(Optional.of(true));
                    if (renderer != null)
                    {
                        try {
                            renderer.Render(drawingContext, entity, DrawMode.Preview, overrides);
                        }
                        catch (Exception ex)
                        {
                            throw new TemplateRenderingException("Template was unable to render "
                                    + entity.getName() + ". Please verify that this object was set with a valid value.");
                        }
                    }
                }

            }


            // Pops the scale transform before the bitmap is taken; try-with-resources then closes
            // the context. The caller gets a copy: the render target recycles its own bitmap.
            drawingContext.Pop();
            return ((DroidDrawingContext) drawingContext).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * True only when the first region has cut entities and its part supports XY cutting; either
     * alone gives false.
     */
    public boolean hasEntitiesWithCanCut()
    {
        return design.getRegions().firstElement().containsCutEntities() &&
                design.getRegions().firstElement().getLabelPartInfo().IsXYCuttable();
    }
}
