package com.garderio.api.templates;

/**
 * Kinds of template objects.
 */
public enum TemplateObjectType {
	Text,
	StaticText,
	Barcode,
	Rectangle,
	PolyPolyLine,
	Image,
	Other
}
