/*
 * Abstract source of ApplicationData instances for one data UUID, used by ApplicationData's
 * registry.
 */
package com.garderio.printengine.udf;

import java.util.UUID;

abstract class ApplicationDataFactory
{
	public ApplicationDataFactory()
	{
	}

	public abstract UUID getDataId();

	public abstract ApplicationData create();
}
