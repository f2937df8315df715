/*
 * Immutable value holding one print layer's colour, bitmap and compression strings, which Jackson
 * writes as an object with the keys ColorRGB, Bitmap and Compression, in that order.
 */
package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class JsonLayer {

    private final String colorRGB;
    private final String bitmap;
    private final String compression;

    public JsonLayer (String colorRGB, String bitmap, String compression) {
        this.colorRGB = colorRGB;
        this.bitmap = bitmap;
        this.compression = compression;
    }

    /**
     * With NON_DEFAULT on a property, Jackson leaves out the key when the value is null or an
     * empty string. The other two getters follow the same rule.
     */
    @JsonProperty(value = "ColorRGB", index = 1)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getColorRGB() {
        return colorRGB;
    }

    @JsonProperty(value = "Bitmap", index = 2)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getBitmap() {
        return bitmap;
    }

    @JsonProperty(value = "Compression", index = 3)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getCompression() {
        return compression;
    }
}
