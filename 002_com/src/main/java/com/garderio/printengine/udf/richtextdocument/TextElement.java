package com.garderio.printengine.udf.richtextdocument;

/**
 * Package-private class with no fields and only a no-argument constructor.
 */
class TextElement {
	public TextElement() {
	}
}
