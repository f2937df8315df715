package com.garderio.api.printerdiscovery;

/**
 * Describes the minimal amount of information needed to identify a 'discovered' printer.
 * This is an 'intermediate' state wherein the user would select among a group of PrinterDiscoveryInformation, and afterwards
 * be able to connect to the described printer.
 * 
 */
public interface DiscoveredPrinterInformation  {
	
	/**
	 * Name and connection type are all a client has before choosing to connect.
	 */
	String getName();
	ConnectionType getConnectionType();		

	
}
