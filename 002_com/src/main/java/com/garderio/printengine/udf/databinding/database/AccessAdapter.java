package com.garderio.printengine.udf.databinding.database;

import com.garderio.printengine.udf.databinding.DataBindingConstants;
import com.garderio.printengine.udf.databinding.DataSourceTableMetadata;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;

/**
 * Data adapter of a scheme imported from a data source of type ACCESS. The source itself is not
 * opened on the device: the rows come from the data the template carries, filtered and sorted by
 * the adapter's query.
 */
public class AccessAdapter extends DatabaseAdapterBase {
    public AccessAdapter() {
        super(DataBindingConstants.AccessAdapterTypeId, DatabaseType.ACCESS);
    }

    @Override
    public UdfDataTable getDataTable(DataSourceTableMetadata tableMetadata, UdfDataScheme udfDataScheme) {
        return CarriedDataQuery.run(tableMetadata, udfDataScheme, query);
    }
}
