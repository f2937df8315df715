package com.garderio.printengine.udf;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.udf.enumerations.BaselineAlignment;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Objects;

/**
 * A UdfFont represents information about a font type, style, and
 * color that can be applied to any font based UDF entity.
 */
public class UdfFont implements IUdfSerializable, Cloneable {
	private String fontFamily;
	private double size;
	
	private boolean bold;
	
	private boolean italic;
	
	private boolean strikeOut;
	private boolean underline;
	private boolean allCaps;
	private BaselineAlignment baselineAlignment = BaselineAlignment.BASELINE;
	private Color color = Colors.BLACK;

	/**
	 * Create a UdfFont with default parameters.  
	 */
	public UdfFont()
	{
		// Defaults to 10 pt Arial Unicode MS. All style flags are false, with BASELINE alignment
		// and black.
		fontFamily = "Arial Unicode MS";
		size = 10.0;
	}

	/**
	 * Create a UdfFont from a font family name and font size.
	 * @param fontFamily the name of the font family
	 * @param size the size of the font in points
	 */
	public UdfFont(String fontFamily, double size)
	{
		// Fields other than family and size keep their defaults: flags false, BASELINE and black.
		super();
		this.fontFamily = fontFamily;
		this.size = size;
	}

	@Override public UdfFont clone() {
		UdfFont other;
		try {
			// super.clone already copies every field shallowly, and the assignments below repeat
			// that. The null return cannot happen, because the class implements Cloneable.
			other = (UdfFont)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		
		other.fontFamily = fontFamily;
		other.size = this.size;
		
		other.bold = this.bold;
		
		other.italic = this.italic;
		
		other.strikeOut = this.strikeOut;
		other.underline = this.underline;
		other.allCaps = this.allCaps;
		other.baselineAlignment = this.baselineAlignment;
		// The Color reference is shared between the two fonts.
		other.color = this.color;
		return other;
	}

	/**
	 * Set the font family name.
	 * @param fontFamily the font family name.
	 */
	public void setFontFamily(String fontFamily)
	{
		this.fontFamily = fontFamily;
	}
	/**
	 * Gets the family name of the font
	 * @return the font family name.
	 */
	public String getFontFamily() 
	{
		return fontFamily;
	}
	/**
	 * Sets the font size in points. 
	 * @param size the font size in points. 
	 */
	public void setSize(double size)
	{
		this.size = size;
	}
	/**
	 * Gets the font size in points. 
	 * @return the font size in points. 
	 */
	public double getSize()
	{
		return size;
	}
	
	/**
	 * Sets whether font is bold.
	 * @param bold true if bold, false otherwise.
	 */
	public void setBold(boolean bold)
	{
		this.bold = bold;
	}
	/**
	 * Gets whether font is bold.
	 * @return true if bold; otherwise, false.
	 */
	public boolean isBold() 
	{
		return bold;
	}
	
	/**
	 * Sets whether font is italic.
	 * @param italic true if italic, false otherwise.
	 */
	public void setItalic(boolean italic)
	{
		this.italic = italic;
	}
	/**
	 * Gets whether font is italic.
	 * @return true if italic; otherwise, false.
	 */
	public boolean isItalic() 
	{
		return italic;
	}
	
	/**
	 * Sets whether font is struck out.
	 * @param strikeout true if struck out, false otherwise.
	 */
	public void setStrikeOut(boolean strikeout)
	{
		this.strikeOut = strikeout;
	}
	/**
	 * Gets whether font is struck out.
	 * @return true if struck out; otherwise, false.
	 */
	public boolean isStrikeOut() 
	{
		return strikeOut;
	}
	
	/**
	 * Sets whether font is underlined.
	 * @param underline true if underlined, false otherwise.
	 */
	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}
	/**
	 * Gets whether font is underlined.
	 * @return true if underlined; otherwise, false.
	 */
	public boolean isUnderline() 
	{
		return underline;
	}
	
	/**
	 * Sets whether font is all captialized.
	 * @param allCaps true if font is all capitalized, false otherwise.
	 */
	public void setAllCaps(boolean allCaps)
	{
		this.allCaps = allCaps;
	}
	/**
	 * Gets whether font is all capitalized.
	 * @return true if all capitals; otherwise, false.
	 */
	public boolean isAllCaps() 
	{
		return allCaps;
	}
	
	/**
	 * Sets the font baseline alignment.
	 * @param baselineAlignment the new baseline alignment of the font.
	 */
	public void setBaselineAlignment(BaselineAlignment baselineAlignment)
	{
		this.baselineAlignment = baselineAlignment;		
	}
	/**
	 * Gets the font baseline alignment.
	 * @return the baseline alignment of the font.
	 */
	public BaselineAlignment getBaselineAlignment() 
	{
		return baselineAlignment;
	}
	
	/**
	 * Sets the color of the font
	 * @param color the new color of the font.
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * Gets the color of the font.
	 * @return the color of the font
	 */
	public Color getColor() 
	{
		return color;
	}
	
	/**
	 * Return true if the passed font object will render identically to this object
	 * @param otherFont the font to compare with
	 * @return return true if the passed font object will render identically to this object
	 */
	public boolean isVisuallyEquivalent(UdfFont otherFont) {
		// A null family on either side matches any family.
		if(otherFont.fontFamily != null && this.fontFamily != null && !otherFont.fontFamily.equals(this.fontFamily))
			return false;
		if(otherFont.size != this.size)
			return false;
		if(otherFont.bold != this.bold)
			return false;
		if(otherFont.italic != this.italic)
			return false;
		if(otherFont.strikeOut != this.strikeOut)
			return false;
		if(otherFont.underline != this.underline)
			return false;
		if(otherFont.allCaps != this.allCaps)
			return false;
		if(otherFont.bold != this.bold)
			return false;
		if(otherFont.baselineAlignment != this.baselineAlignment)
			return false;
		if(!Objects.equals(otherFont.color, this.color))
			return false;
		return true;
	}
	
	/**
	 * Capital E, so this does not override Object.equals, and hash-based collections ignore it. A
	 * non-UdfFont argument throws ClassCastException, and a null family on this font throws
	 * NullPointerException.
	 */
	public boolean Equals(Object o) {
		if (o == null) {
			return false;
		}
		UdfFont other = (UdfFont)o;
		if (this.equals(o)) {
			return true;
		}
		return (this.getFontFamily().equals(other.getFontFamily())
				&& ((Double)this.getSize()).equals(other.getSize())
				&& this.isBold() == other.isBold()
				&& this.isItalic() == other.isItalic()
				&& this.isStrikeOut() == other.isStrikeOut()
				&& this.isUnderline() == other.isUnderline()
				&& this.isAllCaps() == other.isAllCaps()
				&& this.getBaselineAlignment() == other.getBaselineAlignment()
				&& Objects.equals(this.getColor(), other.getColor()));
	}
			
	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
			throws IOException {

		// The read order must match serialize exactly: family, size, bold, italic, strikeOut,
		// underline, allCaps, alignment ordinal, then color. Reordering either side misreads
		// stored data.
		fontFamily = reader.readUdfString();
		size = reader.readUdfDouble();
		bold = reader.readUdfBoolean();
		
		italic = reader.readUdfBoolean();
		
		strikeOut = reader.readUdfBoolean();
		
		underline = reader.readUdfBoolean();
		allCaps = reader.readUdfBoolean();
		// Stored as an ordinal, so reordering BaselineAlignment constants changes the meaning of
		// saved files. An out-of-range value throws ArrayIndexOutOfBoundsException.
		baselineAlignment = BaselineAlignment.values()[reader.readUdfInt()];
		final int currentVersion = context.getUdfSchemaVersion();
		// Font color is only stored from schema version 22 on
		if (currentVersion >= UdfSchemaVersion.V_22) {
			color = reader.readPeTypesColor();	
		}
		else {
			// Older schemas carry no color, so black is assumed.
			color = Colors.BLACK;
		}		
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
			throws IOException {
		writer.writeUdfString(fontFamily);
		writer.writeUdfDouble(size);
		writer.writeUdfBoolean(bold);
		
		writer.writeUdfBoolean(italic);
		writer.writeUdfBoolean(strikeOut);
		writer.writeUdfBoolean(underline);
		writer.writeUdfBoolean(allCaps);
		writer.writeUdfInt(baselineAlignment.ordinal());
		writer.writePeTypesColor(this.color);
	}
}
