/*
 * Stores named properties in six typed maps (int, string, double, boolean, color held as int, and
 * point) and reads or writes them in the UDF binary format. Each type forms a section made of a
 * one-byte count followed by that many name/value pairs. The sections come in the fixed order int,
 * string, double, bool, color, point. serialize and deserialize must keep the same order for a
 * written holder to read back. Because the maps are TreeMaps, names come out in sorted order.
 * Cloning gives the copy its own maps.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.TreeMap;

public class DynamicPropertiesHolder implements Cloneable, IUdfSerializable
{
	// The collections of dynamic properties
	private TreeMap<String, Integer> _propIntColl = new TreeMap<String, Integer> ();
	private TreeMap<String, String> _propStringColl = new TreeMap<String, String>();
	private TreeMap<String, Double> _propDoubleColl = new TreeMap<String, Double>();
	private TreeMap<String, Boolean> _propBoolColl = new TreeMap<String, Boolean>();
	/**
	 * Color values are ints in memory but go through the color codec rather than the int codec.
	 */
	private TreeMap<String, Integer> _propColorColl = new TreeMap<String, Integer>();
	private TreeMap<String, Point> _propPointColl = new TreeMap<String, Point>();

	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext ctx) throws IOException
	{
		// int 
		int intCount = reader.readUdfByte() & 0xFF;
		// The count byte is masked so it reads as unsigned, 0 to 255. A byte of 0xC8 gives 200
		// entries rather than -56.
		for (int i = 0; i < intCount; i++)
		{
			String propName = reader.readUdfString();
			int propValue = reader.readUdfInt();
			// Entries are added to whatever the map already holds, and a repeated name keeps the
			// last value read.
			_propIntColl.put(propName, propValue);
		}

		// String
		int stringCount = reader.readUdfByte() & 0xFF;
		for (int i = 0; i < stringCount; i++)
		{
			String propName = reader.readUdfString();
			String propValue = reader.readUdfString();
			_propStringColl.put(propName, propValue);
		}

		// double 
		int doubleCount = reader.readUdfByte() & 0xFF;
		for (int i = 0; i < doubleCount; i++)
		{
			String propName = reader.readUdfString();
			Double propValue = reader.readUdfDouble();
			_propDoubleColl.put(propName, propValue);
		}

		// bool
		int boolCount = reader.readUdfByte() & 0xFF;
		for (int i = 0; i < boolCount; i++)
		{
			String propName = reader.readUdfString();
			Boolean propValue = reader.readUdfBoolean();
			_propBoolColl.put(propName, propValue);
		}

		// color 
		int colorCount = reader.readUdfByte() & 0xFF;
		for (int i = 0; i < colorCount; i++)
		{
			String propName = reader.readUdfString();
			// readUdfColor yields the int kept in the color map and written back with
			// writeUdfColor.
			int propValue = reader.readUdfColor();
			_propColorColl.put(propName, propValue);
		}

		// Point
		int pointCount = reader.readUdfByte() & 0xFF;
		for (int i = 0; i < pointCount; i++)
		{
			String propName = reader.readUdfString();
			Point propValue = reader.readUdfPoint();
			_propPointColl.put(propName, propValue);
		}
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext ctx) throws IOException
	{
		// Same sections in the same order as deserialize: a one-byte count, then name/value pairs.
		writer.writeUdfByte((byte) _propIntColl.size());
		// Entries go out in the TreeMap's sorted name order, so equal contents give the same
		// bytes.
		for (java.util.Map.Entry<String, Integer> entry : _propIntColl.entrySet())
		{
			writer.writeUdfString(entry.getKey());
			writer.writeUdfInt(entry.getValue());
		}

		// Each section starts with its map size cast to one byte, which is the count deserialize
		// reads and masks.
		writer.writeUdfByte((byte) _propStringColl.size());
		for (java.util.Map.Entry<String, String> entry : _propStringColl.entrySet())
		{
			writer.writeUdfString(entry.getKey());
			writer.writeUdfString(entry.getValue());
		}

		writer.writeUdfByte((byte) _propDoubleColl.size());
		for (java.util.Map.Entry<String, Double> entry : _propDoubleColl.entrySet())
		{
			writer.writeUdfString(entry.getKey());
			writer.writeUdfDouble(entry.getValue());
		}

		writer.writeUdfByte((byte) _propBoolColl.size());
		for (java.util.Map.Entry<String, Boolean> entry : _propBoolColl.entrySet())
		{
			writer.writeUdfString(entry.getKey());
			writer.writeUdfBoolean(entry.getValue());
		}

		writer.writeUdfByte((byte) _propColorColl.size());
		for (java.util.Map.Entry<String, Integer> entry : _propColorColl.entrySet())
		{
			writer.writeUdfString(entry.getKey());
			writer.writeUdfColor(entry.getValue());
		}

		writer.writeUdfByte((byte) _propPointColl.size());
		for (java.util.Map.Entry<String, Point> entry : _propPointColl.entrySet())
		{
			writer.writeUdfString(entry.getKey());
			writer.writeUdfPoint(entry.getValue());
		}
	}

	@Override
	public DynamicPropertiesHolder clone()
	{
		try 
		{
			// Object.clone is shallow, so each of the six maps is copied for the clone. The
			// values held in the maps are shared.
			DynamicPropertiesHolder copy = (DynamicPropertiesHolder)super.clone();
			copy._propIntColl = new TreeMap<String, Integer>(_propIntColl);
			copy._propStringColl = new TreeMap<String, String>(_propStringColl);
			copy._propDoubleColl = new TreeMap<String, Double>(_propDoubleColl);
			copy._propBoolColl = new TreeMap<String, Boolean>(_propBoolColl);
			copy._propColorColl = new TreeMap<String, Integer>(_propColorColl);
			copy._propPointColl = new TreeMap<String, Point>(_propPointColl);
			return copy;
		} 
		catch (CloneNotSupportedException cex) 
		{
			// Not expected, because the class implements Cloneable. The checked exception becomes
			// an error so clone needs no throws clause.
			throw new java.lang.AssertionError();
		}
	}
}
