package com.garderio.printengine.udf.databinding;

import java.util.UUID;

/**
 * Several types of bound data are supported.
 *
 * They are identified based on their type guid:
 *
 * <p>DatabaseData: Identifies that the data comes from a database
 * SerializedData: This is how adapters are identified i.e. (when we have serialized an adapter how on deserialize we
 * will know that we need to instantiate the data adapter again.
 * DateTimeData: Identifies that the data is associated with the UdfDateTimeDataAdapter
 */
public class BoundDataTypeGuids {
    /**
     * These identifiers pick which kind of bound data a stored item holds when it is read back, so
     * changing a value breaks reading files already written.
     */
    public final static UUID DatabaseData = UUID.fromString("0CEAA74E-D42F-4D8D-99B2-35C2456E7A43");
    public final static UUID SerializedData = UUID.fromString("41EAA232-1026-4183-9825-680CEA0BA0F2");
    public final static UUID DateTimeData = UUID.fromString("6BD40E77-F9DE-4629-A472-11DF1376A990");
}
