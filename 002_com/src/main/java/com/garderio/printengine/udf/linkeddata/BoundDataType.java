/*
 * Lists three kinds of bound data, each paired with a fixed UUID; scheme objects report which kind
 * they are by returning that UUID from getTypeId.
 */
package com.garderio.printengine.udf.linkeddata;

import java.util.UUID;

/** 
 Types of the bounded data
*/
@SuppressWarnings("unused")
public enum BoundDataType{
	SerializationBoundDataType(java.util.UUID.fromString("8025CFA3-FCE0-4b2c-905F-EB5F9536EDB3")),
	DataImportBoundDataType(java.util.UUID.fromString("E4FFFCD7-6944-44b8-88E6-618FC62E55D7")),
	DateTimeBoundDataType(java.util.UUID.fromString("E1C72063-D8A4-490d-AD19-97606647A077"));

    BoundDataType(UUID value) {
        _value = value;
    }

	private final UUID _value;

	public UUID getValue() {
		return _value;
	}
}
