package com.garderio.printengine.printing;

/**
 * Image form a printer language generator takes: run-length lines (VGL) or whole bitmap layers
 * (JSON print jobs).
 */
public enum PrinterLanguageImageType {
    RLE,
    JSON
}
