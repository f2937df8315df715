package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.UUID;

/**
 * An entity whose value can be bound to a cell of a data scheme's result table.
 */
public interface IDataBoundEntity {
    boolean supportsDataBinding();

    boolean isDataBound();

    UUID getDataSchemeId();

    void setDataSchemeId(UUID dataSchemeId);

    int getDataColumn();

    void setDataColumn(int dataColumn);

    int getDataRow();

    void setDataRow(int dataRow);

    void setValueFromData(RichTextDocument data);

    void setValueToData();

    void unbind();
}
