/*
 * Wraps one template entity behind the SDK's TemplateObjectData interface, and rejects any entity
 * that is not text, barcode, poly-line, rectangle, image, group or zone container when the object
 * is built. Reads, writes and type queries all branch on the entity's runtime class. Writing text
 * updates every same-named rich text in the enclosing zone container and then re-runs single-line
 * auto-fit. Writing a barcode stores the value, checks it with a barcode renderer and puts the old
 * value back if the check fails. Two private helpers compute label lengths for single-zone
 * continuous parts and store them as the inch value times 10000.
 */
package com.garderio.printengine.templateinterface;

import android.util.Log;

import com.garderio.api.SdkApiException;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.exceptions.InvalidPlaceholderDataException;
import com.garderio.printengine.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.renderers.AutoFit.AutoFitEngine;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.extensionMethods.ZoneContainerExtension;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

import java.util.stream.Collectors;

class TemplateObjectDataImpl implements TemplateObjectData {
    /**
     * The wrapped entity is set once and never replaced, so every method below answers for the
     * same entity.
     */
    private final EntityBase entity;

    /**
     * The field is assigned before validation, but an unsupported type throws, so no instance is
     * returned for it. A zone container passes this check, yet getValue and setValue both end in
     * an exception for it, and getTemplateObjectType reports Other.
     */
    public TemplateObjectDataImpl(EntityBase entity) {
        this.entity = entity;

        // validate
        boolean isValid = entity instanceof RichTextEntity
                || entity instanceof BarcodeEntity
                || entity instanceof PolyPolyLineEntity
                || entity instanceof RectangleEntity
                || entity instanceof ImageEntity
                || entity instanceof GroupEntity
                || entity instanceof ZoneContainerEntity;

        if (!isValid) {
            throw new SdkApiException("Template object type is not a supported type.");
        }
    }

    /**
     * Text not flagged for auto-fit is left untouched. The bounds are in the entity's own units
     * and are scaled by 96 before they go to the engine, so a 2 by 0.5 bound becomes 192 by 48.
     */
    private void AutofitTextToBounds(RichTextEntity richTextEntity) {
        if (!richTextEntity.isAutoFit()) return;

        Rect bounds = new Rect(richTextEntity.getPosition(), new Size(richTextEntity.getWidth(), richTextEntity.getHeight()));
        // Inside a zone container the width comes from the container's rotated bounds rather than
        // the text's own width, while the text's height is kept and enlarged: a height of 0.5
        // becomes 1.0 on a fixed-size label, or 0.505 otherwise.
        if (richTextEntity.getParent() instanceof ZoneContainerEntity) {
            final boolean fixedSizeLabel = ((ZoneContainerEntity) richTextEntity.getParent()).getIsFixedSize();
            bounds.setWidth(ZoneContainerExtension.RotatedBoundsInInches((ZoneContainerEntity) richTextEntity.getParent()).getWidth());
            // fixed size labels get twice the height, others a small safety margin
            if (fixedSizeLabel)
                bounds.setHeight(bounds.getHeight() * 2);
            else
                bounds.setHeight(bounds.getHeight() * 1.01);
            AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(richTextEntity, richTextEntity.getValue(), new Size(bounds.getWidth() * 96, bounds.getHeight() * 96));
            // a fixed size label never grows the font beyond its original size
            if (fixedSizeLabel && richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize() > richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont()) {
                richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont());
            }

        } else {
            // Outside a zone container the text's own width and height are used unchanged, and the
            // font size is not capped afterwards.
            AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(richTextEntity, richTextEntity.getValue(), new Size(bounds.getWidth() * 96, bounds.getHeight() * 96));
        }
    }

    private void ResizeContinuousZoneContainersAndLabelContents(ZoneContainerEntity zone) {
        // The same eligibility test is used by the graphic-mode helper below, so both helpers act
        // on the same kinds of part.
        LabelPartInfo part = zone.getParentRegion().getLabelPartInfo();
        // only single-zone, single-row/column continuous parts that are neither pre-printed nor portrait are auto-sized
        if (!part.isContinuous() || part.isPrePrinted() || part.getRowsPerSheet() != 1 || part.getColumnsPerSheet() != 1 || part.getZones().size() > 1 || part.getOutputOrientation() == LabelOutputOrientation.Portrait)
            return;
        double max = 100;
        double minimumlabelLength = .375;
        double maximumLabelLength = 40;
        // For each zone container in the region, the length is its maximum width in landscape
        // output or its maximum height otherwise, clamped to the range 0.375 to 40; for example,
        // 0.2 becomes 0.375 and 55 becomes 40.
        for (ZoneContainerEntity containerEntity : zone.getParentRegion().getLabelEntities().stream().filter(entityBase -> entityBase instanceof ZoneContainerEntity).map(entityBase -> (ZoneContainerEntity) entityBase).collect(Collectors.toList())) {
            double length = 0;
            if (part.getOutputOrientation() == LabelOutputOrientation.Landscape)
                length = ZoneContainerExtension.GetMaxWidth(containerEntity);
            else {
                length = ZoneContainerExtension.GetMaxHeight(containerEntity);
            }
            if (length < minimumlabelLength)
                length = minimumlabelLength;

            if (length > maximumLabelLength) {
                length = maximumLabelLength;
            }
            // Each pass writes into the zone passed in, not into the container being measured, so
            // when there are several containers the last one's length is the width that stays.
            zone.setWidth(length);
            if (max > length)
                max = length;
        }
        //now resize for all label contents
        for (ZoneContainerEntity containerEntity : zone.getParentRegion().getLabelEntities().stream().filter(entityBase -> entityBase instanceof ZoneContainerEntity).map(entityBase -> (ZoneContainerEntity) entityBase).collect(Collectors.toList())) {
            // get(0) needs at least one label content, or it throws before the null check runs.
            // The override is the rotated width times 10000, truncated, so a width of 2.5 gives
            // 25000.
            LabelContent content = containerEntity.getParentRegion().getLabelContents().get(0);
            Rect currentbbox = ZoneContainerExtension.RotatedBoundsInInches(containerEntity);
            if (content != null) {
                content.setOverrideLabelLength((int) ((currentbbox.getWidth()) * 10000));
            }
        }
    }

    /**
     * Each label content gets a length from the right edge of its furthest-right entity, clamped
     * to 0.375 to 40. Barcodes are measured by a renderer in dots and converted to inches, and all
     * other entities use their stored bounds.
     */
    private void ResizeContinuousGraphicModeLabelContents(EntityBase entity) {
        try {
            LabelPartInfo part = entity.getParentRegion().getLabelPartInfo();
            if (!part.isContinuous() || part.isPrePrinted() || part.getRowsPerSheet() != 1 || part.getColumnsPerSheet() != 1 || part.getZones().size() > 1 || part.getOutputOrientation() == LabelOutputOrientation.Portrait)
                return;

            int maxOverride = 0;
            for (LabelContent labelContent : entity.getParentRegion().getLabelContents()) {
                double newmax = 0;
                for (EntityBase labelEntity : labelContent.getLabelEntities()) {
                    Rect currentbbox = new Rect(0, 0, 0, 0);
                    if (labelEntity instanceof BarcodeEntity) {
                        BarcodeEntity barcodeEntity = (BarcodeEntity) labelEntity;
                        IRenderer renderer = RendererFactory.GetRenderer("9CA4BBBE-7CF5-441B-984D-BF378F122262");
                        // CalculateBounds runs four times on the same barcode, once for each
                        // coordinate.
                        Rect bounds = new Rect(ExtensionMethods.DotsToInches(renderer.CalculateBounds(barcodeEntity).getX()),
                                ExtensionMethods.DotsToInches(renderer.CalculateBounds(barcodeEntity).getY()),
                                ExtensionMethods.DotsToInches(renderer.CalculateBounds(barcodeEntity).getWidth()),
                                ExtensionMethods.DotsToInches(renderer.CalculateBounds(barcodeEntity).getHeight()));

                        currentbbox = bounds;
                    } else {
                        currentbbox = labelEntity.getBounds();
                    }
                    // The padding is added when newmax is updated, so later edges are compared
                    // against the padded value; a right edge of 3.0 gives about 3.0104, which is
                    // stored as 30104.
                    if (currentbbox.getRight() > newmax) {
                        newmax = currentbbox.getRight() + 0.010416666666666666;// pad the right edge slightly
                    }
                }
                double minimumlabelLength = .375;
                if (newmax < minimumlabelLength)
                    newmax = minimumlabelLength;

                double max = 40;
                if (newmax > max) {
                    newmax = max;
                }
                labelContent.setOverrideLabelLength((int) ((newmax) * 10000));
                // maxOverride keeps the largest override across all label contents, in the same
                // ten-thousandths units.
                if (labelContent.getOverrideLabelLength() > maxOverride) {
                    maxOverride = labelContent.getOverrideLabelLength();
                }
            }
            // use the largest length so the part fits every label content
            entity.getParentRegion().getLabelPartInfo().setHeight(maxOverride);
        } catch (Exception e) {
            // Any failure, such as a missing region or renderer, is only logged, and any overrides
            // already written stay in place.
            Log.e(this.getClass().getName(), "An exception occurred in graphic mode autocalculate length");
        }
    }

    @Override
    public String getName() {
        return entity.getName();
    }

    @Override
    public String getValue() {
        // Rich text returns the plain text of its document, and barcodes return their raw value
        // string.
        if (entity instanceof RichTextEntity) {
            return ((RichTextEntity) entity).getValue().getText();
        }
        if (entity instanceof BarcodeEntity) {
            return ((BarcodeEntity) entity).getValue();
        }
        // Shapes, images and groups carry no value and read as an empty string, while a zone
        // container reaches the exception below.
        if (entity instanceof RectangleEntity ||
                entity instanceof PolyPolyLineEntity ||
                entity instanceof ImageEntity ||
                entity instanceof GroupEntity) {
            return "";
        }

        throw new TemplateNotLoadedException("Template object " + entity.getName() + " is not a supported" +
                "object type in the SDK. You must remove this from the designed template to resolve this error.");
    }

    @Override
    public void setValue(String value) {
        // A null value is rejected before the try block, so it surfaces as a NullPointerException
        // rather than being wrapped.
        if (value == null) {
            throw new NullPointerException();
        }
        try {
            if (entity instanceof RichTextEntity) {
                // All entities of the parent container are searched, and every rich text whose
                // name matches gets the new text. The static check is made on the wrapped entity,
                // not on each match, and auto-fit runs on every rich text in the container,
                // matching or not.
                if (entity.getParent() instanceof ZoneContainerEntity) {
                    // sets the value of all entities using this placeholder if that placeholder is not static
                    for (RichTextEntity richText : ((ZoneContainerEntity) entity.getParent()).getLabelEntities().getAllEntities().stream().filter(entityBase -> entityBase instanceof RichTextEntity).map(entityBase -> (RichTextEntity) entityBase).collect(Collectors.toList())) {
                        if (richText.getName().equals(entity.getName())) {
                            if (!TemplateObjectHelper.isStatic((RichTextEntity) entity))
                                richText.getValue().setText(value);
                        }
                        AutofitTextToBounds(richText);
                    }
                } else {
                    if (!TemplateObjectHelper.isStatic((RichTextEntity) entity))
                        ((RichTextEntity) entity).getValue().setText(value);
                    AutofitTextToBounds((RichTextEntity) entity);
                }
            } else if (entity instanceof BarcodeEntity) { // Use this to intercept invalid barcodes
                BarcodeEntity barcodeEntity = (BarcodeEntity) entity;
                // Only the platform line separator is detected here; DataMatrix and QR values may
                // contain it.
                if (value.contains(System.lineSeparator()) && (!barcodeEntity.getBarcodeType().equals(BarcodeType.DataMatrix) &&
                        !barcodeEntity.getBarcodeType().equals(BarcodeType.QR))) {
                    throw new InvalidPlaceholderDataException("Newline characters are not accepted for the " +
                            barcodeEntity.getBarcodeType() + " barcode type");
                }
                // The value is stored before validation, and the previous value is restored
                // when the exception below is thrown.
                String previousValue = barcodeEntity.getValue();
                barcodeEntity.setValue(value);
                // a free human readable location is reset to none
                if (barcodeEntity.hasHumanReadableEntities() && barcodeEntity.getHumanReadableLocation() == PositionPoint.Free) {
                    barcodeEntity.setHumanReadableLocation(PositionPoint.None);
                }

                // check if the barcode is ok
                if (!new CommonBarcodeRenderer().IsBarcodeValid(barcodeEntity).isValidBarcode()) {
                    barcodeEntity.setValue(previousValue);
                    throw new InvalidPlaceholderDataException("Barcode value " + value + " for " + barcodeEntity.getName() + " is invalid.");
                }
            } else if (entity instanceof RectangleEntity ||
                    entity instanceof PolyPolyLineEntity ||
                    entity instanceof ImageEntity) {
                // Rectangles, poly-lines and images accept any non-null value and ignore it, while
                // groups and zone containers fall through to the exception below.
                return; // nothing to set
            } else {
                throw new InvalidPlaceholderDataException("Template object " + entity.getName() +
                        " is not a supported object type of setValue()");
            }
        } catch (Exception ex) {
            // Every exception from the branches above, including the
            // InvalidPlaceholderDataException thrown on purpose, is re-thrown as a new
            // InvalidPlaceholderDataException that keeps only the message.
            throw new InvalidPlaceholderDataException(ex.getMessage());
        }
    }

    @Override
    public TemplateObjectType getTemplateObjectType() {
        if (entity instanceof RichTextEntity) {
            // Rich text is reported as Text when it is a placeholder and as StaticText otherwise;
            // groups and zone containers fall through to Other.
            if (TemplateObjectHelper.isPlaceholder((EntityWithDynamicProperties) entity))
                return TemplateObjectType.Text;
            else
                return TemplateObjectType.StaticText;
        } else if (entity instanceof BarcodeEntity) {
            return TemplateObjectType.Barcode;
        } else if (entity instanceof RectangleEntity) {
            return TemplateObjectType.Rectangle;
        } else if (entity instanceof PolyPolyLineEntity) {
            return TemplateObjectType.PolyPolyLine;
        } else if (entity instanceof ImageEntity) {
            return TemplateObjectType.Image;
        } else {
            return TemplateObjectType.Other;
        }
    }
}
