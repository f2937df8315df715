package com.garderio.printengine.udf.entities;

import android.graphics.Color;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.enumerations.WeedingType;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Represents the text entity.
 *
 */
public class RichTextEntity extends EntityWithDynamicProperties
        implements Cloneable, IDataBoundEntity {

    /**
     * The current value of the text entity.
     */
    private RichTextDocument value = new RichTextDocument();

    /**
     * The hint text of the text.
     */
    private RichTextDocument hintText = null;

    /**
     * The percentage that the text is expanded from the original value.
     */
    private double expandCondensePercentage = 100;

    /**
     * The line number that the text entity represents.
     */
    private int lineNumber;

    /**
     * Indication for the text entity can be wrapped or not.
     */
    private boolean isWrappedText;

    /**
     * Indication for the text entity can be automatically vertically resize to
     * fit the text with wrapping or not.
     */
    private boolean canVerticallyAutoSizeWithWrap;

    /**
     * The min double autosize height with wrapping in the units of anchor points.
     */
    private double minAutoSizeDoubleHeightWithWrap = 0;

    /**
     * The max double autosize height with wrapping in the units of anchor points.
     */
    private double maxAutoSizeDoubleHeightWithWrap = java.lang.Double.MAX_VALUE;

    /**
     * Indication of the text entity dimensions are fixed.
     */
    private boolean isFixedSize;

    /**
     * Indication of the text entity needs to be automatically condensed in order
     * for the text to fit inside of the text entity or not.
     */
    private boolean autoFit;

    /**
     * Indication of the text entity provides autonumbering functionality or not.
     */
    private boolean autoNumbered;

    /**
     * Indication of the text entity provides underline functionality for 6 and 9
     * formula characters.
     */
    private boolean underline6And9;

    /**
     * Indication if the text entity can have multiple lines of text or not.
     */
    private boolean disabledMultiLine;

    /**
     * The text justification bounds of the text entity.
     */
    private Rect textJustificationBounds = new Rect(0, 0, 0, 0);

    /**
     * Indicates how the text will be aligned vertically when printed.
     */
    private VerticalAlignment verticalAlignment = VerticalAlignment.Center;

    /**
     * The maximum size of the font allowed in this text entity.
     */
    private int maxFontSize = 3500;

    /**
     * Indication that this text entity is preserved on empty text.
     */
    private boolean preservedOnEmptyText;

    /**
     * the status of the current text, false - can edit; true - cannot edit.
     */
    private boolean isReadOnly;

    /**
     * Indication that this text entity trims its vertical margins.
     */
    private boolean trimVerticalMargins;

    /**
     * The text metrics for the specified font.
     */
    private TextMetrics textMetrixs;

    /**
     * Read only from files newer than V_30; older files leave it false.
     */
    private boolean collapse;

    /**
     * Kept as four doubles. getMargins builds a Thickness from them, and deserialize reads them
     * only for versions above V_31.
     */
    private double marginLeft;
    private double marginTop;
    private double marginRight;
    private double marginBottom;

    private double heightAdjustment;

    /**
     * The all-zero UUID marks an unbound entity.
     */
    private UUID dataSchemeId;
    private int dataColumn;
    private int dataRow;

    private int columnFormatIndex;

    private boolean isUnique;

    private boolean isVerticalInputEnabled;

    /**
     * Stays null unless it is set, or is read with an index other than -1.
     */
    private WeedingType weeding;

    /**
     * The instance which is used to lock value.
     */
    private final Object m_lockObj = new Object();

    /**
     * Initializes a new instance of the class.
     */

    public RichTextEntity() {
        // The all-zero UUID, with column and row at -1, is the unbound state.
        setTypeId(EntityType.RichTextEntity);
        setShapeTypeId(EntityType.RichTextEntity);
        this.setDataSchemeId(new UUID(0, 0));
        this.setDataColumn(-1);
        this.setDataRow(-1);
        this.setUnique(false);
    }

    /**
     * Initializes the entity.
     */

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * @return the margins
     */
    public Thickness getMargins() {
        // Returns a fresh Thickness, so changing it does not alter the entity; call setMargins to
        // apply a change.
        synchronized (m_lockObj) {
            return new Thickness(this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
        }
    }

    /**
     * @param margins
     *            the margins to set
     */
    public void setMargins(Thickness margins) {
        // All four sides are replaced under one lock, so a reader never sees a half-updated set. A
        // null margins argument throws NullPointerException.
        synchronized (m_lockObj) {
            this.marginLeft = margins.getLeft();
            this.marginTop = margins.getTop();
            this.marginRight = margins.getRight();
            this.marginBottom = margins.getBottom();
        }
    }

    /**
     * Gets a value indicating whether this entity is reversed.
     */

    public boolean isReverseColor() {
        boolean isReversedColor = false;
        // Read from the dynamic property bag, so an entity that never had the key set reports
        // false.
        if (containsBooleanPropertyKey("IsReverseColor")) {
            isReversedColor = getBoolProperty("IsReverseColor");
        }

        return isReversedColor;
    }

    /**
     * Sets the IsReverseColor property to the passed in value.
     *
     * @param isReversedColor
     *            True if IsReverseColor should be enabled, false otherwise.
     */
    public void setIsReverseColor(boolean isReversedColor) {
        setProperty("IsReverseColor", isReversedColor);
    }

    /**
     * Sets the value.
     *
     * @param value
     *            The value.
     */

    public void setValue(RichTextDocument value) {
        synchronized (m_lockObj) {
            // Assigning the same instance does nothing. The document is stored by reference, not
            // copied.
            if (this.value != value) {
                this.value = value;
            }
        }
    }

    /**
     * Gets the current value of the text entity.
     *
     */

    public RichTextDocument getValue() {
        synchronized (m_lockObj) {
            return value;
        }
    }

    /**
     * Gets the value as object.
     *
     * @return the value.
     */

    public Object getValueAsObject() {
        synchronized (m_lockObj) {
            // Java monitors are reentrant, so taking m_lockObj again inside getValue cannot
            // deadlock.
            return getValue();
        }
    }

    /**
     * Sets the value as object.
     *
     * @param value
     *            The value.
     */

    public void setValueAsObject(Object value) {
        synchronized (m_lockObj) {
            // Anything other than a RichTextDocument or null throws ClassCastException.
            setValue((RichTextDocument) value);
        }
    }

    /**
     * Gets the hint text of text.
     *
     */

    public RichTextDocument getHintText() {
        synchronized (m_lockObj) {
            return hintText;
        }
    }

    /**
     * Sets the hint text.
     *
     * @param value
     *            The value.
     */

    public void setHintText(RichTextDocument value) {
        synchronized (m_lockObj) {
            if (hintText != value) {
                hintText = value;
            }
        }
    }

    /**
     * Gets or sets the percentage that the text is expanded from the original
     * value.
     */

    public double getExpandCondensePercentage() {
        synchronized (m_lockObj) {
            return expandCondensePercentage;
        }
    }

    public void setExpandCondensePercentage(double value) {
        synchronized (m_lockObj) {
            expandCondensePercentage = value;
        }
    }

    /**
     * Sets the line number.
     *
     * @param lineNumber the line number
     */
    public void setLineNumber(int lineNumber) {
        synchronized (m_lockObj) {
            this.lineNumber = lineNumber;
        }
    }

    /**
     * Gets the line number.
     *
     * @return the line number
     */
    public int getLineNumber() {
        synchronized (m_lockObj) {
            return lineNumber;
        }
    }

    /**
     * Gets or sets a value indicating whether this text can wrap.
     */

    public boolean isWrapText() {
        synchronized (m_lockObj) {
            return isWrappedText;
        }
    }

    public void setWrapedText(boolean isWrappedText) {
        synchronized (m_lockObj) {
            this.isWrappedText = isWrappedText;
        }
    }

    public boolean isCollapse() {
        // Unlike most accessors here, collapse and the data binding fields are not guarded by
        // m_lockObj.
        return collapse;
    }

    public void setCollapse(boolean value) {
        collapse = value;
    }

    /**
     * @return true if the text entity can be vertically auto resized to fit the text
     * with wrapping or not.
     */
    public boolean canVerticallyAutoSizeWithWrap() {
        synchronized (m_lockObj) {
            return canVerticallyAutoSizeWithWrap;
        }
    }

    /**
     * Sets the CanVerticallyAutoSizeWithWrap property to the passed parameter.
     *
     * @param canVerticallyAutoSizeWithWrap
     *            the new CanVerticallyAutoSizeWithWrap value
     */
    public void setCanVerticallyAutoSizeWithWrap(boolean canVerticallyAutoSizeWithWrap) {
        synchronized (m_lockObj) {
            this.canVerticallyAutoSizeWithWrap = canVerticallyAutoSizeWithWrap;
        }
    }

    /**
     * @return the minimum double character height with wrap enabled
     */
    public double getMinAutoSizeDoubleHeightWithWrap() {
        synchronized (m_lockObj) {
            return minAutoSizeDoubleHeightWithWrap;
        }
    }

    /**
     * @param minAutoSizeDoubleHeightWithWrap
     *            the MinAutoSizeDoubleHeightWithWrap to set
     */
    public void setMinAutoSizeDoubleHeightWithWrap(double minAutoSizeDoubleHeightWithWrap) {
        synchronized (m_lockObj) {
            this.minAutoSizeDoubleHeightWithWrap = minAutoSizeDoubleHeightWithWrap;
        }
    }

    /**
     * @return the maxAutoSizeDoubleHeightWithWrap
     */
    public double getMaxAutoSizeDoubleHeightWithWrap() {
        synchronized (m_lockObj) {
            return maxAutoSizeDoubleHeightWithWrap;
        }
    }

    /**
     * @param maxAutoSizeDoubleHeightWithWrap the maxAutoSizeDoubleHeightWithWrap to set
     */
    public void setMaxAutoSizeDoubleHeightWithWrap(double maxAutoSizeDoubleHeightWithWrap) {
        synchronized (m_lockObj) {
            this.maxAutoSizeDoubleHeightWithWrap = maxAutoSizeDoubleHeightWithWrap;
        }
    }

    /**
     * @return the isFixedSize
     */
    public boolean isFixedSize() {
        synchronized (m_lockObj) {
            return isFixedSize;
        }
    }

    /**
     * @param isFixedSize the isFixedSize to set
     */
    public void setFixedSize(boolean isFixedSize) {
        synchronized (m_lockObj) {
            this.isFixedSize = isFixedSize;
        }
    }

    /**
     * Gets a value indicating whether this text entity can be automatically
     * condensed to fit the text inside of the text entity.
     *
     */

    public boolean isAutoFit() {
        synchronized (m_lockObj) {
            return autoFit;
        }
    }

    public void setAutoFit(boolean autoFit) {
        synchronized (m_lockObj) {
            this.autoFit = autoFit;
        }
    }

    public boolean isAutoNumbered() {
        synchronized (m_lockObj) {
            return autoNumbered;
        }
    }

    public void setAutoNumbered(boolean autoNumbered) {
        synchronized (m_lockObj) {
            this.autoNumbered = autoNumbered;
        }
    }

    /**
     * Gets or sets a value indicating whether underline 6 and 9 formula
     * characters.
     */

    public boolean isUnderline6And9() {
        synchronized (m_lockObj) {
            return underline6And9;
        }
    }

    public void setUnderline6And9(boolean underline6And9) {
        synchronized (m_lockObj) {
            this.underline6And9 = underline6And9;
        }
    }

    /**
     * Gets a value indicating whether this text is disabled multi-line.
     */

    public boolean isDisabledMultiLine() {
        synchronized (m_lockObj) {
            return disabledMultiLine;
        }
    }

    public void setDisabledMultiLine(boolean disabledMultiLine) {
        synchronized (m_lockObj) {
            this.disabledMultiLine = disabledMultiLine;
        }
    }

    /**
     * Gets or sets the TextJustificationBounds of the text entity.
     */

    public Rect getTextJustificationBounds() {
        synchronized (m_lockObj) {
            // Returns the stored Rect itself, unlike getMargins, so callers share it with the
            // entity.
            return textJustificationBounds;
        }
    }

    public void setTextJustificationBounds(Rect textJustificationBounds) {
        synchronized (m_lockObj) {
            this.textJustificationBounds = textJustificationBounds;
        }
    }

    /**
     * Gets or sets how the text should be aligned vertically when printed.
     */

    public VerticalAlignment getVerticalAlignment() {
        synchronized (m_lockObj) {
            return verticalAlignment;
        }
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        synchronized (m_lockObj) {
            this.verticalAlignment = verticalAlignment;
        }
    }

    /**
     * Gets or sets the maximum size of the font allowed in this text entity.
     */

    public int getMaxFontSize() {
        synchronized (m_lockObj) {
            return maxFontSize;
        }
    }

    public void setMaxFontSize(int maxFontSize) {
        synchronized (m_lockObj) {
            this.maxFontSize = maxFontSize;
        }
    }

    /**
     * Gets a value indicating whether this instance is preserved on empty text.
     */

    public boolean isPreservedOnEmptyText() {
        synchronized (m_lockObj) {
            return preservedOnEmptyText;
        }
    }

    public void setPreservedOnEmptyText(boolean preservedOnEmptyText) {
        synchronized (m_lockObj) {
            this.preservedOnEmptyText = preservedOnEmptyText;
        }
    }

    /**
     * Gets a value indicating whether this field entity is uneditable.
     */

    public boolean isReadOnly() {
        synchronized (m_lockObj) {
            return isReadOnly;
        }
    }

    public void setReadOnly(boolean isReadOnly) {
        synchronized (m_lockObj) {
            this.isReadOnly = isReadOnly;
        }
    }

    /**
     * Get or set the text metrics for the specified font.
     */

    public TextMetrics getTextMetrixs() {
        synchronized (m_lockObj) {
            return textMetrixs;
        }
    }

    public void setTextMetrixs(TextMetrics textMetrixs) {
        synchronized (m_lockObj) {
            this.textMetrixs = textMetrixs;
        }
    }

    /**
     * Gets a value indicating whether this text entity trims vertical margins.
     */

    public boolean isTrimVerticalMargins() {
        synchronized (m_lockObj) {
            return trimVerticalMargins;
        }
    }

    public void setTrimVerticalMargins(boolean trimVerticalMargins) {
        synchronized (m_lockObj) {
            this.trimVerticalMargins = trimVerticalMargins;
        }
    }

    /**
     * @return the HeightAdjustment
     */
    public double getHeightAdjustment() {
        synchronized (m_lockObj) {
            return this.heightAdjustment;
        }
    }

    /**
     * @param heightAdjustment
     *            the HeightAdjustment to set
     */
    public void setHeightAdjustment(double heightAdjustment) {
        synchronized (m_lockObj) {
            this.heightAdjustment = heightAdjustment;
        }
    }

    public int getColumnFormatIndex() {
        synchronized (m_lockObj) {
            return columnFormatIndex;
        }
    }

    public void setColumnFormatIndex(int columnFormatIndex) {
        synchronized (m_lockObj) {
            this.columnFormatIndex = columnFormatIndex;
        }
    }

    /**
     * Gets and sets if it is a unique number text.
     *
     * @return the isUnique
     */
    public boolean isUnique() {
        synchronized (m_lockObj) {
            return this.isUnique;
        }
    }

    /**
     * @param isUnique the isUnique to set
     */
    public void setUnique(boolean isUnique) {
        synchronized (m_lockObj) {
            this.isUnique = isUnique;
        }
    }

    /**
     * @return If the vertical input is enabled.
     */
    public boolean isVerticalInputEnabled() {
        synchronized (m_lockObj) {
            return this.isVerticalInputEnabled;
        }
    }

    /**
     * @param isVerticalInputEnabled whether the vertical input is enabled to set
     */
    public void setVerticalInputEnabled(boolean isVerticalInputEnabled) {
        synchronized (m_lockObj) {
            this.isVerticalInputEnabled = isVerticalInputEnabled;
        }
    }

    /**
     * Get and set the weeding.
     *
     * @return the weeding
     */
    public WeedingType getWeeding() {
        synchronized (m_lockObj) {
            return this.weeding;
        }
    }

    /**
     * Get and set the weeding.
     */
    public void setWeeding(WeedingType weeding) {
        synchronized (m_lockObj) {
            this.weeding = weeding;
        }
    }

    /**
     * Sets the foreground color for the entity base, alerting components of changes
     *
     * @param color The color of the foreground.
     */
    @Override
    public void setForeColor(Color color) {
        // Applies the color at document, paragraph and run level so every font in the value
        // carries it. The value document must not be null here.
        super.setForeColor(color);
        RichTextDocument rtDoc = this.getValue();
        rtDoc.getFont().setColor(color);
        List<RichTextParagraph> paragraphs = rtDoc.getParagraphs();
        for (RichTextParagraph paragraph : paragraphs) {
            paragraph.getFont().setColor(color);
            for (RichTextRun run : paragraph.getRuns()) {
                run.getFont().setColor(color);
            }
        }
    }

    /**
     * Get the cached rendered entity width.
     *
     * @return the rendered entity width in designer's unit.
     */
    public double getRenderedWidthInLinemode() {
        double renderedWidth = 0;
        // Returns 0 when no width has been cached.
        if (containsDoublePropertyKey("RenderedWidthInLinemodeKey")) {
            renderedWidth = getDoubleProperty("RenderedWidthInLinemodeKey");
        }
        return renderedWidth;
    }

    /**
     * Set the original font size before enable linemode and autosize.
     *
     * @param fontSize The font size of the entity
     */
    public void setOriginalFontSizeForLinemodeAutosizeFont(double fontSize) {
        setProperty("OriginalFontSizeForLinemodeAutosizeFontKey", fontSize);
    }

    /**
     * Get the original font size before enable linemode and autosize.
     *
     * @return the original font size.
     */
    public double getOriginalFontSizeForLinemodeAutosizeFont() {
        double fontSize = 0;
        // 0 means no original size was stored, not a font of size zero.
        if (containsDoublePropertyKey("OriginalFontSizeForLinemodeAutosizeFontKey")) {
            fontSize = getDoubleProperty("OriginalFontSizeForLinemodeAutosizeFontKey");
        }
        return fontSize;
    }

    /**
     * Set the entity width in linemode.
     *
     * @param renderedWidth the cached rendered entity width.
     */
    public void setRenderedWidthInLinemode(double renderedWidth) {
        this.setProperty("RenderedWidthInLinemodeKey", renderedWidth);
    }

    /**
     * Clones this entity.
     *
     * @return RichTextEntity The cloned entity.
     */

    @Override
    public RichTextEntity clone() {
        // super.clone produces the copy, then assignFields reapplies this entity's settings
        // through setters. value is copied; hint text and justification bounds are passed by
        // reference, so the clone shares those objects with this entity.
        RichTextEntity richTextEntity = (RichTextEntity) super.clone();
        assignFields(richTextEntity);
        return richTextEntity;
    }

    /**
     * Copies the properties of this entity to another entity.
     *
     * @param entity The cloning entity.
     */

    @Override
    public void assignFields(EntityBase entity) {
        assigneFields(entity, true);
    }

    /**
     * With fillValueToClone false, the target keeps its own value document; every other setting is
     * still copied.
     */
    public void assigneFields(EntityBase entity, boolean fillValueToClone) {
        super.assignFields(entity);
        RichTextEntity richTextEntity = (RichTextEntity) entity;
        if (fillValueToClone) {
            // Hands over a copy of the RichTextDocument, not the same instance.
            richTextEntity.setValue(copyDocument(this.getValue()));
        }

        richTextEntity.setLineNumber(this.getLineNumber());
        richTextEntity.setExpandCondensePercentage(this.getExpandCondensePercentage());
        richTextEntity.setWrapedText(this.isWrapText());
        richTextEntity.setCanVerticallyAutoSizeWithWrap(this.canVerticallyAutoSizeWithWrap());
        richTextEntity.setMinAutoSizeDoubleHeightWithWrap(this.getMinAutoSizeDoubleHeightWithWrap());
        richTextEntity.setMaxAutoSizeDoubleHeightWithWrap(this.getMaxAutoSizeDoubleHeightWithWrap());
        richTextEntity.setAutoFit(this.isAutoFit());
        richTextEntity.setAutoNumbered(this.isAutoNumbered());
        richTextEntity.setFixedSize(this.isFixedSize());
        richTextEntity.setUnderline6And9(this.isUnderline6And9());
        richTextEntity.setDisabledMultiLine(this.isDisabledMultiLine());
        richTextEntity.setTextJustificationBounds(this.getTextJustificationBounds());
        richTextEntity.setVerticalAlignment(this.getVerticalAlignment());
        richTextEntity.setMaxFontSize(this.getMaxFontSize());
        richTextEntity.setReadOnly(this.isReadOnly());
        richTextEntity.setPreservedOnEmptyText(this.isPreservedOnEmptyText());
        richTextEntity.setRotationAnchorPoint(this.getRotationAnchorPoint());
        richTextEntity.isVerticalInputEnabled = this.isVerticalInputEnabled;
        richTextEntity.collapse = this.collapse;
        richTextEntity.marginLeft = this.marginLeft;
        richTextEntity.marginRight = this.marginRight;
        richTextEntity.marginTop = this.marginTop;
        richTextEntity.marginBottom = this.marginBottom;
        richTextEntity.setHeightAdjustment(this.heightAdjustment);
        richTextEntity.setWeeding(this.weeding);
        richTextEntity.setHintText(this.hintText);
        richTextEntity.setUnique(this.isUnique);
        // Binding fields are copied only when this entity is bound; otherwise the target's own
        // binding is left unchanged.
        if (this.isDataBound()) {
            richTextEntity.setDataSchemeId(this.dataSchemeId);
            richTextEntity.setDataColumn(this.dataColumn);
            richTextEntity.setDataRow(this.dataRow);
            richTextEntity.setColumnFormatIndex(this.columnFormatIndex);
        }
    }

    /**
     * Copies the document, its paragraphs and their runs, each with its own font.
     */
    private static RichTextDocument copyDocument(RichTextDocument source) {
        if (source == null) {
            return null;
        }
        RichTextDocument copy = new RichTextDocument();
        source.assignFields(copy);
        copy.setTextAlignment(source.getTextAlignment());
        copy.setAutoSizeDoubleDelta(source.getAutoSizeDoubleDelta());
        for (RichTextParagraph paragraph : source.getParagraphs()) {
            RichTextParagraph paragraphCopy = new RichTextParagraph();
            paragraphCopy.copyFrom(paragraph);
            for (RichTextRun run : paragraph.getRuns()) {
                paragraphCopy.getRuns().add(run.clone());
            }
            copy.getParagraphs().add(paragraphCopy);
        }
        return copy;
    }

    /**
     * Determines whether this instance is visually equivalent to the specified
     * entity.
     *
     * @param entity The entity.
     * @return <c>true</c> if [is visually equivalent] [the specified entity];
     * otherwise, <c>false</c>.
     */

    @Override
    public boolean isVisuallyEquivalent(EntityBase entity) {
        // Only the settings below are compared; value, hint text, vertical alignment, margins and
        // the font size limit are not. Doubles are compared exactly, so NaN never matches.
        if (!super.isVisuallyEquivalent(entity)) {
            return false;
        }

        // Assumes entity is a RichTextEntity; any other type makes this cast throw
        // ClassCastException.
        RichTextEntity richTextEntity = (RichTextEntity) entity;
        if (richTextEntity.getLineNumber() != this.getLineNumber()) {
            return false;
        }

        if (richTextEntity.getExpandCondensePercentage() != this.getExpandCondensePercentage()) {
            return false;
        }

        if (richTextEntity.isWrapText() != this.isWrapText()) {
            return false;
        }

        if (richTextEntity.canVerticallyAutoSizeWithWrap() != this.canVerticallyAutoSizeWithWrap()) {
            return false;
        }

        if (richTextEntity.getMinAutoSizeDoubleHeightWithWrap() != this.getMinAutoSizeDoubleHeightWithWrap()) {
            return false;
        }

        if (richTextEntity.getMaxAutoSizeDoubleHeightWithWrap() != this.getMaxAutoSizeDoubleHeightWithWrap()) {
            return false;
        }

        if (richTextEntity.isFixedSize() != this.isFixedSize()) {
            return false;
        }

        if (richTextEntity.isAutoFit() != this.isAutoFit()) {
            return false;
        }

        if (richTextEntity.isAutoNumbered() != this.isAutoNumbered()) {
            return false;
        }

        if (richTextEntity.isUnderline6And9() != this.isUnderline6And9()) {
            return false;
        }

        if (richTextEntity.isDisabledMultiLine() != this.isDisabledMultiLine()) {
            return false;
        }

        if (!richTextEntity.getTextJustificationBounds().equals(this.getTextJustificationBounds())) {
            return false;
        }

        return true;
    }

    /**
     * Deserializes a text entity.
     *
     * @param binaryReader The binary reader
     * @param context      The serialization context.
     */

    @Override
    public void deserialize(UdfBinaryReader binaryReader, UdfSerializationContext context) throws IOException {
        // Base fields come first in the stream. getHeight and getRotation, used below, depend on
        // them.
        super.deserialize(binaryReader, context);

        // The document is read into the instance already held in value, not into a new one.
        // Callers holding that document see the loaded content.
        value.deserialize(binaryReader, context);

        // Has hint text.
        if (binaryReader.readUdfBoolean()) {
            hintText = new RichTextDocument();
            hintText.deserialize(binaryReader, context);
        }

        // The fields from here through preservedOnEmptyText are present in every schema version,
        // in this fixed order.
        expandCondensePercentage = binaryReader.readUdfDouble();
        lineNumber = binaryReader.readUdfInt();
        isWrappedText = binaryReader.readUdfBoolean();
        canVerticallyAutoSizeWithWrap = binaryReader.readUdfBoolean();

        // Versions up to V_16 carry no autosize bounds, so both bounds take the entity's height as
        // it stands after super.deserialize. Moving this ahead of the base call would pick up a
        // height that has not been loaded yet.
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_16) {
            minAutoSizeDoubleHeightWithWrap = binaryReader.readUdfDouble();
            maxAutoSizeDoubleHeightWithWrap = binaryReader.readUdfDouble();
        } else {
            minAutoSizeDoubleHeightWithWrap = this.getHeight();
            maxAutoSizeDoubleHeightWithWrap = this.getHeight();
        }

        autoFit = binaryReader.readUdfBoolean();
        underline6And9 = binaryReader.readUdfBoolean();
        disabledMultiLine = binaryReader.readUdfBoolean();
        textJustificationBounds = binaryReader.readUdfRect();
        // Stored as the enum ordinal, as serialize writes it. Reordering the VerticalAlignment
        // constants would change how existing files read, and a number out of range throws.
        verticalAlignment = VerticalAlignment.values()[binaryReader.readUdfInt()];
        maxFontSize = binaryReader.readUdfInt();
        isFixedSize = binaryReader.readUdfBoolean();
        autoNumbered = binaryReader.readUdfBoolean();
        preservedOnEmptyText = binaryReader.readUdfBoolean();

        // Schema versions 12 through 32 store a second copy of isFixedSize after
        // preservedOnEmptyText. When that copy is present, it replaces the value read a few fields
        // earlier. serialize writes isFixedSize once; the slot after preservedOnEmptyText holds
        // trimVerticalMargins.
        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_33
                && context.getUdfSchemaVersion() > UdfSchemaVersion.V_11) {
            isFixedSize = binaryReader.readUdfBoolean();
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_29) {
            trimVerticalMargins = binaryReader.readUdfBoolean();
        }

        // getRotation reflects the base fields read by super.deserialize, so this step must follow
        // that call. Text that is not rotated keeps its existing anchor.
        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_20) {
            // Rotated text from versions before 20 rotates around the center.
            if (getRotation() != 0.0) {
                setRotationAnchorPoint(PositionPoint.Center);
            }
        }

        // The stored alignment was still consumed above to keep the reader in step with the
        // stream. For files older than V_24 it is then overridden here.
        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_24) {
            // Text from versions before 24 is aligned to the top.
            verticalAlignment = VerticalAlignment.Top;
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_30) {
            collapse = binaryReader.readUdfBoolean();
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_31) {
            marginLeft = binaryReader.readUdfDouble();
            marginTop = binaryReader.readUdfDouble();
            marginRight = binaryReader.readUdfDouble();
            marginBottom = binaryReader.readUdfDouble();
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_33) {
            heightAdjustment = binaryReader.readUdfDouble();
        }

        // Files before V_37 carry no binding. The fields then keep what they held before reading,
        // which for a newly constructed entity is the unbound marker.
        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_37) {
            this.setDataSchemeId(binaryReader.readUdfGuid());
            this.setDataColumn(binaryReader.readUdfInt());
            this.setDataRow(binaryReader.readUdfInt());
        }

        if (context.getUdfSchemaVersion() >= 42) {
            columnFormatIndex = binaryReader.readUdfInt();
        }

        if (context.getUdfSchemaVersion() >= 43) {
            this.isVerticalInputEnabled = binaryReader.readUdfBoolean();
        }

        // A weeding index of -1 means none, so weeding keeps its prior value and canPrint is not
        // touched. Any other index turns printing on and selects the WeedingType by ordinal. An
        // index outside the enum throws ArrayIndexOutOfBoundsException.
        if (context.getUdfSchemaVersion() >= 52) {
            int weedingIndex = binaryReader.readUdfInt();

            if (weedingIndex != -1) {
                this.setCanPrint(true);
                this.weeding = WeedingType
                        .values()[weedingIndex];
            }
        }

        if (context.getUdfSchemaVersion() >= 53) {
            this.isUnique = binaryReader.readUdfBoolean();
        }
    }

    /**
     * Serializes a text entity.
     *
     * @param binaryWriter The binary writer
     * @param context      The serialization context.
     */

    @Override
    public void serialize(UdfBinaryWriter binaryWriter, UdfSerializationContext context) throws IOException {
        super.serialize(binaryWriter, context);

        // value comes first, then the hint flag, in the same order deserialize reads them.
        value.serialize(binaryWriter, context);
        boolean hasHintText;
        if (hintText != null) {
            hasHintText = true;
        } else {
            hasHintText = false;
        }
        // The flag goes before the hint document so the reader can tell whether one follows. A
        // null hint writes only the false flag.
        binaryWriter.writeUdfBoolean(hasHintText);
        if (hintText != null) {
            hintText.serialize(binaryWriter, context);
        }

        binaryWriter.writeUdfDouble(expandCondensePercentage);
        binaryWriter.writeUdfInt(lineNumber);
        binaryWriter.writeUdfBoolean(isWrappedText);
        binaryWriter.writeUdfBoolean(canVerticallyAutoSizeWithWrap);
        binaryWriter.writeUdfDouble(minAutoSizeDoubleHeightWithWrap);
        binaryWriter.writeUdfDouble(maxAutoSizeDoubleHeightWithWrap);
        binaryWriter.writeUdfBoolean(autoFit);
        binaryWriter.writeUdfBoolean(underline6And9);
        binaryWriter.writeUdfBoolean(disabledMultiLine);
        binaryWriter.writeUdfRect(textJustificationBounds);
        // deserialize uses this ordinal as an index into VerticalAlignment.values(), so the order
        // of the constants is part of the file format.
        binaryWriter.writeUdfInt(verticalAlignment.ordinal());
        binaryWriter.writeUdfInt(maxFontSize);
        binaryWriter.writeUdfBoolean(isFixedSize);
        binaryWriter.writeUdfBoolean(autoNumbered);
        binaryWriter.writeUdfBoolean(preservedOnEmptyText);
        binaryWriter.writeUdfBoolean(trimVerticalMargins);
        binaryWriter.writeUdfBoolean(collapse);

        binaryWriter.writeUdfDouble(marginLeft);
        binaryWriter.writeUdfDouble(marginTop);
        binaryWriter.writeUdfDouble(marginRight);
        binaryWriter.writeUdfDouble(marginBottom);
        binaryWriter.writeUdfDouble(heightAdjustment);
        binaryWriter.writeUdfGuid(this.getDataSchemeId());
        binaryWriter.writeUdfInt(this.getDataColumn());
        binaryWriter.writeUdfInt(this.getDataRow());
        binaryWriter.writeUdfInt(columnFormatIndex);
        binaryWriter.writeUdfBoolean(isVerticalInputEnabled);
        binaryWriter.writeUdfInt(weeding == null ? -1 : weeding.ordinal());
        binaryWriter.writeUdfBoolean(isUnique);
    }

    /**
     * Determines whether [supports data binding].
     *
     */
    @Override
    public boolean supportsDataBinding() {
        return true;
    }

    /**
     * Gets a value indicating whether this instance is data bound.
     *
     */
    @Override
    public boolean isDataBound() {
        // A null or all-zero scheme id means unbound; column and row are not checked.
        return dataSchemeId != null && !dataSchemeId.equals(new UUID(0, 0));
    }

    /**
     * Gets the data scheme id.
     *
     */
    @Override
    public UUID getDataSchemeId() {
        return dataSchemeId;
    }

    /**
     *
     * Sets the data scheme id.
     *
     */
    @Override
    public void setDataSchemeId(UUID dataSchemeId) {
        this.dataSchemeId = dataSchemeId;
    }

    /**
     * Gets the data column.
     *
     */
    @Override
    public int getDataColumn() {
        return dataColumn;
    }

    /**
     * Sets the data column.
     *
     */
    @Override
    public void setDataColumn(int dataColumn) {
        this.dataColumn = dataColumn;
    }

    /**
     * Gets the data row.
     *
     * @return the data row.
     */
    @Override
    public int getDataRow() {
        return dataRow;
    }

    /**
     * Sets the data row.
     *
     */
    @Override
    public void setDataRow(int dataRow) {
        this.dataRow = dataRow;
    }

    /**
     * Sets the text from the data value and restores the template's formatting.
     *
     */
    @Override
    public void setValueFromData(RichTextDocument valueFromData) {
        // Only the text is taken from the data document, and its formatting is dropped. The
        // template's formatting is then reapplied onto value, so these two steps must stay in this
        // order. Without a template, the current formatting stays.
        value.setText(valueFromData.getText());
        // The template must be a RichTextEntity, or this cast throws.
        RichTextEntity templateEntity = (RichTextEntity) this.getTemplateEntity();
        if (templateEntity != null) {
            templateEntity.value.RestoreFormatingTo(value);
        }
    }

    /**
     * sets the current value in the data column on edit done
     */
    @Override
    public void setValueToData() {
        // An unbound entity writes nothing. A bound one stores its whole value document in the
        // owner design's record at its scheme, column and row.
        if (!isDataBound()) return;
        getParentRegion().getOwnerDesign().setRecordValue(getDataSchemeId(), getDataColumn(), getDataRow(), getValue());
    }

    /**
     * Unbinds this entity from the set data.
     *
     */
    @Override
    public void unbind() {
        // These are the same markers the constructor sets, so isDataBound returns false
        // afterwards.
        this.setDataSchemeId(new UUID(0, 0));
        this.setDataColumn(-1);
        this.setDataRow(-1);
    }

    /**
     * @return if it is a text inserted by the wiremark
     */
    public boolean isWiremarkGenerated() {
        ZoneContainerEntity container = (ZoneContainerEntity) getParent();
        return container != null
                && container.isWiremark()
                && getLineNumber() > container.getLineNumberOfLastOriginalText();
    }
}
