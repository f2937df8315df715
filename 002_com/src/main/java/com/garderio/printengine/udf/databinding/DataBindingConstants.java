package com.garderio.printengine.udf.databinding;

import java.util.UUID;

/**
 * Type ids of the data adapters. A data scheme stores its adapter's id, and DataBindingFactory
 * creates the adapter again from it when the scheme is read.
 */
public class DataBindingConstants {
    public static final UUID AccessAdapterTypeId = UUID.fromString("34491FB6-8BFF-4DE1-B3DB-F50135D72084");
    public static final UUID ExcelAdapterTypeId = UUID.fromString("2BDF555A-F15B-41FA-8328-4F67BEF53747");
    public static final UUID SqlAdapterTypeId = UUID.fromString("19B20920-5131-41D1-A449-51362E46CA6F");
    public static final UUID DelimitedTextFileAdapterTypeId = UUID.fromString("25E6C8B9-2F3A-4D30-8F31-71CE3DF9733D");
    public static final UUID DateTimeDataAdapterTypeId = BoundDataTypeGuids.DateTimeData;
    public static final UUID SerializedDataAdapterTypeId = BoundDataTypeGuids.SerializedData;
}
