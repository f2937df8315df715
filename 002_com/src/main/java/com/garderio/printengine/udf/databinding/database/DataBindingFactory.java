/*
 * Turns an adapter type UUID into a new data adapter by comparing it against the type ids in
 * DataBindingConstants in a fixed order, returning null when none match.
 */
package com.garderio.printengine.udf.databinding.database;

import com.garderio.printengine.udf.databinding.DataBindingConstants;
import com.garderio.printengine.udf.databinding.IUdfDataAdapter;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeDataAdapter;
import com.garderio.printengine.udf.databinding.serializeddata.SerializedDataAdapter;

import java.util.UUID;

public class DataBindingFactory {
    /**
     * typeId must be non-null because equals is called on it. Each matching branch constructs a
     * new adapter, so separate calls never share adapter state.
     */
    public static IUdfDataAdapter getAdapter(UUID typeId) {
        if (typeId.equals(DataBindingConstants.AccessAdapterTypeId)) {
            return new AccessAdapter();
        } else if (typeId.equals(DataBindingConstants.ExcelAdapterTypeId)) {
            return new ExcelAdapter();
        } else if (typeId.equals(DataBindingConstants.DateTimeDataAdapterTypeId)) {
            return new DateTimeDataAdapter();
        } else if (typeId.equals(DataBindingConstants.SqlAdapterTypeId)) {
            return new SqlAdapter();
        } else if (typeId.equals(DataBindingConstants.DelimitedTextFileAdapterTypeId)) {
            return new DelimitedTextFileAdapter();
        } else if (typeId.equals(DataBindingConstants.SerializedDataAdapterTypeId)) {
            return new SerializedDataAdapter();
        }
        // Unknown ids fall through to null, so callers must check the result before using it.
        return null;
    }
}
