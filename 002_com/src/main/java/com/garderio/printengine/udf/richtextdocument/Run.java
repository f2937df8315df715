package com.garderio.printengine.udf.richtextdocument;

/**
 * Has no state. RichTextRun's copyFrom and copyTo overloads that take it do nothing.
 */
class Run {
	public Run() {
	}
}
