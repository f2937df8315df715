package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.udf.Design;

import java.io.BufferedInputStream;
import java.util.Map;

/**
 * Common functionality for UdfSerializer
 * UdfSerializer is the master serializer or
 * design file.
 */
public interface IUdfSerializer {
    /**
     * Reads the header of a file and puts string key value pairs from the header line into the
     * passed in Map.
     */
    void getHeaderData(BufferedInputStream stream, Map<String, String> headers);

    /**
     * Deserializes the design from the passed in stream.
     */
    Design deserialize(BufferedInputStream stream, Map<String, String> headers);

    /**
     * Unlike deserialize, this takes no header map.
     */
    Design deserializeDesignOnly(BufferedInputStream stream);


}
