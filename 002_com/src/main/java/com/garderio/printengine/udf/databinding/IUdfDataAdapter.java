package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.serialization.IUdfSerializable;

import java.util.List;
import java.util.UUID;

/**
 * Defines the apis that are required to be implemented by any class wishing to process label data
 */
public interface IUdfDataAdapter extends IUdfSerializable, Cloneable {
    /**
     * Here we are identifying exactly what type of data binding this return value represents
     * Each data type is identified by a Guid of the object that represents that data
     */
    UUID getTypeId();

    /**
     * This collection is a list of tables that can be used by some data adapter types (not compulsory)
     */
    List<DataSourceTableMetadata> getTablesInformation(UdfDataScheme dataScheme);

    /**
     * Get a data table for the passed in table metadata and data scheme
     */
    UdfDataTable getDataTable(DataSourceTableMetadata dataTableName, UdfDataScheme dataScheme);
}
