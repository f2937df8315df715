package com.garderio.api;

/**
 * Generic exception used to identify contractual SDK API requirements
 * 
 */
public class SdkApiException extends RuntimeException {
	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	public SdkApiException(String message) {
		super(message);
	}
}
