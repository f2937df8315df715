package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.databinding.enumerations.DataPlacementSide;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Provides information on the number and organization of labels that will be printed from a dataset
 */
public class DataPlacementInfo implements IUdfSerializable {

    /**
     * A new instance prints one copy. The constructor sets the other non-zero defaults.
     */
    private int numberOfCopies = 1;
    private int startLabelNumber;
    private int labelStep;
    private DataPlacementSide side;
    private LabelProcessingDirection processingDirection;
    private int verticalLabelsDown;
    private boolean rowMode;
    private boolean duplicateDataOnSecondSide;
    private int sequenceRepeats;

    /**
     * Defaults are horizontal processing, side 1, a step of 1 and one label down. startLabelNumber
     * and sequenceRepeats start at 0.
     */
    public DataPlacementInfo() {
        processingDirection = LabelProcessingDirection.HORIZONTAL;
        side = DataPlacementSide.Side1;
        labelStep = 1;
        verticalLabelsDown = 1;
    }

    /**
     * Accesses the number of times to repeat the print job with the current model configuration
     *
     * @return the number of copies of the job
     */
    public int getNumberOfCopies() {
        return numberOfCopies;
    }

    /**
     * Updates the number of times to repeat the print job with the current model
     *
     * @param numberOfCopies the new number of times to repeat the print job
     */
    public void setNumberOfCopies(int numberOfCopies) {
        // Values are stored as given; none of the setters check their range.
        this.numberOfCopies = numberOfCopies;
    }

    /**
     * Accesses the default page number to start processing the print job from
     *
     * @return the start label number
     */
    public int getStartLabelNumber() {
        return startLabelNumber;
    }

    /**
     * Updates the default page number to start processing the print job from
     *
     * @param startLabelNumber the new start label number
     */
    public void setStartLabelNumber(int startLabelNumber) {
        this.startLabelNumber = startLabelNumber;
    }

    /**
     * Access the number of labels to skip over, i.e., the step between labels
     *
     * @return the number of labels to skip over with each progression from one label to the next
     */
    public int getLabelStep() {
        return labelStep;
    }

    /**
     * Updates the number of labels to skip over with each progression to the next label
     *
     * @param labelStep the new step
     */
    public void setLabelStep(int labelStep) {
        this.labelStep = labelStep;
    }

    /**
     * Accesses the side focus for the print job
     *
     * @return the side focus mode for the print job
     */
    public DataPlacementSide getSide() {
        return side;
    }

    /**
     * Updates the sides to print in the job
     *
     * @param side the new side focus mode to use
     */
    public void setSide(DataPlacementSide side) {
        this.side = side;
    }

    /**
     * Accesses the label processing direction used in the print job
     *
     * @return the label processing direction
     */
    public LabelProcessingDirection getProcessingDirection() {
        return processingDirection;
    }

    /**
     * Updates the label processing direction
     *
     * @param processingDirection the processing direction to use during print job processing
     */
    public void setProcessingDirection(LabelProcessingDirection processingDirection) {
        this.processingDirection = processingDirection;
    }

    /**
     * Accesses the number of labels stacked vertically
     *
     * @return the vertical labels down count
     */
    public int getVerticalLabelsDown() {
        return verticalLabelsDown;
    }

    /**
     * Updates the number of labels stacked vertically
     *
     * @param verticalLabelsDown new count for vertical down
     */
    public void setVerticalLabelsDown(int verticalLabelsDown) {
        this.verticalLabelsDown = verticalLabelsDown;
    }

    /**
     * Accesses whether or not row mode is enabled
     *
     * @return whether row mode is active
     */
    public boolean isRowMode() {
        return rowMode;
    }

    /**
     * Updates whether row mode is active in the current print job
     *
     * @param rowMode The new row mode to use
     */
    public void setRowMode(boolean rowMode) {
        this.rowMode = rowMode;
    }

    /**
     * Accesses whether or not first side data will be duplicated on the second side in a duplex print job
     *
     * @return whether data is repeated across sides in the print job
     */
    public boolean getDuplicateDataOnSecondSide() {
        return duplicateDataOnSecondSide;
    }

    /**
     * Updates whether or not the second side will receive data from the first side
     *
     * @param duplicateDataOnSecondSide the new mode to use
     */
    public void setDuplicateDataOnSecondSide(boolean duplicateDataOnSecondSide) {
        this.duplicateDataOnSecondSide = duplicateDataOnSecondSide;
    }

    /**
     * Accesses the number of times to repeat each label in the whole sequence
     *
     * @return the repeat count
     */
    public int getSequenceRepeats() {
        return sequenceRepeats;
    }

    /**
     * Updates the number of repeats to apply to each label in the whole sequence
     *
     * @param sequenceRepeats the new repeat count
     */
    public void setSequenceRepeats(int sequenceRepeats) {
        this.sequenceRepeats = sequenceRepeats;
    }

    /**
     * Deserializes the current data placement setup from a {@link UdfBinaryReader} instance using a
     * {@link UdfSerializationContext}
     *
     * @param reader The binary reader to read data from
     * @throws IOException         if there was an issue reading from the stream
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The read order is fixed and must match the stream layout.
        numberOfCopies = reader.readUdfInt();
        startLabelNumber = reader.readUdfInt();
        labelStep = reader.readUdfInt();
        // The direction is a single byte holding the enum ordinal, so the order of the
        // LabelProcessingDirection constants is part of the format. An index outside 0 to N-1 is a
        // file format error.
        int directionIndex = reader.readUdfByte();
        LabelProcessingDirection[] directions = LabelProcessingDirection.values();
        if (directionIndex < 0 || directionIndex >= directions.length) {
            throw new InvalidFileFormatException("invalid processing direction: " + directionIndex);
        }
        processingDirection = directions[directionIndex];
        verticalLabelsDown = (reader.readUdfInt());
        rowMode = reader.readUdfBoolean();
        duplicateDataOnSecondSide = reader.readUdfBoolean();
        // Support starts with UDF version 57.
        if (context.getUdfSchemaVersion() >= 57) {
            sequenceRepeats = reader.readUdfInt();
        }
    }

    /**
     * Serializes the current data placement setup to a {@link UdfBinaryWriter} instance using a
     * {@link UdfSerializationContext}
     *
     * @param writer The binary writer to write to
     * @throws IOException if an issue occured writing to the stream
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfInt  (numberOfCopies);
        writer.writeUdfInt  (startLabelNumber);
        writer.writeUdfInt  (labelStep);
        // The enum ordinal is cast to a byte, so reordering the constants changes what stored
        // files mean.
        writer.writeUdfByte  ((byte) processingDirection.ordinal());
        writer.writeUdfInt  (verticalLabelsDown);
        writer.writeUdfBoolean (rowMode);
        writer.writeUdfBoolean(duplicateDataOnSecondSide);
        writer.writeUdfInt(sequenceRepeats);
    }
}
