package com.garderio.api.templates;

/**
 * One object of a template: its name, its type and its value.
 */
public interface TemplateObjectData {
	/**
	 * Gets the name of the object.
	 */
	String getName();

	/**
	 * Gets the value of the object; objects without a value give an empty string.
	 */
	String getValue();

	/**
	 * Sets the value of the object.
	 */
	void setValue(String value);

	/**
	 * Gets the type of the object.
	 */
	TemplateObjectType getTemplateObjectType();
}
