package com.garderio.printengine.printing;

/**
 * How black text is drawn on a full colour page; the print processor resets it for each page.
 */
public enum FullColorBlackTextDwgMode {
    NotSet
}
