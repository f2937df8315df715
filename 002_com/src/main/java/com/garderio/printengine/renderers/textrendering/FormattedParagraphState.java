/*
 * Tracks whether a formatted paragraph's layout has been computed yet.
 */
package com.garderio.printengine.renderers.textrendering;

public enum FormattedParagraphState {
    NotLaidOut,
    LaidOut
}
