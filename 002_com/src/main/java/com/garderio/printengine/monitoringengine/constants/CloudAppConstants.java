/*
 * Holds the base address strings for file uploads, one for non-production use and one for
 * production.
 */
package com.garderio.printengine.monitoringengine.constants;

public class CloudAppConstants {

	public static final String FILE_UPLOAD_BASE_URL_Non_Prod = "https://upload-nonprod.example/api";
	public static final String FILE_UPLOAD_BASE_URL_Prod = "https://upload-prod.example/api";
}
