package com.garderio.api.templates;

import android.content.Context;
import android.graphics.Bitmap;

import com.garderio.api.printerconnection.PrinterDetails;

/**
 * Interface to a Template used to draw objects onto a supply to be printed by a
 * printer.
 * 
 */
public interface Template {
	/**
	 * Gets the objects and values used to form this template
	 */
	TemplateObjectData[] getTemplateData();

	/**
	 * Generates a preview of the template.
	 * 
	 */
	Bitmap getPreview(int width, double supplyDpiX, double supplyDpiY,
			PrinterDetails printerDetails);

	/**
	 * Gets the name of the supply for this template.
	 */
	String getSupplyName();

	/**
	 * Store any passed in fonts for use by this template.
	 */
	void storeFonts(Context activityContext, int[] fontResources);
}
