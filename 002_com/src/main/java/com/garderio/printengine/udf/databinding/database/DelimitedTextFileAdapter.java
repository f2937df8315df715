package com.garderio.printengine.udf.databinding.database;

import com.garderio.printengine.udf.databinding.DataBindingConstants;
import com.garderio.printengine.udf.databinding.DataSourceTableMetadata;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;

/**
 * Data adapter of a scheme imported from a data source of type DELIMITED_TEXT_FILE. The source itself is not
 * opened on the device: the rows come from the data the template carries, filtered and sorted by
 * the adapter's query.
 */
public class DelimitedTextFileAdapter extends DatabaseAdapterBase {
    public DelimitedTextFileAdapter() {
        super(DataBindingConstants.DelimitedTextFileAdapterTypeId, DatabaseType.DELIMITED_TEXT_FILE);
    }

    @Override
    public UdfDataTable getDataTable(DataSourceTableMetadata tableMetadata, UdfDataScheme udfDataScheme) {
        return CarriedDataQuery.run(tableMetadata, udfDataScheme, query);
    }
}
