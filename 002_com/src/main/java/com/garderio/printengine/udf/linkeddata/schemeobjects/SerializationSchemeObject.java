/*
 * Holds the settings of one label serialization scheme: the object and barcode type, label count,
 * copies, label step, prefix and suffix text with their visibility, and processing direction. It
 * also owns a list of UdfCounter objects. The constructor seeds the defaults and adds a first
 * counter linked back to this scheme, and getCounter reads that first entry.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import android.text.TextUtils;

import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.SerializationMode;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.util.ArrayList;
import java.util.List;

public class SerializationSchemeObject implements IUdfSerializable, Cloneable {

    private String author = "";
    private String comment = "";
    private SerializationMode serializationMode;
    private VisualElementType objectType;
    private BarcodeType barcodeType;
    private int customNumberOfLabels;
    private String prefix = "";
    private boolean isPrefixVisible;
    private String suffix = "";
    private boolean isSuffixVisible;
    private int numberOfCopies;
    /**
     * Starts at 1 so that a new object already meets the rule setLabelStep enforces; being a byte,
     * the valid range is 1 to 127.
     */
    private byte labelStep = 1;
    /**
     * Boxed so it can be null, unlike the other numeric fields; it starts null.
     */
    private Byte verticalOverride;
    /**
     * Starts null, while the other string fields start as empty strings.
     */
    private String preview;
    private boolean isDuplicateSideData;
    private LabelProcessingDirection processingDirection;
    /**
     * Final only fixes the list reference. getCounters hands out this same list, so a caller's
     * adds or removals change what getCounter returns.
     */
    private final List<UdfCounter> counters = new ArrayList<>();

    //region Public Properties
    public String getAuthor() { return this.author; }
    public void setAuthor(String author) { this.author = author; }

    public String getComment() { return this.comment; }
    public void setComment(String comment) { this.comment = comment; }

    public SerializationMode getSerializationMode() { return serializationMode; }
    public void setSerializationMode(SerializationMode serializationMode) { this.serializationMode = serializationMode; }

    public VisualElementType getObjectType() { return this.objectType; }
    public void setObjectType(VisualElementType objectType) { this.objectType = objectType; }

    public BarcodeType getBarcodeType() { return this.barcodeType; }
    public void setBarcodeType(BarcodeType barcodeType) { this.barcodeType = barcodeType; }

    /**
     * Pairs with setCustomNumberOfLabels below; both read and write customNumberOfLabels.
     */
    public int getNumberOfLabels() { return this.customNumberOfLabels; }
    public void setCustomNumberOfLabels(int customNumberOfLabels) { this.customNumberOfLabels = customNumberOfLabels; }

    public String getPrefix() { return this.prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }

    public boolean isPrefixVisible() { return isPrefixVisible; }

    public void setPrefixVisible(boolean prefixVisible) { isPrefixVisible = prefixVisible; }

    public String getSuffix() { return this.suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }

    public boolean isSuffixVisible() { return isSuffixVisible; }
    public void setSuffixVisible(boolean isSuffixVisible) { this.isSuffixVisible = isSuffixVisible; }

    public int getNumberOfCopies() { return this.numberOfCopies; }
    public void setNumberOfCopies(int numberOfCopies) { this.numberOfCopies = numberOfCopies; }

    public byte getLabelStep() { return this.labelStep; }
    public void setLabelStep(byte labelStep) {
        // Zero and negative values are rejected; for example (byte) 0 or (byte) -1 throws and
        // leaves the previous step in place.
        if (labelStep > 0) {
            this.labelStep = labelStep;
        } else {
            throw new IndexOutOfBoundsException("labelStep must be > 0 ");
        }
    }

    public Byte getVerticalOverride() { return this.verticalOverride; }
    public void setVerticalOverride(Byte verticalOverride) { this.verticalOverride = verticalOverride; }

    public String getPreview() { return this.preview; }
    public void setPreview(String preview) { this.preview = preview; }

    public boolean isDuplicateSideData() { return this.isDuplicateSideData; }
    public void setDuplicateSideData(boolean duplicateSideData) { this.isDuplicateSideData = duplicateSideData; }

    public LabelProcessingDirection getProcessingDirection() { return this.processingDirection; }
    public void setProcessingDirection(LabelProcessingDirection processingDirection) { this.processingDirection = processingDirection; }

    public List<UdfCounter> getCounters() { return counters; }

    /**
     * Reads index 0 of the shared list, so it throws IndexOutOfBoundsException if a caller has
     * emptied the list from getCounters.
     */
    public UdfCounter getCounter() { return counters.get(0); }

    //endregion


    /// <summary>
    /// Initializes a new instance of the SerializationSchemeObject class.
    /// </summary>
    public SerializationSchemeObject(){
        // Defaults for a new scheme are a text element, one copy and the Code39 barcode type;
        // customNumberOfLabels stays 0.
        objectType = VisualElementType.TEXT;
        numberOfCopies = 1;
        barcodeType = BarcodeType.Code39;
        // The counter keeps this scheme as its owner in a final field. This gives getCounter an
        // element at index 0 from construction on.
        counters.add(new UdfCounter(this));
    }

    /// <summary>
    /// Cloning is not supported; always returns null.
    /// </summary>
    @Override
    public SerializationSchemeObject clone() {
        return null;
    }

    public boolean hasErrors() {
        // TextUtils.isEmpty counts both null and an empty string as no error, so only a non-empty
        // message from getError makes this true.
        return !TextUtils.isEmpty(this.getError());
    }

    public String getError() {
        return null;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) {
        // NOP
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) {
        // NOP
    }
}
