package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.UdfFont;

/**
 * An entity that draws text with a UDF font.
 */
public interface ISupportFont {
    UdfFont getFont();

    void setFont(UdfFont font);
}
