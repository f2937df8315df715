package com.garderio.printengine.labelpartsdb;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
This class represents a Related Part

The Related part class contains information about the related Part, such as
its part name, Y number, zone colors and color.
*/
public class RelatedPart
{
    /**
     * Part name, Y number and color id stay null until set by loadFromXml or copied. Only the
     * no-argument constructor creates an empty zone map.
     */
    private String _partName;
    private String _yNumber;
    private String _colorID;
    private Map<UUID, UUID> _zoneColors;
    private Color _color;
    public RelatedPart()
    {
        _zoneColors = new HashMap<UUID, UUID>();
    }

    /**
     * Copies the names and the color id, but shares the source's zone color map instead of
     * duplicating it, so edits through either object show in both. A null source throws
     * IllegalArgumentException.
     */
    public RelatedPart(RelatedPart copy){
        if(copy != null){
            this._partName = copy.getPartName();
            this._yNumber  = copy.getYNumber();
            this._colorID = copy.getColorID();
            this._zoneColors = copy.getZoneColors();
        }else{
            throw new IllegalArgumentException("copy");
        }
    }

    //Maps zone ids to their color ids
    public Map<UUID, UUID> getZoneColors()
    {
        // Returns the live map, so callers that change it change this part's zone colors.
        return _zoneColors;
    }

    public Color getColor()
    {
        return _color;
    }

    public void setColor(Color value)
    {
        _color = value;
    }
    public String getColorID()
    {
            return _colorID;
    }
    public void setColorID(String value)
    {
        _colorID = value;
    }
    //Returns the 'Y' number for the related part of this property
    public String getYNumber()
    {
        return _yNumber;
    }
    //Returns the Name of the Related Part
    public String getPartName()
    {
        return _partName;
    }

    //Fill this RelatedPart from an XML node
    public void loadFromXml(Node relatedPart)
    {
        // A node without attributes leaves every field unchanged, and each absent attribute keeps
        // its previous value.
        if (relatedPart.hasAttributes())
        {
            //this might return null
            if (relatedPart.getAttributes().getNamedItem("PartName") != null)
            {
                _partName = relatedPart.getAttributes().getNamedItem("PartName").getNodeValue();
            }
            //this might return null
            if (relatedPart.getAttributes().getNamedItem("YNumber") != null)
            {
                _yNumber = relatedPart.getAttributes().getNamedItem("YNumber").getNodeValue();
            }
            //this might return null
            if (relatedPart.getAttributes().getNamedItem("Color") != null)
            {
                _colorID = relatedPart.getAttributes().getNamedItem("Color").getNodeValue();
            }
            //this might return null
            Node zoneColorsNode = findChildElement(relatedPart, "ZoneColors");
            if (zoneColorsNode != null)
            {
                // A fresh map replaces the old one, so a map obtained earlier from getZoneColors,
                // or shared with a copy, no longer follows this part.
                _zoneColors = new HashMap<UUID, UUID>();

                NodeList rawZoneColors = zoneColorsNode.getChildNodes();

                for(int i = 0; i < rawZoneColors.getLength(); i++){
                    if (rawZoneColors.item(i).getNodeType() == Node.ELEMENT_NODE){
                        Element eElement = (Element)rawZoneColors.item(i);
                        // UUID.fromString throws IllegalArgumentException on a malformed id, which
                        // ends the load with only the earlier entries in the map. A repeated
                        // ZoneId keeps the last Color.
                        UUID currentID = UUID.fromString(eElement.getAttribute("ZoneId").replace("{", "").replace("}", ""));
                        UUID currentColor = UUID.fromString(eElement.getAttribute("Color").replace("{", "").replace("}", ""));
                        _zoneColors.put(currentID, currentColor);
                    }
                }
            }
        }
    }

    //Returns the first child element with the given name, or null
    private static Node findChildElement(Node parent, String name)
    {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
            {
                return child;
            }
        }
        return null;
    }

}
