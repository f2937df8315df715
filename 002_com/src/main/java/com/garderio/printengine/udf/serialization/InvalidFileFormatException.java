package com.garderio.printengine.udf.serialization;

import java.io.IOException;

/**
 * 
 * Thrown when a the file format is incorrect (i.e. the magic field is wrong).
 * 
 * 
 */
public class InvalidFileFormatException extends IOException {

	/**
	 * Creates a new instance of <code>InvalidFileFormatException</code> without
	 * detail message.
	 */
	public InvalidFileFormatException() {
		super();
	}

	/**
	 * Constructs an instance of <code>InvalidFileFormatException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public InvalidFileFormatException(String msg) {
		super(msg);
	}

	/**
	 * Constructs a new instance of <code>InvalidFileFormatException</code> from
	 * another exception
	 * 
	 * @param cause
	 *            the exception to wrap
	 */
	public InvalidFileFormatException(final Throwable cause) {
		// The message stays null. initCause can run only once per throwable, so a later initCause
		// call on this instance throws IllegalStateException.
		super();
		initCause(cause);
	}
}
