package com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes;

import com.garderio.printengine.common.RectDouble;
import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.enumerations.Visibility;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * All the column information of the data column.
 */
public class ColumnInfo implements Serializable, Cloneable {

    private String columnName;
    /**
     * Holds a canonical class name, "java.lang.String" by default. getHasFormatsVisibility
     * compares it to Date's canonical name.
     */
    private String columnDataType = String.class.getCanonicalName();
    private DateTimeTokensContainer columnDataFormatExpression;
    private VisualElementType elementType = VisualElementType.TEXT;
    private RectDouble shapeRectangle;
    /**
     * Optional, so null is allowed.
     */
    private Integer lineNumber;
    private EntityBase labelEntity;
    private boolean hidden = false;
    private UUID zoneId;
    private int sideIndex;
    /**
     * Defaults to -1 rather than 0, and clone keeps whatever value is set.
     */
    private int columnOffset = -1;
    private List<DateTimeColumnFormat> dateTimeFormats;

    /**
     * Copy starts from Object.clone. The format expression and label entity get their own clones
     * when non-null. shapeRectangle, zoneId and the dateTimeFormats list refer to the same objects
     * as the original.
     */
    @Override
    public ColumnInfo clone(){
        ColumnInfo columnInfo;
        try {
            columnInfo = (ColumnInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here.
            throw new AssertionError(e);
        }
        if (columnDataFormatExpression != null) {
            columnInfo.columnDataFormatExpression = columnDataFormatExpression.clone();
        }

        // These reassign values super.clone already copied into the new instance.
        columnInfo.columnDataType = this.columnDataType;
        columnInfo.columnName = this.columnName;
        columnInfo.elementType = this.elementType;
        columnInfo.hidden = this.hidden;

        columnInfo.columnOffset = this.columnOffset;
        if (labelEntity != null) {
            columnInfo.labelEntity = labelEntity.clone();
        }

        columnInfo.lineNumber = this.lineNumber;

        // Both instances point to the same RectDouble, not a copy.
        columnInfo.shapeRectangle = this.shapeRectangle;

        columnInfo.sideIndex = this.sideIndex;
        columnInfo.zoneId = this.zoneId;

        return columnInfo;
    }

    /**
     * Gets or sets the name of the column.
     *
     * @return the name of the column
     */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String value) {
        columnName = value;
    }

    /**
     * Gets or sets the data type of the column.
     *
     * @return  the data type of the column
     */
    public String getColumnDataType() {
        return this.columnDataType;
    }

    public void setColumnDataType(String columnDataType) {
        this.columnDataType = columnDataType;
    }

    public DateTimeTokensContainer getColumnDataFormatExpression() {
        return columnDataFormatExpression;
    }

    public void setColumnDataFormatExpression(DateTimeTokensContainer columnDataFormatExpression) {
        this.columnDataFormatExpression = columnDataFormatExpression;
    }

    /**
     * Gets or sets the type of the element to be added, like barcode, text etc.
     *
     * @return The type of the element to be added, like barcode, text etc.
     * @see VisualElementType
     */
    public VisualElementType getElementType() {
        return this.elementType;
    }

    public void setElementType(VisualElementType elementType) {
        this.elementType = elementType;
    }

    /**
     * Gets whether the date time formats are hidden or not.
     * @return  whether the formats are hidden or not
     */
    public Visibility getHasFormatsVisibility() {
        // Visible only when the type is exactly "java.util.Date". A null columnDataType, which the
        // setter allows, throws NullPointerException here.
        return columnDataType.equals(Date.class.getCanonicalName()) ? Visibility.Visible : Visibility.Hidden;
    }

    /**
     * Gets the rectangle of the shape.
     *
     * @return the rectangle of the shape
     */
    public RectDouble getShapeRectangle() {
        return shapeRectangle;
    }

    public void setShapeRectangle(RectDouble shapeRectangle) {
        this.shapeRectangle = shapeRectangle;
    }

    /**
     * Property to set the line number for element on label.
     * @return the optional line number for the element on label.
     */
    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public EntityBase getLabelEntity() {
        return labelEntity;
    }

    public void setLabelEntity(EntityBase labelEntity) {
        this.labelEntity = labelEntity;
    }
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public UUID getZoneId() {
        return zoneId;
    }

    public void setZoneId(UUID zoneId) {
        this.zoneId = zoneId;
    }

    public int getSideIndex() {
        return sideIndex;
    }

    public void setSideIndex(int sideIndex) {
        this.sideIndex = sideIndex;
    }

    public int getColumnOffset() {
        return columnOffset;
    }

    public void setColumnOffset(int columnOffset) {
        this.columnOffset = columnOffset;
    }

    public List<DateTimeColumnFormat> getDateTimeFormats() {
        return dateTimeFormats;
    }

    public void setDateTimeFormats(List<DateTimeColumnFormat> dateTimeFormats) {
        this.dateTimeFormats = dateTimeFormats;
    }
}
