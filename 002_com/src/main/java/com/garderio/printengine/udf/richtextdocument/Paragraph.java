/*
 * Declares an empty package-private type with no state.
 */
package com.garderio.printengine.udf.richtextdocument;

class Paragraph {
    public Paragraph() {
    }
}
