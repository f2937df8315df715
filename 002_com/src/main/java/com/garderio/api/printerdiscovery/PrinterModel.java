/*
 * Lists fourteen printer models; declaration order fixes each constant's ordinal.
 */
package com.garderio.api.printerdiscovery;

public enum PrinterModel {
	M611,
	M211,
	M511,
	M610,
	BMP61,
	BMP51,
	M710,
	S3700,
	i5300,
	i7500,
	i3311,
	i4311,
	i5311,
	M811J
}
