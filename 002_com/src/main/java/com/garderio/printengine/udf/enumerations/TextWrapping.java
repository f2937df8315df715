/*
 * Ways text may break onto new lines, as three constants.
 */
package com.garderio.printengine.udf.enumerations;

public enum TextWrapping {
    WrapWithOverflow,
    NoWrap,
    Wrap
}
