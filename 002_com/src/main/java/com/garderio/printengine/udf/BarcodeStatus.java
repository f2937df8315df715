/*
 * Result of a barcode check: a validity flag plus the exception that explains it, if any.
 */
package com.garderio.printengine.udf;

public class BarcodeStatus
{
	private boolean validBarcode;
	private Exception e;

	public boolean isValidBarcode()
	{
		return validBarcode;
	}

	public void setIsValidBarcode(boolean validBarcode)
	{
		this.validBarcode = validBarcode;
	}

	public Exception getException()
	{
		return e;
	}

	public void setException(Exception e)
	{
		this.e = e;
	}

	public String getMessage()
	{
		// Returns an empty string, never null, when no exception is set.
		return e != null ? e.getMessage() : "";
	}
}
