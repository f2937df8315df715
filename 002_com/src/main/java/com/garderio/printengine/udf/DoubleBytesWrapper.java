package com.garderio.printengine.udf;

/**
 * Holds no fields or methods beyond the default constructor.
 */
class DoubleBytesWrapper
{
	// <summary>
	// Default constructor.
	// </summary>
	public DoubleBytesWrapper()
	{

	}
}
