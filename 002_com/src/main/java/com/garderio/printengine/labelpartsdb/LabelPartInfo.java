/*
 * Holds one label part's description: size, margins, sheet layout, orientation, flags, zones,
 * printer adjustments and related parts, with linear sizes kept in ten-thousandths of an inch.
 * Data comes in through loadBasicData, which walks the children of a Part element. loadFromXml
 * adds a database pass that swaps ID-only printer types for full entries and fills related-part
 * colors, while createFromBasicData reads a whole PartsDatabase document of the shape
 * getBasicDataXmlString writes. toXml writes the same element names the loader reads, so the two
 * must change together. The stored values also drive layout: printable zone bounds in inches, and
 * a Region sized for a sheet of labels.
 */
package com.garderio.printengine.labelpartsdb;

import android.graphics.Color;
import android.util.Xml;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.XmlUtils;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.enumerations.PageOrientation;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class LabelPartInfo implements java.lang.Cloneable {

	// region private fields

	private String id = "";
	/**
	 * Kept as text; isSame compares it ignoring case against the other part's value and against
	 * this part's related Y numbers.
	 */
	private String defaultYNumber = "0";
	private List<PrinterTypeInfo> printerTypes = new ArrayList<PrinterTypeInfo>();
	private LabelFamilyInfo familyInfo = new LabelFamilyInfo();

	private String name = "Default Part";
	private String description = "";
	private double height = 10000; // units in ten-thousandths of an inch (i.e: 0.5 inches == 5000)
	private double width = 10000;
	private double marginLeft = 0;
	private double marginTop = 0;
	private double unprintableLeft = 0;
	private double unprintableTop = 0;
	/**
	 * Written and read under the element name WebWidth; the default 20000 is two inches.
	 */
	private double linerWidth = 20000;
	private int columnsPerSheet = 1;
	private int rowsPerSheet = 1;
	private double gapHorizontal = 0;
	private double gapVertical = 0;
	private int rotation = 0;
	/**
	 * Decides whether GetPrintableZoneBoundsInInchesForLabelContent swaps axes and which
	 * PageOrientation a Region gets.
	 */
	private LabelOutputOrientation outputOrientation = LabelOutputOrientation.Landscape;
	private boolean isFactoryDefined = true;
	private boolean isCustom = false;
	private boolean isPrePrinted = false;
	private boolean isDoubleSided = false;
	private boolean isContinuous = false;
	private boolean isSlitSleeve = false;
	private PartSensorType sensorType = PartSensorType.None;

	/**
	 * Order follows the Zone elements in the source XML, and toXml writes them back in this order.
	 */
	private List<LabelZoneInfo> zones = new ArrayList<>();
	private List<PrinterAdjustment> printerAdjustments = new ArrayList<>();
	private List<RelatedPart> relatedParts = new ArrayList<>();

	// endregion

	// region private methods

	/**
	 * Called on an element level and works through the XML loading the data into the object
	 *
	 * @param partInfo the object to populate
	 * @param partNode the XML node containing the LabelPartInfo data
	 */
	private void loadBasicData(LabelPartInfo partInfo, Node partNode) {
		// Read before the children so that each Zone created below can be given the part ID.
		String attrID = XmlUtils.getAttribute(partNode, "ID");
		if (attrID != null) {
			partInfo.setId(attrID);
		}

		// Every child is dispatched by element name, so the order of elements in the XML does not
		// matter; names that match no branch are ignored.
		NodeList childNodes = partNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); ++i) {
			Node node = childNodes.item(i);
			String nodeName = node.getNodeName();
			String nodeText = node.getTextContent();

			// Whitespace between elements shows up as text nodes, which are skipped here.
			if (nodeName.equals("#text")) {
				continue;
			}

			if (nodeName.equals("Name")) {
				partInfo.setName(nodeText);
			} else if (nodeName.equals("RelatedParts")) {
				// Each child, including whitespace text nodes, is handed to a fresh RelatedPart;
				// entries left without a Y number or part name are then dropped.
				NodeList childNodes2 = node.getChildNodes();
				for (int n = 0; n < childNodes2.getLength(); n++) {
					RelatedPart relatedPart = new RelatedPart();
					relatedPart.loadFromXml(childNodes2.item(n));
					if (relatedPart.getYNumber() == null || relatedPart.getPartName() == null) {
						continue;
					}
					// Duplicates are filtered with List.contains, so RelatedPart's equals decides
					// what counts as the same entry.
					if (!partInfo.getRelatedParts().contains(relatedPart)) {
						partInfo.getRelatedParts().add(relatedPart);
					}
				}
			} else if (nodeName.equals("DefaultYNumber")) {
				partInfo.setDefaultYNumber(nodeText);
			} else if (nodeName.equals("Description")) {
				partInfo.setDescription(nodeText);
			} else if (nodeName.equals("Width")) {
				// Width, height, margins, web width, counts and gaps are parsed with no empty-text
				// guard, so blank text throws NumberFormatException.
				partInfo.setWidth(Double.parseDouble(nodeText));
			} else if (nodeName.equals("Height")) {
				partInfo.setHeight(Double.parseDouble(nodeText));
			} else if (nodeName.equals("MarginLeft")) {
				partInfo.setMarginLeft(Double.parseDouble(nodeText));
			} else if (nodeName.equals("MarginTop")) {
				partInfo.setMarginTop(Double.parseDouble(nodeText));
			} else if (nodeName.equals("UnPrintableLeft")) {
				// Blank text resets the unprintable offset to zero, whereas the guarded fields
				// further down keep their current value when blank.
				if (!"".equals(nodeText)) {
					partInfo.setUnprintableLeft(Double.parseDouble(nodeText));
				} else {
					partInfo.setUnprintableLeft(0.0);
				}
			} else if (nodeName.equals("UnPrintableTop")) {
				if (!"".equals(nodeText)) {
					partInfo.setUnprintableTop(Double.parseDouble(nodeText));
				} else {
					partInfo.setUnprintableTop(0.0);
				}
			} else if (nodeName.equals("WebWidth")) {
				partInfo.setLinerWidth(Double.parseDouble(nodeText));
			} else if (nodeName.equals("ColumnsPerSheet")) {
				partInfo.setColumnsPerSheet(Integer.parseInt(nodeText));
			} else if (nodeName.equals("RowsPerSheet")) {
				partInfo.setRowsPerSheet(Integer.parseInt(nodeText));
			} else if (nodeName.equals("GapVertical")) {
				partInfo.setGapVertical(Double.parseDouble(nodeText));
			} else if (nodeName.equals("GapHorizontal")) {
				partInfo.setGapHorizontal(Double.parseDouble(nodeText));
			} else if (nodeName.equals("Rotation")) {
				if (!"".equals(nodeText)) {
					partInfo.setRotation(Integer.parseInt(nodeText));
				}
			} else if (nodeName.equals("OutputOrientation")) {
				// valueOf needs the exact enum constant name, as toXml writes it; any other text
				// throws IllegalArgumentException.
				if (!"".equals(nodeText)) {
					partInfo.setOutputOrientation(LabelOutputOrientation.valueOf(nodeText));
				}
			} else if (nodeName.equals("IsFactoryDefined")) {
				partInfo.setFactoryDefined(Boolean.parseBoolean(nodeText));
			} else if (nodeName.equals("IsCustom")) {
				if (!"".equals(nodeText)) {
					partInfo.setCustom(Boolean.parseBoolean(nodeText));
				}
			} else if (nodeName.equals("IsPrePrinted")) {
				if (!"".equals(nodeText)) {
					partInfo.setPrePrinted(Boolean.parseBoolean(nodeText));
				}
			} else if (nodeName.equals("IsDoubleSided")) {
				if (!"".equals(nodeText)) {
					partInfo.setDoubleSided(Boolean.parseBoolean(nodeText));
				}
			} else if (nodeName.equals("SensorType")) {
				if (!"".equals(nodeText)) {
					partInfo.setSensorType(PartSensorType.valueOf(nodeText));
				}
			} else if (nodeName.equals("IsContinuous")) {
				if (!"".equals(nodeText)) {
					partInfo.setContinuous(Boolean.parseBoolean(nodeText));
				}
			} else if (nodeName.equals("IsSlitSleeve")) {
				if (!"".equals(nodeText)) {
					partInfo.setSlitSleeve(Boolean.parseBoolean(nodeText));
				}
			} else if (nodeName.equals("Zone")) {

				// The ID and parent link are set before loadFromXml, so the zone already has them
				// while it reads its own element.
				LabelZoneInfo zone = new LabelZoneInfo();
				zone.setLabelPartId(partInfo.getId());
				zone.setParentLabelPart(partInfo);
				zone.loadFromXml(node);
				partInfo.getZones().add(zone);

			} else if (nodeName.equals("PrinterAdjustment")) {

				PrinterAdjustment printerAdj = new PrinterAdjustment();
				printerAdj.loadFromXml(node);
				partInfo.getPrinterAdjustments().add(printerAdj);

			} else if (nodeName.equals("PrinterType")) {

				// Only the ID is stored here; loadFromXml swaps these stubs for full entries when
				// a parts database is supplied.
				if (!"".equals(nodeText)) {
					PrinterTypeInfo printerType = new PrinterTypeInfo();
					printerType.setId(nodeText);
					partInfo.printerTypes.add(printerType);
				}
			}

		}

	}

	/**
	 * Picks out the printable zones and returns their bounds in inches, turned into the label's
	 * output frame. If there are none, it returns one zone that covers the whole label. In
	 * Portrait the bounds stay as stored.
	 */
	public static Collection<ZoneInfo> GetPrintableZoneBoundsInInchesForLabelContent(LabelPartInfo partInfo) {
		List<LabelZoneInfo> printableZones = partInfo.getZones().stream()
				.filter(x -> x.getZoneType() == ZoneType.Printable).collect(Collectors.toList());
		ArrayList<ZoneInfo> zones = new ArrayList<ZoneInfo>();

		for (LabelZoneInfo info : printableZones) {

			ZoneInfo sanitizedInfo = new ZoneInfo();
			sanitizedInfo.setZoneID(info.getId());
			// Offsets and sizes are turned into inches, so an offset of 1000 becomes 0.1.
			Rect bounds = new Rect(PartDimensionInInches(info.getOffsetX()), PartDimensionInInches(info.getOffsetY()),
					PartDimensionInInches(info.getWidth()), PartDimensionInInches(info.getHeight()));

			if (partInfo.getOutputOrientation() == LabelOutputOrientation.Landscape) {
				if (!partInfo.isContinuous()) {
					// Landscape, non-continuous: the axes swap and the new x is measured back from
					// the far edge of the part height. With height 20000 (2 in) and zone (0.1,
					// 0.2, 0.8, 0.5), this gives x = 2 - (0.2 + 0.5) = 1.3, y = 0.1, w = 0.5, h =
					// 0.8.
					bounds = new Rect(PartDimensionInInches(partInfo.getHeight()) - (bounds.getY() + bounds.getHeight()),
							bounds.getX(), bounds.getHeight(), bounds.getWidth());
				} else {
					// Continuous stock has no fixed far edge, so the axes are only swapped: (0.1,
					// 0.2, 0.8, 0.5) becomes (0.2, 0.1, 0.5, 0.8).
					bounds = new Rect(bounds.getY(), bounds.getX(), bounds.getHeight(), bounds.getWidth());
				}
			}
			sanitizedInfo.setBounds(bounds);

			zones.add(sanitizedInfo);
		}

		// The fallback zone uses the same axis swap. A Landscape part of width 10000 and height
		// 20000 yields a 2 by 1 inch zone at the origin.
		if (zones.size() == 0) {
			double defaultWidth = partInfo.getOutputOrientation() == LabelOutputOrientation.Landscape
					? PartDimensionInInches(partInfo.getHeight())
					: PartDimensionInInches(partInfo.getWidth());
			double defaultHeight = partInfo.getOutputOrientation() == LabelOutputOrientation.Landscape
					? PartDimensionInInches(partInfo.getWidth())
					: PartDimensionInInches(partInfo.getHeight());

			ZoneInfo defaultZone = new ZoneInfo();
			defaultZone.setBounds(new Rect(0, 0, defaultWidth, defaultHeight));
			defaultZone.setZoneID(new UUID(0, 0));
			zones.add(defaultZone);
		}

		return zones;
	}

	/**
	 * Divides by 10000, so 5000 gives 0.5; the int overload casts first to avoid integer division.
	 */
	public static double PartDimensionInInches(int dimension) {
		return (double) dimension / 10000;
	}

	public static double PartDimensionInInches(double dimension) {
		return dimension / 10000;
	}

	// endregion

	// region getters / setters

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefaultYNumber() {
		return defaultYNumber;
	}

	public void setDefaultYNumber(String defaultYNumber) {
		this.defaultYNumber = defaultYNumber;
	}

	public List<PrinterTypeInfo> getPrinterTypes() {
		return printerTypes;
	}

	public LabelFamilyInfo getFamilyInfo() {
		return familyInfo;
	}

	public void setFamilyInfo(LabelFamilyInfo familyInfo) {
		this.familyInfo = familyInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}

	public double getUnprintableLeft() {
		return unprintableLeft;
	}

	public void setUnprintableLeft(double unprintableLeft) {
		this.unprintableLeft = unprintableLeft;
	}

	public double getUnprintableTop() {
		return unprintableTop;
	}

	public void setUnprintableTop(double unprintableTop) {
		this.unprintableTop = unprintableTop;
	}

	public double getLinerWidth() {
		return linerWidth;
	}

	public void setLinerWidth(double linerWidth) {
		this.linerWidth = linerWidth;
	}

	public int getColumnsPerSheet() {
		return columnsPerSheet;
	}

	public void setColumnsPerSheet(int columnsPerSheet) {
		this.columnsPerSheet = columnsPerSheet;
	}

	public int getRowsPerSheet() {
		return rowsPerSheet;
	}

	public void setRowsPerSheet(int rowsPerSheet) {
		this.rowsPerSheet = rowsPerSheet;
	}

	public double getGapHorizontal() {
		return gapHorizontal;
	}

	public void setGapHorizontal(double gapHorizontal) {
		this.gapHorizontal = gapHorizontal;
	}

	public double getGapVertical() {
		return gapVertical;
	}

	public void setGapVertical(double gapVertical) {
		this.gapVertical = gapVertical;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public LabelOutputOrientation getOutputOrientation() {
		return outputOrientation;
	}

	public void setOutputOrientation(LabelOutputOrientation outputOrientation) {
		this.outputOrientation = outputOrientation;
	}

	public boolean isFactoryDefined() {
		return isFactoryDefined;
	}

	public void setFactoryDefined(boolean factoryDefined) {
		isFactoryDefined = factoryDefined;
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setCustom(boolean custom) {
		isCustom = custom;
	}

	public boolean isPrePrinted() {
		return isPrePrinted;
	}

	public void setPrePrinted(boolean prePrinted) {
		isPrePrinted = prePrinted;
	}

	public boolean isDoubleSided() {
		return isDoubleSided;
	}

	public void setDoubleSided(boolean doubleSided) {
		isDoubleSided = doubleSided;
	}

	public boolean isContinuous() {
		return isContinuous;
	}

	public void setContinuous(boolean continuous) {
		isContinuous = continuous;
	}

	public boolean isSlitSleeve() {
		return isSlitSleeve;
	}

	public void setSlitSleeve(boolean slitSleeve) {
		isSlitSleeve = slitSleeve;
	}

	public PartSensorType getSensorType() {
		return sensorType;
	}

	public void setSensorType(PartSensorType sensorType) {
		this.sensorType = sensorType;
	}

	public List<LabelZoneInfo> getZones() {
		return zones;
	}

	public void setZones(List<LabelZoneInfo> zones) {
		this.zones = zones;
	}

	public List<PrinterAdjustment> getPrinterAdjustments() {
		return printerAdjustments;
	}

	public List<RelatedPart> getRelatedParts() {
		return relatedParts;
	}

	// endregion

	// region constructor

	public LabelPartInfo() {
	}

	// endregion

	// region public methods

	public LabelPartInfo createFromBasicData(String xml) {

		// Any parse failure is rethrown as is, checked exceptions included, without being wrapped.
		Node doc = null;
		try {
			doc = XmlUtils.getXmlDocument(xml);
		} catch (Throwable e) {
			throw rethrow(e);
		}

		// The result is always a new object; the instance this is called on is not changed.
		LabelPartInfo partInfo = new LabelPartInfo();

		// The first child of the document must be the PartsDatabase element; anything else fails
		// with "Invalid file format".
		Node root = doc.getFirstChild();
		if (root == null || !root.getNodeName().equals("PartsDatabase")) {
			throw rethrow(new IOException("Invalid file format"));
		}

		String fileSchemaVersion = XmlUtils.getAttribute(root, "FileSchemaVersion");
		// Only schema version 1.0 is accepted; a missing or different version fails as
		// unsupported.
		if (fileSchemaVersion != null && fileSchemaVersion.equalsIgnoreCase("1.0")) {
			NodeList nodes = root.getChildNodes();

			for (int i = 0; i < nodes.getLength(); ++i) {
				Node node = nodes.item(i);

				if (node.getNodeName().equals("Parts")) {

					// Only the first Part inside the first Parts element is loaded. If neither is
					// found, the returned part keeps its default values.
					Node partsNode = node.getFirstChild();
					while (partsNode != null) {
						if (partsNode.getNodeName().equals("Part")) {
							loadBasicData(partInfo, partsNode);
							break;
						}
						partsNode = partsNode.getNextSibling();
					}

					break;
				}
			}
		} else {
			throw rethrow(new IOException("Unsupported file format."));
		}

		return partInfo;
	}

	public String toXml() {
		// Writes a full document holding just the Part element. Any failure becomes an Error with
		// a fixed message.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String ns = "";

		try {
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", false);
			toXml(serializer, ns);
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new Error("Error saving LabelPartInfo to XML");
		}
	}

	/**
	 * Writes one Part element into a serializer the caller has opened, so it can sit inside a
	 * larger document. Element names match those loadBasicData dispatches on.
	 */
	public void toXml(XmlSerializer serializer, String ns) {

		try {

			serializer.startTag(ns, "Part");
			serializer.attribute(ns, "ID", getId());

			serializer.startTag(ns, "Name");
			serializer.text(getName());
			serializer.endTag(ns, "Name");

			serializer.startTag(ns, "DefaultYNumber");
			serializer.text(getDefaultYNumber());
			serializer.endTag(ns, "DefaultYNumber");

			serializer.startTag(ns, "RelatedParts");
			for (RelatedPart part : getRelatedParts()) {
				serializer.startTag(ns, "RelatedPart");
				serializer.attribute(ns, "PartName", part.getPartName());
				serializer.attribute(ns, "YNumber", part.getYNumber());
				serializer.endTag(ns, "RelatedPart");
			}
			serializer.endTag(ns, "RelatedParts");

			// Only printer type IDs are written, which matches the ID-only stubs the loader
			// creates.
			for (PrinterTypeInfo type : getPrinterTypes()) {
				serializer.startTag(ns, "PrinterType");
				serializer.text(type.getId());
				serializer.endTag(ns, "PrinterType");
			}

			serializer.startTag(ns, "Description");
			serializer.text(getDescription());
			serializer.endTag(ns, "Description");

			serializer.startTag(ns, "Width");
			// Doubles are cast to int and so truncated: a width of 5000.7 is written as 5000, and
			// the fraction does not survive a save and reload.
			serializer.text(String.valueOf((int) getWidth()));
			serializer.endTag(ns, "Width");

			serializer.startTag(ns, "Height");
			serializer.text(String.valueOf((int) getHeight()));
			serializer.endTag(ns, "Height");

			serializer.startTag(ns, "MarginLeft");
			serializer.text(String.valueOf((int) getMarginLeft()));
			serializer.endTag(ns, "MarginLeft");

			serializer.startTag(ns, "MarginTop");
			serializer.text(String.valueOf((int) getMarginTop()));
			serializer.endTag(ns, "MarginTop");

			serializer.startTag(ns, "WebWidth");
			serializer.text(String.valueOf((int) getLinerWidth()));
			serializer.endTag(ns, "WebWidth");

			serializer.startTag(ns, "UnPrintableLeft");
			serializer.text(String.valueOf((int) getUnprintableLeft()));
			serializer.endTag(ns, "UnPrintableLeft");

			serializer.startTag(ns, "UnPrintableTop");
			serializer.text(String.valueOf((int) getUnprintableTop()));
			serializer.endTag(ns, "UnPrintableTop");

			serializer.startTag(ns, "ColumnsPerSheet");
			serializer.text(String.valueOf(getColumnsPerSheet()));
			serializer.endTag(ns, "ColumnsPerSheet");

			serializer.startTag(ns, "RowsPerSheet");
			serializer.text(String.valueOf(getRowsPerSheet()));
			serializer.endTag(ns, "RowsPerSheet");

			serializer.startTag(ns, "GapVertical");
			serializer.text(String.valueOf((int) getGapVertical()));
			serializer.endTag(ns, "GapVertical");

			serializer.startTag(ns, "GapHorizontal");
			serializer.text(String.valueOf((int) getGapHorizontal()));
			serializer.endTag(ns, "GapHorizontal");

			serializer.startTag(ns, "Rotation");
			serializer.text(String.valueOf(getRotation()));
			serializer.endTag(ns, "Rotation");

			serializer.startTag(ns, "OutputOrientation");
			serializer.text(getOutputOrientation().toString());
			serializer.endTag(ns, "OutputOrientation");

			serializer.startTag(ns, "IsFactoryDefined");
			serializer.text(String.valueOf(isFactoryDefined()));
			serializer.endTag(ns, "IsFactoryDefined");

			serializer.startTag(ns, "IsCustom");
			serializer.text(String.valueOf(isCustom()));
			serializer.endTag(ns, "IsCustom");

			serializer.startTag(ns, "IsPrePrinted");
			serializer.text(String.valueOf(isPrePrinted()));
			serializer.endTag(ns, "IsPrePrinted");

			serializer.startTag(ns, "IsDoubleSided");
			serializer.text(String.valueOf(isDoubleSided()));
			serializer.endTag(ns, "IsDoubleSided");

			serializer.startTag(ns, "SensorType");
			serializer.text(String.valueOf(getSensorType().toString()));
			serializer.endTag(ns, "SensorType");

			serializer.startTag(ns, "IsContinuous");
			serializer.text(String.valueOf(isContinuous()));
			serializer.endTag(ns, "IsContinuous");

			serializer.startTag(ns, "IsSlitSleeve");
			serializer.text(String.valueOf(isSlitSleeve()));
			serializer.endTag(ns, "IsSlitSleeve");

			// Zones and printer adjustments write their own elements; familyInfo and ribbonColor
			// are not written by this method.
			for (LabelZoneInfo zone : getZones()) {
				zone.toXml(serializer, ns);
			}
			for (PrinterAdjustment adj : getPrinterAdjustments()) {
				adj.toXml(serializer, ns);
			}

			serializer.endTag(ns, "Part");

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Wraps the Part in PartsDatabase and Parts elements with schema version 1.0, the exact shape
	 * createFromBasicData accepts.
	 */
	public String getBasicDataXmlString() {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String ns = "";

		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			serializer.startTag(ns, "PartsDatabase");
			serializer.attribute(ns, "FileSchemaVersion", "1.0");
			serializer.startTag(ns, "Parts");

			toXml(serializer, ns);

			serializer.endTag(ns, "Parts");
			serializer.endTag(ns, "PartsDatabase");
			serializer.endDocument();

			return writer.toString();

		} catch (Exception e) {
			throw new Error("Error saving LabelPartInfo to XML");
		}
	}

	/**
	 * Loads the element into this instance; a null database leaves the printer types as ID-only
	 * stubs and the related-part colors unset.
	 */
	public void loadFromXml(PartsDatabase partsDB, Node partsNode) {

		loadBasicData(this, partsNode);

		if (partsDB != null) {

			// The loaded stubs are copied aside and the list is rebuilt. IDs the database returns
			// null for are dropped, so the list can shrink.
			ArrayList<PrinterTypeInfo> origRPInfoList = new ArrayList<PrinterTypeInfo>();
			origRPInfoList.addAll(printerTypes);
			printerTypes.clear();

			// Back patch the printer type list for information form the printers database
			for (PrinterTypeInfo info : origRPInfoList) {
				PrinterTypeInfo printerType = partsDB.getPrinterTypeInfoById(info.getId());
				if (printerType != null) {
					printerTypes.add(printerType);
				}
			}

			// Back patch our related parts color information
			for (RelatedPart part : relatedParts) {
				// Only related parts that carry a color ID get a color looked up; the others keep
				// whatever color they had.
				if (part.getColorID() != null) {
					part.setColor(partsDB.getTapeColorById(part.getColorID()));
				}
			}
		}
	}

	/**
	 * True only when the ID exactly equals one of eight fixed strings, braces and case included.
	 */
	public boolean IsXYCuttable() {
		if (id.equals("{bee16c87-0124-4c10-a475-00cadcd6092b}")
				|| id.equals("{a3230f58-22c7-4293-aeab-0cd308a04ab2}")
				|| id.equals("{822ec5ce-2271-499f-87d4-403540bf9b1d}")
				|| id.equals("{cf985806-8c56-4ea4-a116-4fa138c55192}")
				|| id.equals("{2db72585-bf0c-46fe-9ada-538c30a3f85b}")
				|| id.equals("{2bd502a8-5dfd-497c-a1fc-71fa4b9310c2}")
				|| id.equals("{28a4e38e-802e-40c9-b001-7b3c206bd410}")
				|| id.equals("{7e617c89-f2ec-49ff-bf92-8d07b5cded03}"))
		{

			return true;
		}

		return false;
	}

	/**
	 * The region gets white back and fore colors first, then its size and page layout from this
	 * part.
	 */
	public Region createRegion(Design ownerDesign) {
		Region region = new Region();
		region.setOwnerDesign(ownerDesign);
		region.setBackColor(Colors.WHITE);
		region.setForeColor(Colors.WHITE);
		updateRegionFromPartInfo(region);
		return region;
	}

	public void updateRegionFromPartInfo(Region region) {
		updateRegionFromPartInfo(region, null);
	}

	public void updateRegionFromPartInfo(Region region, String macAddress) {

		// Every length is turned into inches before the sheet is sized.
		double labelWidth = width / 10000;
		double labelHeight = height / 10000;
		double vertGap = gapVertical / 10000;
		double horzGap = gapHorizontal / 10000;
		double leftMargin = marginLeft / 10000;
		double topMargin = marginTop / 10000;

		// The sheet spans every label plus the gaps between them plus only the leading margin.
		// With width 20000, three columns, gap 1250 and left margin 500, this is 2*3 + 0.125*2 +
		// 0.05 = 6.3 inches; rows are handled the same way.
		double newWidth = (labelWidth * columnsPerSheet) + (horzGap * (columnsPerSheet - 1)) + leftMargin;
		double newHeight = (labelHeight * rowsPerSheet) + (vertGap * (rowsPerSheet - 1)) + topMargin;

		region.setWidth(newWidth);
		region.setHeight(newHeight);
		region.getPageProperties().setLeftMargin(leftMargin);
		region.getPageProperties().setTopMargin(topMargin);
		region.getPageProperties().setSubLabelWidth(labelWidth);
		region.getPageProperties().setSubLabelHeight(labelHeight);
		region.getPageProperties().setHorizontalQty(columnsPerSheet);
		region.getPageProperties().setVerticalQty(rowsPerSheet);
		region.getPageProperties().setHorizontalGap(horzGap);
		region.getPageProperties().setVerticalGap(vertGap);

		// Any orientation other than Landscape maps to Portrait.
		if ((outputOrientation == LabelOutputOrientation.Landscape)) {
			region.getPageProperties().setPageOrientation(PageOrientation.Landscape);
		} else {
			region.getPageProperties().setPageOrientation(PageOrientation.Portrait);
		}
	}

	/**
	 * True when the names match ignoring case, or the default Y numbers match, or any of this
	 * part's related parts has the other part's default Y number. Only this side's related parts
	 * are checked, so a.isSame(b) can differ from b.isSame(a).
	 */
	public boolean isSame(LabelPartInfo other) {
		if (name.compareToIgnoreCase(other.name) == 0) {
			return true;
		}
		String otherDefaultYnumber = other.defaultYNumber;
		if (defaultYNumber != null) {
			if (defaultYNumber.equalsIgnoreCase(otherDefaultYnumber)) {
				return true;
			}
		}

		for (RelatedPart part : relatedParts) {
			if (part.getYNumber().equalsIgnoreCase(otherDefaultYnumber)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scalars are copied by super.clone. Zones and printer adjustments are cloned one by one. The
	 * printer-type and related-part lists are new lists holding the same element objects, and
	 * familyInfo and ribbonColor stay shared.
	 */
	@Override
	public LabelPartInfo clone() {
		try {
			LabelPartInfo clone = (LabelPartInfo) super.clone();
			int size = printerTypes.size();
			clone.printerTypes = new ArrayList<>();
			for (int i = 0; i < size; ++i) {
				clone.printerTypes.add(printerTypes.get(i));
			}

			size = zones.size();
			clone.zones = new ArrayList<>();
			for (int i = 0; i < size; ++i) {
				clone.zones.add(zones.get(i).clone());
			}

			size = printerAdjustments.size();
			clone.printerAdjustments = new ArrayList<>();
			for (int i = 0; i < size; ++i) {
				clone.printerAdjustments.add(printerAdjustments.get(i).clone());
			}
			// A fresh list means adding to or removing from the clone's related parts leaves the
			// original alone, but the RelatedPart objects themselves are shared.
			ArrayList relatedParts = new ArrayList();
			relatedParts.addAll(this.relatedParts);

			clone.relatedParts = relatedParts;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	// endregion

	private Color ribbonColor = Color.valueOf(Color.BLACK);

	/**
	 * The ribbon color defaults to black and is not read or written by the XML methods here.
	 */
	public void setRibbonColor(Color ribbonColor) {
		this.ribbonColor = ribbonColor;
	}

	public Color getRibbonColor() {
		return ribbonColor;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic inference makes T unchecked at each call site, so checked exceptions pass
		// through. The RuntimeException return type lets callers write "throw rethrow(e)", which
		// tells the compiler the branch ends there.
		throw (T) thrown;
	}

}
