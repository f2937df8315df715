package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

/**
 * Base class of the scheme objects.
 */
@SuppressWarnings("unused")
public abstract class SchemeObjectBase implements Cloneable, IUdfSerializable {
    /**
     * Id of scheme object
     */
    private UUID schemeId;

    /**
     * Count of labels with the same design to be printed
     */
    private int numberOfCopies;

    /**
     * Count of duplicated labels vertical down
     */
    private int verticalLabelsDown;

    /**
     * The step of linear print
     */
    private int labelStep;

    /**
     * Use the same data on the opposite side
     */
    private boolean duplicateSideData;

    /**
     * Type of object
     */
    private VisualElementType objectType;

    /**
     * Start print from label number
     */
    private int startLabelNumber;

    /**
     * Label group processing direction
     */
    private LabelProcessingDirection processingDirection;

    /**
     * Initializes an instance of the SchemeObjectBase class.
     */
    public SchemeObjectBase() {
        // Each new instance gets a random id, and deserialize replaces it with the stored one.
        this.schemeId = java.util.UUID.randomUUID();
        this.numberOfCopies = 1;
        this.verticalLabelsDown = 0;
        this.labelStep = 1;
        this.duplicateSideData = false;
        this.objectType = VisualElementType.TEXT;
        this.processingDirection = LabelProcessingDirection.HORIZONTAL;
        this.startLabelNumber = 0;
    }

    /**
     * Clones the instance of the SchemeObjectBase class.
     */
    @Override
    public SchemeObjectBase clone() throws CloneNotSupportedException {
        // Object.clone already copies every field, objectType included. The clone keeps the same
        // schemeId as this instance.
        SchemeObjectBase cloned = (SchemeObjectBase) super.clone();
        cloned.setDuplicateSideData(this.duplicateSideData);
        cloned.setLabelStep(this.labelStep);
        cloned.setNumberOfCopies(this.numberOfCopies);
        cloned.setSchemeId(this.schemeId);
        cloned.setStartLabelNumber(this.startLabelNumber);
        cloned.setVerticalLabelsDown(this.verticalLabelsDown);
        cloned.setProcessingDirection(this.processingDirection);

        return cloned;
    }

    /**
     * @param writer  writes to SchemeObjectBase
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // This order is the stored layout, and deserialize mirrors it exactly with no version
        // checks. Subclasses write their own fields after it.
        writer.writeUdfBoolean(this.isDuplicateSideData());
        writer.writeUdfInt(this.getLabelStep());
        writer.writeUdfInt(this.getNumberOfCopies());
        // The enum ordinal is stored, so reordering VisualElementType changes how existing data
        // reads back.
        int objectTypeOffset = this.getObjectType().ordinal();
        writer.writeUdfInt(objectTypeOffset);

        writer.writeUdfGuid(this.getSchemeId());
        writer.writeUdfInt(this.getStartLabelNumber());
        writer.writeUdfInt(this.getVerticalLabelsDown());
        writer.writeUdfInt(this.getProcessingDirection().ordinal());
    }

    /**
     * @param reader  reads from SchemeObjectBase
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.setDuplicateSideData(reader.readUdfBoolean());
        this.setLabelStep(reader.readUdfInt());
        this.setNumberOfCopies(reader.readUdfInt());
        int objectTypeOffset = reader.readUdfInt();
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.setObjectType(VisualElementType.values()[objectTypeOffset]);

        // Id of scheme object
        this.setSchemeId(reader.readUdfGuid());

        // Start label number
        this.setStartLabelNumber(reader.readUdfInt());

        this.setVerticalLabelsDown(reader.readUdfInt());
        // Same as the object type: the ordinal must be in range, and the enum order must not
        // change.
        this.setProcessingDirection(LabelProcessingDirection.values()[reader.readUdfInt()]);
    }

    /**
     * Customizable id of scheme object
     */
    public UUID getSchemeId() {
        return this.schemeId;
    }

    /**
     * Customizable id of scheme object
     */
    public void setSchemeId(UUID value) {
        this.schemeId = value;
    }

    /**
     * Count of labels with the same design to be printed
     */
    public int getNumberOfCopies() {
        return this.numberOfCopies;
    }

    /**
     * Count of labels with the same design to be printed
     */
    public void setNumberOfCopies(int value) {
        this.numberOfCopies = value;
    }

    /**
     * Count of duplicated labels vertical down
     */
    public int getVerticalLabelsDown() {
        return this.verticalLabelsDown;
    }

    /**
     * Count of duplicated labels vertical down
     */
    public void setVerticalLabelsDown(int value) {
        this.verticalLabelsDown = value;
    }

    /**
     * The step of linear print
     */
    public int getLabelStep() {
        return this.labelStep;
    }

    /**
     * The step of linear print
     */
    public void setLabelStep(int value) {
        this.labelStep = value;
    }

    /**
     * Use the same data on the opposite side
     */
    public boolean isDuplicateSideData() {
        return this.duplicateSideData;
    }

    /**
     * Use the same data on the opposite side
     */
    public void setDuplicateSideData(boolean value) {
        this.duplicateSideData = value;
    }

    /**
     * Type of object
     */
    public VisualElementType getObjectType() {
        return this.objectType;
    }

    /**
     * Type of object
     */
    public void setObjectType(VisualElementType value) {
        this.objectType = value;
    }

    /**
     * Start print from label number
     */
    public int getStartLabelNumber() {
        return this.startLabelNumber;
    }

    /**
     * Start print from label number
     */
    public void setStartLabelNumber(int value) {
        this.startLabelNumber = value;
    }

    public LabelProcessingDirection getProcessingDirection() {
        return processingDirection;
    }

    public void setProcessingDirection(LabelProcessingDirection processingDirection) {
        this.processingDirection = processingDirection;
    }

    /**
     * DataImportSchemeObject and DateTimeSchemeObject override this with their BoundDataType
     * value.
     */
    public UUID getTypeId() {
        return java.util.UUID.fromString("");
    }
}
