/*
 * Tags how an IdentifiedPartInfo was produced, as set by its constructors.
 */
package com.garderio.printengine.ble;

public enum IdentifiedPartInfoType
{
    DataBasePartWasFound,
    PartWasFound,
    MediaInvalid,
    PartNotFound
}
