package com.garderio.printengine.common;

/**
 * Strings shared by the rich text model.
 */
public final class StringConstants {
    /** Separates the paragraphs of a rich text document's plain text. */
    public static final String NEWLINE = "\n";

    private StringConstants() {
    }
}
