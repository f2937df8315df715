package com.garderio.printengine.udf.databinding;

import android.graphics.Rect;

import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.interfaces.IPropertiesStorage;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

/**
 * Describes how column data from a row of data should be handled during printing; an instance of this class is linked
 * to a specific column in a {@link DataSourceColumnMetadata} object.
 */
public class ColumnFormat implements Cloneable, IUdfSerializable {

    /**
     * Every new format starts as a rich text entity until a setter or deserialize replaces the
     * type.
     */
    private UUID entityTypeId = EntityType.RichTextEntity;
    private UUID zoneId;
    /**
     * Boxed so that null can mean "no line number"; from schema 41 the file can record that
     * absence.
     */
    private Integer lineNumber;
    private UUID templateObjectId;
    private Rect shapeRectangle;
    private IPropertiesStorage defaultProperties;
    private PositionPoint rotationAnchor;
    private int labelNumberOffset;
    private int sideIndex;
    private DataSourceColumnMetadata column;

    /**
     * Creates a ColumnFormat instance, which describes an entity in template.
     */
    public ColumnFormat() {
    }

    /**
     * Accesses the data table column the column format references
     *
     * @return the column reference
     */
    public DataSourceColumnMetadata getColumn() {
        return column;
    }

    /**
     * Updates the column that the column format references
     *
     * @param column the column reference
     */
    public void setColumn(DataSourceColumnMetadata column) {
        this.column = column;
    }

    /**
     * Accesses the {@link EntityType} object that identifies the entity type.
     *
     * @return the entity type id represented by the column format
     */
    public UUID getEntityTypeId() {
        return entityTypeId;
    }

    /**
     * Updates the entity type id (see {@link EntityType}) to set the type of entity
     *
     * @param entityTypeId the new entity type id to use
     */
    public void setEntityTypeId(UUID entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    /**
     * Accesses the zone identifier for the current column data
     *
     * @return the template zone identifier that the column data applies to
     */
    public UUID getZoneId() {
        return zoneId;
    }

    /**
     * Updates the zone identifier that the column format represents
     *
     * @param zoneId the new zone identifier
     */
    public void setZoneId(UUID zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * The line number to apply the column data to
     *
     * @return the line number index to use as a destination
     */
    public Integer getLineNumber() {
        return lineNumber;
    }

    /**
     * Updates the line number that the column data targets
     *
     * @param lineNumber the new line number to use as a target index
     */
    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    /**
     * Accesses the template object identifier that a column data set targets
     *
     * @return the object identifier to target the column data
     */
    public UUID getTemplateObjectId() {
        return templateObjectId;
    }

    /**
     * Updates the template object identifier that we should target a columns data
     *
     * @param templateObjectId the new template object identifier to target
     */
    public void setTemplateObjectId(UUID templateObjectId) {
        this.templateObjectId = templateObjectId;
    }

    /**
     * Accesses the shape rectangle that we should fit the column data output within
     *
     * @return the shape rectangle
     */
    public Rect getShapeRectangle() {
        return shapeRectangle;
    }

    /**
     * Updates the shape rectangle to set to hold a column data set
     *
     * @param shapeRectangle the new shape rectangle
     */
    public void setShapeRectangle(Rect shapeRectangle) {
        this.shapeRectangle = shapeRectangle;
    }

    /**
     * Accesses the default properties that we should use with this column data set
     *
     * @return the default properties
     */
    public IPropertiesStorage getDefaultProperties() {
        return defaultProperties;
    }

    /**
     * Updates the column formats default property set
     *
     * @param defaultProperties the new properties to apply
     */
    public void setDefaultProperties(IPropertiesStorage defaultProperties) {
        this.defaultProperties = defaultProperties;
    }

    /**
     * Deserializes the current column format from a {@link UdfBinaryReader} instance using a
     * {@link UdfSerializationContext}
     *
     * @param reader The binary reader to read data from
     * @param context the serialization context
     * @throws IOException         if there was an issue reading from the stream
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // Fields are read in a fixed order that must match the stream layout exactly.
        entityTypeId = reader.readUdfGuid();
        sideIndex = reader.readUdfInt();
        // From schema 41 the zone id and line number are each preceded by a presence flag, and a
        // false flag leaves the field null. Older files always hold both values.
        if (context.getUdfSchemaVersion() >= 41) {
            if (reader.readUdfBoolean()) {
                zoneId = (reader.readUdfGuid());
            } else {
                zoneId = null;
            }
            if (reader.readUdfBoolean()) {
                lineNumber = reader.readUdfInt();
            } else {
                lineNumber = null;
            }
        } else {
            zoneId = (reader.readUdfGuid());
            lineNumber = reader.readUdfInt();
        }
        templateObjectId = reader.readUdfGuid();
        // The rotation anchor exists only from schema 45 and only when its flag is true. Otherwise
        // rotationAnchor keeps its current value, which is null on a new instance.
        if (context.getUdfSchemaVersion() >= 45) {
            if (reader.readUdfBoolean()){
                int anchorIndex = reader.readUdfInt();
                PositionPoint[] anchors = PositionPoint.values();
                // The anchor is stored as an enum ordinal, so the order of the PositionPoint
                // constants is part of the file format. With N constants only 0 to N-1 are
                // accepted; anything else is reported as a file format error.
                if (anchorIndex < 0 || anchorIndex >= anchors.length) {
                    throw new InvalidFileFormatException("invalid rotation anchor: " + anchorIndex);
                }
                rotationAnchor = anchors[anchorIndex];
            }
        }
        // Files older than schema 46 carry no offset, so labelNumberOffset stays 0 on a new
        // instance.
        if(context.getUdfSchemaVersion() >= 46)
        {
            this.labelNumberOffset = reader.readUdfInt();
        }
    }

    /**
     * Serializes the current column format to a {@link UdfBinaryWriter} instance using a
     * {@link UdfSerializationContext}
     *
     * @param writer The binary writer to write to
     * @param context the serialization context
     * @throws IOException if an issue occured writing to the stream
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfGuid(entityTypeId);
        writer.writeUdfInt(sideIndex);
        writer.writeUdfBoolean(zoneId != null);
        if (zoneId != null) {
            writer.writeUdfGuid(zoneId);
        }
        writer.writeUdfBoolean(lineNumber != null);
        if (lineNumber != null) {
            writer.writeUdfInt(lineNumber);
        }
        writer.writeUdfGuid(templateObjectId != null ? templateObjectId : new UUID(0, 0));
        writer.writeUdfBoolean(rotationAnchor != null);
        if (rotationAnchor != null) {
            writer.writeUdfInt(rotationAnchor.ordinal());
        }
        writer.writeUdfInt(labelNumberOffset);
    }

    /**
     * Clones the current column format
     *
     * @return the clone of the current column format
     */
    @Override
    public ColumnFormat clone() {
        // This is a shallow copy. The rectangle, the default properties and the column reference
        // are shared with the original. DataSourceColumnMetadata.clone re-links cloned formats to
        // the cloned column.
        try {
            return (ColumnFormat) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError();
        }
    }
}
