/*
 * Describes a barcode element of a design: its encoded value, symbology and sizing settings, the
 * font for human readable text, and an optional binding to a record value addressed by scheme id,
 * column and row. Accessors guard the fields with a private lock object, and clone and
 * assignFields copy settings between instances. deserialize reads fields in the same order
 * serialize writes them, gating newer fields on the schema version. QR error correction and
 * fit-to-frame are taken from the base class's dynamic properties rather than from the binary
 * fields. initialize, or setFont, must run before the font is serialized or deserialized.
 */
package com.garderio.printengine.udf.entities;

import android.annotation.SuppressLint;

import com.garderio.printengine.udf.DynamicPropertyConstants;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class BarcodeEntity extends EntityWithDynamicProperties implements ISupportFont, Cloneable, IDataBoundEntity {

    public static final String DEFAULT_BARCODE_VALUE = "123";

    private UdfFont font;
    private String value;
    private BarcodeType barcodeType;
    private double density;
    private double ratio;
    private double xyRatio;
    private CheckDigitAlgorithm checkDigitAlgorithm;
    private PositionPoint humanReadableLocation;
    private DmxErrorCorrection dmxErrorCorrection;
    private QRErrorCorrection qrErrorCorrection;
    private DmxShape dmxShape;
    private int rows;
    private int columns;
    private int pdfSecurity;
    private boolean truncated;
    private String template;

    /**
     * Together with dataColumn and dataRow this forms the binding target; the unbound state is the
     * UUID and the -1 column and row that the constructor and unbind store.
     */
    private UUID dataSchemeId;
    private int dataColumn;
    private int dataRow;
    private boolean isUnique;

    /**
     * Starts empty; clone gives the copy its own list, and deserialize clears and refills it in
     * place.
     */
    private Collection<UUID> humanReadableEntities = new ArrayList<>();

    /**
     * Not copied by assignFields; a clone gets it only through super.clone().
     */
    private int columnFormatIndex;
    /**
     * Cached copy of the IsFitToFrame dynamic property, refreshed whenever getIsFitToFrame runs.
     */
    private boolean isFitToFrame = false;

    /**
     * Held only for single reads and writes; nested calls such as getValueAsObject re-enter it on
     * the same thread.
     */
    private final Object m_lockObj = new Object();

    @Override
    public BarcodeEntity clone() {
        BarcodeEntity other;

        synchronized (m_lockObj) {
            // Fields that assignFields does not set keep whatever super.clone() gave them. This
            // includes m_lockObj, which the copy and the original then share. The
            // humanReadableEntities collection is copied so each object holds its own.
            other = (BarcodeEntity) super.clone();
            if (humanReadableEntities != null)
                other.humanReadableEntities = new ArrayList<>(humanReadableEntities);
            // The font reference copied by super.clone() is replaced here by a clone, so the copy
            // does not share the original's font.
            assignFields(other);
        }

        return other;
    }

    /**
     * Casts the target to BarcodeEntity, so any other entity type throws ClassCastException. A
     * null value or template leaves the target's own. This override does not copy
     * columnFormatIndex, humanReadableEntities, isFitToFrame or the binding fields.
     */
    @Override
    public void assignFields(EntityBase other) {
        super.assignFields(other);

        BarcodeEntity barcodeEntity = (BarcodeEntity) other;

        if (getFont() != null)
            barcodeEntity.setFont(getFont().clone());

        if (getValue() != null)
            barcodeEntity.setValue(getValue());

        barcodeEntity.setBarcodeType(getBarcodeType());
        barcodeEntity.setDensity(getDensity());
        barcodeEntity.setRatio(getRatio());
        barcodeEntity.setXYRatio(getXYRatio());
        barcodeEntity.setCheckDigitAlgorithm(getCheckDigitAlgorithm());
        barcodeEntity.setHumanReadableLocation(getHumanReadableLocation());
        barcodeEntity.setDmxErrorCorrection(getDmxErrorCorrection());
        barcodeEntity.setDmxShape(getDmxShape());
        barcodeEntity.setRows(getRows());
        barcodeEntity.setColumns(getColumns());
        barcodeEntity.setPdfSecurity(getPdfSecurity());
        barcodeEntity.setTruncated(isTruncated());

        if (getTemplate() != null)
            barcodeEntity.setTemplate(getTemplate());

        barcodeEntity.setUnique(isUnique());
    }

    /**
     * Starts unbound with the same values unbind writes. The font and other settings stay null or
     * zero until initialize runs.
     */
    public BarcodeEntity() {
        setTypeId(EntityType.BarcodeEntity);
        setShapeTypeId(EntityType.BarcodeEntity);
        setDataSchemeId(new UUID(0, 0));
        setDataColumn(-1);
        setDataRow(-1);
        setUnique(false);
    }

    /**
     * Must run before serialize or deserialize on a new object, since both call into font, which
     * the constructor leaves null.
     */
    @Override
    public void initialize() {
        synchronized (m_lockObj) {
            setFont(new UdfFont("Arial", 12));
            setValue(DEFAULT_BARCODE_VALUE);
            setBarcodeType(BarcodeType.Code39);
            setDensity(0.013);
            setRatio(2.0);
            setXYRatio(3);
            setCheckDigitAlgorithm(CheckDigitAlgorithm.None);
            setHumanReadableLocation(PositionPoint.BottomMiddle);
            setDmxErrorCorrection(DmxErrorCorrection.ECC200);
            setDmxShape(DmxShape.Auto);
            setRows(0);
            setColumns(0);
            setPdfSecurity(2);
            setTruncated(false);
            setTemplate("");
            setHeight(0.5);
        }
    }

    /**
     * The rendering settings are compared only after the base check passes. Font and template
     * count only when both sides have one, and the doubles must match exactly. Value, binding,
     * columnFormatIndex, QR error correction and humanReadableEntities play no part.
     */
    @SuppressLint("SuspiciousIndentation")
    @Override
    public boolean isVisuallyEquivalent(EntityBase other) {
        if (!super.isVisuallyEquivalent(other))
            return false;

        BarcodeEntity eq = (BarcodeEntity) other;

        if (eq == null)
            return false;
        if (eq.font != null && font != null && !eq.font.isVisuallyEquivalent(font))
            return false;
        if (eq.barcodeType != barcodeType)
            return false;
        if (eq.density != density)
            return false;
        if (eq.ratio != ratio)
            return false;
        if (eq.xyRatio != xyRatio)
            return false;
        if (eq.checkDigitAlgorithm != checkDigitAlgorithm)
            return false;
        if (eq.humanReadableLocation != humanReadableLocation)
            return false;
        if (eq.dmxErrorCorrection != dmxErrorCorrection)
            return false;
        if (eq.dmxShape != dmxShape)
            return false;
        if (eq.rows != rows)
            return false;
        if (eq.columns != columns)
            return false;
        if (eq.pdfSecurity != pdfSecurity)
            return false;
        if (eq.truncated != truncated)
            return false;
        if (eq.template != null && template != null && !eq.template.equals(template))
            return false;

        return true;
    }

    public boolean isUnique() {
        synchronized (m_lockObj) {
            return isUnique;
        }
    }

    public void setUnique(boolean unique) {
        synchronized (m_lockObj) {
            this.isUnique = unique;
        }
    }

    // Ids of the entities linked to this barcode as human readable text
    public Collection<UUID> getHumanReadableEntities() {
        synchronized (m_lockObj) {
            return humanReadableEntities;
        }
    }

    /**
     * Reads the collection twice, each read taking the lock separately; a null collection counts
     * as none.
     */
    public boolean hasHumanReadableEntities() {
        return this.getHumanReadableEntities() != null
                && this.getHumanReadableEntities().size() > 0;
    }

    /**
     * Stores the caller's collection reference as is; serialize and deserialize then iterate and
     * refill that same object.
     */
    public void setHumanReadableEntities(Collection<UUID> itemId) {
        synchronized (m_lockObj) {
            this.humanReadableEntities = itemId;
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

    public UdfFont getFont() {
        synchronized (m_lockObj) {
            return font;
        }
    }

    public void setFont(UdfFont font) {
        synchronized (m_lockObj) {
            this.font = font;
        }
    }

    public String getValue() {
        synchronized (m_lockObj) {
            return value;
        }
    }

    public void setValue(String value) {
        synchronized (m_lockObj) {
            this.value = value;
        }
    }

    public String getValueAsObject() {
        synchronized (m_lockObj) {
            return getValue();
        }
    }

    /**
     * The cast accepts only a String or null; anything else throws ClassCastException.
     */
    public void setValueAsObject(Object value) {
        synchronized (m_lockObj) {
            setValue((String) value);
        }
    }

    public BarcodeType getBarcodeType() {
        synchronized (m_lockObj) {
            return barcodeType;
        }
    }

    public void setBarcodeType(BarcodeType barcodeType) {
        synchronized (m_lockObj) {
            this.barcodeType = barcodeType;
        }
    }

    public double getDensity() {
        synchronized (m_lockObj) {
            return density;
        }
    }

    public void setDensity(double density) {
        synchronized (m_lockObj) {
            this.density = density;
        }
    }

    public double getRatio() {
        synchronized (m_lockObj) {
            return ratio;
        }
    }

    public void setRatio(double ratio) {
        synchronized (m_lockObj) {
            this.ratio = ratio;
        }
    }

    public double getXYRatio() {
        synchronized (m_lockObj) {
            return xyRatio;
        }
    }

    public void setXYRatio(double xyRatio) {
        synchronized (m_lockObj) {
            this.xyRatio = xyRatio;
        }
    }

    public CheckDigitAlgorithm getCheckDigitAlgorithm() {
        synchronized (m_lockObj) {
            return checkDigitAlgorithm;
        }
    }

    public void setCheckDigitAlgorithm(CheckDigitAlgorithm checkDigitAlgorithm) {
        synchronized (m_lockObj) {
            this.checkDigitAlgorithm = checkDigitAlgorithm;
        }
    }

    public PositionPoint getHumanReadableLocation() {
        synchronized (m_lockObj) {
            return humanReadableLocation;
        }
    }

    public void setHumanReadableLocation(PositionPoint humanReadableLocation) {
        synchronized (m_lockObj) {
            this.humanReadableLocation = humanReadableLocation;
        }
    }

    public DmxErrorCorrection getDmxErrorCorrection() {
        synchronized (m_lockObj) {
            return dmxErrorCorrection;
        }
    }

    public void setDmxErrorCorrection(DmxErrorCorrection dmxErrorCorrection) {
        synchronized (m_lockObj) {
            this.dmxErrorCorrection = dmxErrorCorrection;
        }
    }

    /**
     * Recomputed on each call: it defaults to Q and is replaced by the constant named by the
     * QRErrorCorrection string property when one exists. Enum.valueOf throws
     * IllegalArgumentException if the stored name matches no constant. There is no setter, so the
     * field only mirrors that property.
     */
    public QRErrorCorrection getQRErrorCorrection() {
        synchronized (m_lockObj) {
            qrErrorCorrection = QRErrorCorrection.Q;
            if (containsStringPropertyKey("QRErrorCorrection")) {
                qrErrorCorrection = Enum.valueOf(QRErrorCorrection.class, getStringProperty("QRErrorCorrection"));
            }
            return qrErrorCorrection;
        }
    }

    public DmxShape getDmxShape() {
        synchronized (m_lockObj) {
            return dmxShape;
        }
    }

    public void setDmxShape(DmxShape dmxShape) {
        synchronized (m_lockObj) {
            this.dmxShape = dmxShape;
        }
    }

    public int getRows() {
        synchronized (m_lockObj) {
            return rows;
        }
    }

    public void setRows(int rows) {
        synchronized (m_lockObj) {
            this.rows = rows;
        }
    }

    public int getColumns() {
        synchronized (m_lockObj) {
            return columns;
        }
    }

    public void setColumns(int columns) {
        synchronized (m_lockObj) {
            this.columns = columns;
        }
    }

    public int getPdfSecurity() {
        synchronized (m_lockObj) {
            return pdfSecurity;
        }
    }

    public void setPdfSecurity(int pdfSecurity) {
        synchronized (m_lockObj) {
            this.pdfSecurity = pdfSecurity;
        }
    }

    public boolean isTruncated() {
        synchronized (m_lockObj) {
            return truncated;
        }
    }

    public void setTruncated(boolean truncated) {
        synchronized (m_lockObj) {
            this.truncated = truncated;
        }
    }

    public String getTemplate() {
        synchronized (m_lockObj) {
            return template;
        }
    }

    public void setTemplate(String template) {
        synchronized (m_lockObj) {
            this.template = template;
        }
    }

    /**
     * Reading also writes the cached field, so once the property has been seen, its last value
     * remains even if the property is later absent. It starts false.
     */
    public boolean getIsFitToFrame() {
        // Take the dynamic property if present, otherwise keep the current value
        if (containsBooleanPropertyKey(DynamicPropertyConstants.IsFitToFrame)) {
            isFitToFrame = getBoolProperty(DynamicPropertyConstants.IsFitToFrame);
        }
        return isFitToFrame;
    }

    /**
     * Reads fields in exactly the order serialize writes them, after the base class has read its
     * part. font must be non-null, because it reads into the existing object. Enums are stored by
     * ordinal, so reordering any enum's constants changes what stored data means, and an
     * out-of-range number throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        font.deserialize(reader, context);

        value = reader.readUdfString();
        barcodeType = BarcodeType.values()[reader.readUdfInt()];
        density = reader.readUdfDouble();
        ratio = reader.readUdfDouble();
        xyRatio = reader.readUdfDouble();
        checkDigitAlgorithm = CheckDigitAlgorithm.values()[reader.readUdfInt()];
        humanReadableLocation = PositionPoint.values()[reader.readUdfInt()];
        dmxErrorCorrection = DmxErrorCorrection.values()[reader.readUdfInt()];
        dmxShape = DmxShape.values()[reader.readUdfInt()];
        rows = reader.readUdfInt();
        columns = reader.readUdfInt();
        pdfSecurity = reader.readUdfInt();
        truncated = reader.readUdfBoolean();
        template = reader.readUdfString();

        // Fields added in later schema versions are read only when the stream is new enough, and
        // older data leaves them at their current values. For example, a version 42 stream sets
        // the binding and columnFormatIndex, but isUnique keeps its value (false after the
        // constructor) and the human readable list is left unchanged.
        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_37) {
            setDataSchemeId(reader.readUdfGuid());
            setDataColumn(reader.readUdfInt());
            setDataRow(reader.readUdfInt());
        }
        if (context.getUdfSchemaVersion() >= 42) {
            columnFormatIndex = reader.readUdfInt();
        }
        if (context.getUdfSchemaVersion() >= 53)
            isUnique = reader.readUdfBoolean();
        if (context.getUdfSchemaVersion() >= 60) {
            int count = reader.readUdfInt();
            // Cleared first, so reading into a reused object replaces the list instead of
            // appending to it.
            humanReadableEntities.clear();
            for (int i = 0; i < count; i++) {
                UUID guid = reader.readUdfGuid();
                humanReadableEntities.add(guid);
            }
        }
        // Called for its side effect: it refreshes the cached isFitToFrame from the dynamic
        // properties as they stand after the base read.
        getIsFitToFrame();
    }

    /**
     * Writes in the same order deserialize reads. font, every enum field and humanReadableEntities
     * must be non-null, since font.serialize, ordinal() and size() are called on them.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        font.serialize(writer, context);

        writer.writeUdfString(value);
        writer.writeUdfInt(barcodeType.ordinal());
        writer.writeUdfDouble(density);
        writer.writeUdfDouble(ratio);
        writer.writeUdfDouble(xyRatio);
        writer.writeUdfInt(checkDigitAlgorithm.ordinal());
        writer.writeUdfInt(humanReadableLocation.ordinal());
        writer.writeUdfInt(dmxErrorCorrection.ordinal());
        writer.writeUdfInt(dmxShape.ordinal());
        writer.writeUdfInt(rows);
        writer.writeUdfInt(columns);
        writer.writeUdfInt(pdfSecurity);
        writer.writeUdfBoolean(truncated);
        writer.writeUdfString(template);
        // Written regardless of the context's schema version.
        writer.writeUdfGuid(getDataSchemeId());
        writer.writeUdfInt(getDataColumn());
        writer.writeUdfInt(getDataRow());
        writer.writeUdfInt(columnFormatIndex);
        writer.writeUdfBoolean(isUnique);
        // Count first, then each id, matching the loop in deserialize.
        writer.writeUdfInt(humanReadableEntities.size());
        for (UUID guid : humanReadableEntities) {
            writer.writeUdfGuid(guid);
        }
    }


    @Override
    public boolean supportsDataBinding() {
        synchronized (m_lockObj) {
            return true;
        }
    }

    /**
     * Bound means a non-null scheme id that differs from the one the constructor and unbind store;
     * column and row are not checked.
     */
    @Override
    public boolean isDataBound() {
        synchronized (m_lockObj) {
            return dataSchemeId != null && !dataSchemeId.equals(new UUID(0, 0));
        }
    }

    @Override
    public UUID getDataSchemeId() {
        synchronized (m_lockObj) {
            return dataSchemeId;
        }
    }

    @Override
    public void setDataSchemeId(UUID dataSchemeId) {
        synchronized (m_lockObj) {
            this.dataSchemeId = dataSchemeId;
        }
    }

    @Override
    public int getDataColumn() {
        synchronized (m_lockObj) {
            return dataColumn;
        }
    }

    @Override
    public void setDataColumn(int dataColumn) {
        synchronized (m_lockObj) {
            this.dataColumn = dataColumn;
        }
    }

    @Override
    public int getDataRow() {
        synchronized (m_lockObj) {
            return dataRow;
        }
    }

    @Override
    public void setDataRow(int dataRow) {
        synchronized (m_lockObj) {
            this.dataRow = dataRow;
        }
    }

    @Override
    public void setValueFromData(RichTextDocument data) {
        synchronized (m_lockObj) {
            setValue(data.getText());
        }
    }

    /**
     * Pushes the current value back to the bound record, wrapped as the text of a new
     * RichTextDocument, and does nothing when unbound. Once bound, it needs a parent region that
     * has an owner design.
     */
    @Override
    public void setValueToData() {
        if (!isDataBound()) {
            return;
        }

        RichTextDocument data = new RichTextDocument();
        data.setText(getValue());
        getParentRegion().getOwnerDesign().setRecordValue(getDataSchemeId(), getDataColumn(), getDataRow(), data);
    }

    /**
     * Restores the constructor's unbound scheme id, column and row, which makes isDataBound false;
     * the barcode value itself is kept.
     */
    @Override
    public void unbind() {
        setDataSchemeId(new UUID(0, 0));
        setDataColumn(-1);
        setDataRow(-1);
    }
}
