/*
 * Mutable holder for substrate details; PiclBasePrinter fills only PartName and YNumber, leaving
 * the other fields null.
 */
package com.garderio.printengine.printerservices;

import android.graphics.Color;

import java.util.List;

public class BiDiPartInfo {
    public String PartName;
    public String YNumber;
    public String RibbonPartNumber;
	public List<Color> RibbonColors;
	public Color LabelColor;
    public Object BiDiData;
}
