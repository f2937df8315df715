package com.garderio.printengine.udf.labelproperties;

import android.util.Log;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.HorizontalAlignment;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 Represents settings to be applied or read from a RichTextEntity
 */
public class RichTextProperties implements IEntityProperties, Cloneable
{
    /**
     Represents the minimum value of 0.
     */
    private static final int MINIMUM_LINE_SPACING = 0;
    /**
     Represents the maximum distance between lines when line spacing is expanded
     */
    private static final int MAXIMUM_LINE_SPACING = 19656;
    /**
     Represents the minimum line spacing when line spacing is condensed (overlap lines)
     */
    private static final int MINIMUM_NEGATIVE_LINE_SPACING = -1638;

    //Note: it seems like maxExpandCondensePercentage and minExpandCondensePercentage should be read only
    //(neither has a public setter or getter), but they are also editable from anywhere in the code
    /**
     The maximum allowed expand/condense percentage.
     */
    public static double maxExpandCondensePercentage = 200;
    /**
     The minimum allowed expand/condense percentage.
     */
    public static double minExpandCondensePercentage = 50;
    private Boolean autoNumbered;
    /**
     * The nullable wrappers let null mean "no common value" after readFrom and "do not change" in
     * apply.
     */
    private Double expandCondensePercentage;
    private Boolean autoFit;
    private Boolean isWrapText;
    private Boolean canVerticallyAutoSizeWithWrap;
    private Double minAutoSizedHeightWithWrap;
    private Double maxAutoSizedHeightWithWrap;
    private HorizontalAlignment horizontalAlignment;
    private VerticalAlignment verticalAlignment;
    private Boolean underline6And9;
    private Double lineSpacing;
    private Boolean trimVerticalMargins;
    private Double heightAdjustment;
    /**
     * applyingLineSpacing is not copied by copyTo or set by readFrom. A clone still gets it
     * through super.clone.
     */
    private boolean applyingLineSpacing;

    /**
     When true, the expand/condense percentage passed to its setter is validated.
     */
    protected boolean doValidationChecking = true;
    private double density;

    // region Properties

    /**
     Determines if the text is numbered.
     */
    public Boolean getAutoNumbered() {
        return autoNumbered;
    }

    public void setAutoNumbered(Boolean autoNumbered) {
        this.autoNumbered = autoNumbered;
    }


    /**
     * Determines the percentage of text height stretched or compressed. Valid range
     * is minExpandCondensePercentage to maxExpandCondensePercentage.
     */
    public Double getExpandCondensePercentage() {
        return expandCondensePercentage;
    }

    /**
     * With validation on, the value is unboxed for the range check. With it off, any value,
     * including null, is stored unchecked.
     */
    public void setExpandCondensePercentage(Double expandCondensePercentage) {
        if (doValidationChecking) {
            if (expandCondensePercentage < minExpandCondensePercentage || expandCondensePercentage > maxExpandCondensePercentage) {
                throw new IllegalArgumentException("expandCondensePercentage out of range");
            }
        }
        this.expandCondensePercentage = expandCondensePercentage;
    }

    /**
     Determines if text adjusts its font size so that the text fits in the box.
     */
    public Boolean getAutoFit() {
        return autoFit;
    }

    public void setAutoFit(Boolean autoFit) {
        if (this.autoFit != autoFit) {
            this.autoFit = autoFit;
        }
    }

    /**
     Indicates if text should be wrapped within the object boundaries.
     */
    public Boolean getIsWrapText() {
        return isWrapText;
    }

    public void setIsWrapText(Boolean wrapText) {
        if (this.isWrapText != wrapText) {
            this.isWrapText = wrapText;
        }
    }

    public Boolean getCanVerticallyAutoSizeWithWrap() {
        return canVerticallyAutoSizeWithWrap;
    }

    public void setCanVerticallyAutoSizeWithWrap(Boolean verticallyAutoSize) {
        if (this.canVerticallyAutoSizeWithWrap != verticallyAutoSize) {
            this.canVerticallyAutoSizeWithWrap = verticallyAutoSize;
        }
    }


    public Double getMinAutoSizedHeightWithWrap() {
        return minAutoSizedHeightWithWrap;
    }

    public void setMinAutoSizedHeightWithWrap(Double autoSizedHeightWithWrap) {
        if (this.minAutoSizedHeightWithWrap != autoSizedHeightWithWrap) {
            this.minAutoSizedHeightWithWrap = autoSizedHeightWithWrap;
        }
    }


    public Double getMaxAutoSizedHeightWithWrap() {
        return maxAutoSizedHeightWithWrap;
    }

    public void setMaxAutoSizedHeightWithWrap(Double autoSizedHeightWithWrap) {
        if (this.maxAutoSizedHeightWithWrap != autoSizedHeightWithWrap) {
            this.maxAutoSizedHeightWithWrap = autoSizedHeightWithWrap;
        }
    }


    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment textAlignment) {
        if (this.horizontalAlignment != textAlignment) {
            this.horizontalAlignment = textAlignment;
        }
    }


    /**
     Determines the vertical text alignment.
     */
    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        if (this.verticalAlignment != verticalAlignment) {
            this.verticalAlignment = verticalAlignment;
        }
    }


    public Boolean getUnderline6And9() {
        return underline6And9;
    }

    public void setUnderline6And9(Boolean underline6And9) {
        if (this.underline6And9 != underline6And9) {
            this.underline6And9 = underline6And9;
        }
    }


    /**
     Determines the spacing between lines. Valid range is MINIMUM_LINE_SPACING to MAXIMUM_LINE_SPACING;
     values within 0.001 of a whole number are rounded to it.
     */
    public Double getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Candidates are tried in order floor, ceil, half-up, and the first one within 0.001 replaces
     * the value. For example, 11.9995 becomes 12 through ceil, while 11.5 matches none of them and
     * is kept as 11.5. A null argument skips rounding and the range check, and clears the setting.
     */
    public void setLineSpacing(Double lineSpacing) {
        if (lineSpacing != null) {
            ArrayList<Double> roundedLineSpacingValues = new ArrayList<>();
            roundedLineSpacingValues.add(Math.floor(lineSpacing));
            roundedLineSpacingValues.add(Math.ceil(lineSpacing));
            roundedLineSpacingValues.add(Math.floor(lineSpacing + 0.5));

            for (Double roundedLineSpacing : roundedLineSpacingValues) {
                //The idea is to round lineSpacing to valid value and store it in lineSpacing
                if (Math.abs(roundedLineSpacing - lineSpacing) <= 0.001) {
                    lineSpacing = roundedLineSpacing;
                    break;
                }
            }

            // The range check runs after rounding, so -0.0005 rounds to -0.0 and passes, while
            // -0.002 is rejected.
            if (lineSpacing >= MINIMUM_LINE_SPACING && lineSpacing <= MAXIMUM_LINE_SPACING) {
            }
            else {
                throw new IllegalArgumentException("LineSpacing out of range");
            }
        }

        if (this.lineSpacing != lineSpacing) {
            this.lineSpacing = lineSpacing;
        }
    }


    /**
     Determines if the vertical text margins are not included in the size of entity
     */
    public Boolean getTrimVerticalMargins() {
        return trimVerticalMargins;
    }

    public void setTrimVerticalMargins(Boolean minMaxHeight) {
        if (this.trimVerticalMargins != minMaxHeight) {
            this.trimVerticalMargins = minMaxHeight;
        }
    }


    /**
     Determines the amount of the height adjustment.
     */
    public Double getHeightAdjustment() {
        return heightAdjustment;
    }

    /**
     * The accepted range is MINIMUM_NEGATIVE_LINE_SPACING to MAXIMUM_LINE_SPACING, so a negative
     * adjustment down to -1638 is allowed, unlike line spacing.
     */
    public void setHeightAdjustment(Double heightAdjustment) {
        if (heightAdjustment != this.heightAdjustment) {
            if (heightAdjustment != null && (heightAdjustment < MINIMUM_NEGATIVE_LINE_SPACING || heightAdjustment > MAXIMUM_LINE_SPACING)) {
                throw new IllegalArgumentException("heightAdjustment out of range");
            }

            this.heightAdjustment = heightAdjustment;
        }
    }


    public boolean isApplyingLineSpacing() {
        return applyingLineSpacing;
    }

    public void setApplyingLineSpacing(boolean value) {
        if (this.applyingLineSpacing != value) {
            this.applyingLineSpacing = value;
        }
    }


    /**
     When true, the expand/condense percentage passed to its setter is validated.
     */
    public boolean isDoValidationChecking() {
        return doValidationChecking;
    }

    public void setDoValidationChecking(boolean value) {
        if (this.doValidationChecking != value) {
            this.doValidationChecking = value;
        }
    }

    // endregion

    // region Methods

    /**
     * @param entity EntityBase to apply the settings.
     */
    @Override
    public void applyTo(EntityBase entity) {
        // Entities that are not RichTextEntity are ignored without error.
        if (!(entity instanceof RichTextEntity)) {
            return;
        }
        apply((RichTextEntity) entity);
    }

    /**
     * Creates a copy of the current RichTextProperties instance.
     * @return RichTextProperties clone.
     */
    @Override
    public RichTextProperties clone() {
        // super.clone copies every field, density included. copyTo then passes the same values
        // back through the setters, so lineSpacing is rounded and range-checked again.
        RichTextProperties copy = null;
        try {
            copy = (RichTextProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.wtf("RichTextProperties", "Clone should always be supported");
        }
        return copyTo(copy);
    }

    /**
     Populates settings from specified entity.
     @param entity Entity to read the settings from.
     */
    public void readFrom(EntityBase entity) {
        // Entities of any other type leave every setting as it was.
        if (!(entity instanceof RichTextEntity)) {
            return;
        }
        RichTextEntity richTextEntity = (RichTextEntity)entity;
        if (richTextEntity == null)
            return;

        isWrapText = richTextEntity.isWrapText();
        canVerticallyAutoSizeWithWrap = richTextEntity.canVerticallyAutoSizeWithWrap();
        minAutoSizedHeightWithWrap = richTextEntity.getMinAutoSizeDoubleHeightWithWrap();
        maxAutoSizedHeightWithWrap = richTextEntity.getMaxAutoSizeDoubleHeightWithWrap();
        autoFit = richTextEntity.isAutoFit();
        autoNumbered = richTextEntity.isAutoNumbered();
        expandCondensePercentage = richTextEntity.getExpandCondensePercentage();
        underline6And9 = richTextEntity.isUnderline6And9();
        horizontalAlignment = getHorizontalAlignment(richTextEntity);
        verticalAlignment = richTextEntity.getVerticalAlignment();
        lineSpacing = getLineSpacing(richTextEntity);
        trimVerticalMargins = richTextEntity.isTrimVerticalMargins();
        heightAdjustment = richTextEntity.getHeightAdjustment();
    }

    /**
     Copies settings to specified instance.
     @param copy Instance that receives the settings.
     @return The instance of copy.
     */
    public RichTextProperties copyTo(RichTextProperties copy) {
        // Validation is switched off while copying, so a stored percentage that was never
        // range-checked (one read from an entity, or null) still copies across. The copy's own
        // flag is restored afterwards.
        boolean save = copy.doValidationChecking;
        copy.doValidationChecking = false;
        copy.setExpandCondensePercentage(expandCondensePercentage);
        copy.setIsWrapText(isWrapText);
        copy.setCanVerticallyAutoSizeWithWrap(canVerticallyAutoSizeWithWrap);
        copy.setMinAutoSizedHeightWithWrap(minAutoSizedHeightWithWrap);
        copy.setMaxAutoSizedHeightWithWrap(maxAutoSizedHeightWithWrap);
        copy.setAutoFit(autoFit);
        copy.setAutoNumbered(autoNumbered);
        copy.setHorizontalAlignment(horizontalAlignment);
        copy.setVerticalAlignment(verticalAlignment);
        copy.setUnderline6And9(underline6And9);
        copy.setLineSpacing(lineSpacing);
        copy.setTrimVerticalMargins(trimVerticalMargins);
        copy.setHeightAdjustment(heightAdjustment);
        copy.doValidationChecking = save;
        return copy;
    }

    /**
     Constructor
     @param density Density used to convert line spacing to and from paragraph units.
     */
    public RichTextProperties(double density) {
        // Density is fixed for the life of the instance and is used in both directions of the line
        // spacing conversion.
        this.density = density;
    }

    /**
     Applies settings to given RichTextEntity.
     @param entity Entity to apply the settings to.
     */
    private void apply(RichTextEntity entity) {
        if (entity == null)
            return;

        apply(entity, entity.getValue());
    }

    /**
     * Every setting left null here means "leave the entity unchanged", which is how mixed values
     * reported by readFrom are preserved. Non-null settings are written only when they differ from
     * the entity's current value.
     */
    private void apply(RichTextEntity entity, RichTextDocument richText){
        // An empty document gets one paragraph copied from the document itself, so the alignment
        // and line spacing loops below have a paragraph to write to.
        if (richText.getParagraphs().size() == 0){
            RichTextParagraph paragraph = new RichTextParagraph();
            paragraph.copyFrom(richText);
            richText.getParagraphs().add(paragraph);
        }

        if (isWrapText != null) {
            if (entity.isWrapText() != isWrapText) {
                entity.setWrapedText(isWrapText);
            }
        }

        if (canVerticallyAutoSizeWithWrap != null) {
            if (entity.canVerticallyAutoSizeWithWrap() != canVerticallyAutoSizeWithWrap) {
                entity.setCanVerticallyAutoSizeWithWrap(canVerticallyAutoSizeWithWrap);
            }
        }

        if (minAutoSizedHeightWithWrap != null) {
            if (entity.getMinAutoSizeDoubleHeightWithWrap() != minAutoSizedHeightWithWrap.doubleValue()) {
                entity.setMinAutoSizeDoubleHeightWithWrap(minAutoSizedHeightWithWrap);
            }
        }

        if (maxAutoSizedHeightWithWrap != null) {
            if (entity.getMaxAutoSizeDoubleHeightWithWrap() != maxAutoSizedHeightWithWrap.doubleValue()) {
                entity.setMaxAutoSizeDoubleHeightWithWrap(maxAutoSizedHeightWithWrap);
            }
        }

        if (autoFit != null) {
            if (entity.isAutoFit() != autoFit) {
                entity.setAutoFit(autoFit);
            }
        }

        if (autoNumbered != null) {
            if (entity.isAutoNumbered() != autoNumbered) {
                entity.setAutoNumbered(autoNumbered);
            }
        }

        if (expandCondensePercentage != null) {
            if (entity.getExpandCondensePercentage() != expandCondensePercentage.doubleValue()) {
                entity.setExpandCondensePercentage(expandCondensePercentage);
            }
        }

        if (underline6And9 != null) {
            if (entity.isUnderline6And9() != underline6And9) {
                entity.setUnderline6And9(underline6And9);
            }
        }

        if (horizontalAlignment != null) {
            // Alignment is set on the document and on every paragraph, matching the way
            // getHorizontalAlignment requires all of them to agree.
            TextAlignment textAlignment = toTextAlignment(horizontalAlignment);
            richText.setTextAlignment(textAlignment);
            for (RichTextParagraph paragraph : richText.getParagraphs()){
                paragraph.setTextAlignment(textAlignment);
            }
        }


        if (verticalAlignment != null) {
            if (entity.getVerticalAlignment() != verticalAlignment) {
                entity.setVerticalAlignment(verticalAlignment);
            }
        }

        if (heightAdjustment != null) {
            if (entity.getHeightAdjustment() != heightAdjustment.doubleValue()) {
                entity.setHeightAdjustment(heightAdjustment);
            }
        }

        // setting trimVerticalMargins before lineSpacing
        if (trimVerticalMargins != null) {
            if (entity.isTrimVerticalMargins() != trimVerticalMargins) {
                entity.setTrimVerticalMargins(trimVerticalMargins);
            }
        }

        if (lineSpacing != null) {
            // Paragraph line spacing is stored scaled by density / 72
            for (RichTextParagraph paragraph : richText.getParagraphs()) {
                // The conversion is paragraph value = lineSpacing * density / 72. For example, 12
                // at density 300 is stored as 50. getLineSpacing reverses it: 50 * 72 / 300 = 12.
                paragraph.setLineSpacing(lineSpacing * density / 72.0);
            }
        }
    }

    /**
     Retrieves the common HorizontalAlignment of the document and its paragraphs in the specified entity. If no common HorizontalAlignment, return null
     @param entity Entity to read the alignment from.
     @return A nullable common value.
     */
    private HorizontalAlignment getHorizontalAlignment(RichTextEntity entity) {
        // The document's own alignment is counted together with each paragraph's. With no
        // paragraphs, only the document's value is in the set, so it is returned.
        ArrayList<TextAlignment> horizontalAlignmentList = new ArrayList<>();
        horizontalAlignmentList.add(entity.getValue().getTextAlignment());
        for (RichTextParagraph paragraph : entity.getValue().getParagraphs()){
            horizontalAlignmentList.add(paragraph.getTextAlignment());
        }
        HashSet<TextAlignment> alignmentSet = new HashSet<>(horizontalAlignmentList);
        // One distinct value means every entry agrees. Any mix returns null, which later leaves
        // alignment untouched when applied.
        return (alignmentSet.size() == 1) ? toHorizontalAlignment(alignmentSet.iterator().next()) : null;
    }

    /**
     * Justify reads back as Stretch, and toTextAlignment writes Stretch back as Justify. Any other
     * TextAlignment value throws.
     */
    public static HorizontalAlignment toHorizontalAlignment(TextAlignment textAlignment)
    {
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (textAlignment) {
            case Left:
                return HorizontalAlignment.Left;
            case Right:
                return HorizontalAlignment.Right;
            case Center:
                return HorizontalAlignment.Center;
            case Justify:
                return HorizontalAlignment.Stretch;
            default:
                throw new IllegalArgumentException("textAlignment out of bounds");
        }
    }

    /**
     * Stretch maps to TextAlignment.Justify. Any other HorizontalAlignment value throws.
     */
    public static TextAlignment toTextAlignment(HorizontalAlignment alignment) {
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (alignment) {
            case Left:
                return TextAlignment.Left;
            case Stretch:
                return TextAlignment.Justify;
            case Center:
                return TextAlignment.Center;
            case Right:
                return TextAlignment.Right;
            default:
                throw new IllegalArgumentException("alignment not a valid value");
        }
    }


    /**
     Retrieves the common line spacing of the paragraphs in the specified entity.
     <p>
     If no common value, return null.
     </p>
     @param entity Entity to read the line spacing from.
     @return A nullable common value.
     */
    private Double getLineSpacing(RichTextEntity entity) {
        // Values are compared with Double.equals, so spacings that differ only in the last bits
        // count as different and give null. No paragraphs also gives null.
        HashSet<Double> lineSpacingSet = new HashSet<>();
        for (RichTextParagraph paragraph : entity.getValue().getParagraphs()){
            lineSpacingSet.add(paragraph.getLineSpacing());
        }
        // The single paragraph value is converted back from paragraph units by * 72 / density.
        return (lineSpacingSet.size() == 1) ? (lineSpacingSet.iterator().next() * 72.0 / density) : null;
    }

    // endregion
}
