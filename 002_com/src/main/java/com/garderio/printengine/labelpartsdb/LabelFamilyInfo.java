package com.garderio.printengine.labelpartsdb;

import com.garderio.printengine.common.XmlUtils;

import java.util.UUID;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for hold information about Label Part Family.
 * 
 *
 */
public class LabelFamilyInfo
{
	/** 
	 * Repsent an unkown type ID. 
	 */
	public static UUID UnkownFamilyId = new UUID(0L, 0L);
	
	/**
	 * Family id for Continuous labels.
	 */
	public static String ContinuousPartFamilyId = new String("{40d9fa4d-337e-4fe5-8b09-d60bb38c3311}");

	/**
	 * Family id for Die-Cut labels.
	 */	
	public static String DieCutPartFamilyId = new String("{18b0dd57-76c8-468f-baef-edc3256aaf2e}");
	
	/**
	 * Family id for Terminal Block labels.
	 */	
	public static String TerminalBlockPartFamilyId =  new String("{c2f8588e-506d-4a23-ab17-1770051005f9}");

	/**
	 * Family id for Two Sided Sleeve labels.
	 */
	public static String TwoSidedSleevePartFamilyId = new String("{fe03d5b5-d964-4848-8820-36dd783d5370}");

	/**
	 * Family id for One Sided Sleeve labels.
	 */			
	public static String OneSidedSleevePartFamilyId = new String("{6419929a-eae0-4e53-b4e8-4728a304045c}");
	
    /**
     * ID that can be used to identify the the family in the parts
     * database. A GUID is usually used.
     */
    private String id = null;
    
    /**
     * Human friendly name for the label family.
     */    
    private String name = "Default Name";
        
    /**
     * Constructor to create a LabelFamilyInfo object. 
     */
    public LabelFamilyInfo()
    {
    	// Name is set to an empty string here, so the field's "Default Name" is always overwritten
    	// by whichever constructor runs.
    	this(new UUID(0L, 0L).toString(), "");
    }
     
    /**
     * Constructor to create a LabelFamilyInfo object.
     * @param id
     *     ID of the family.
     * @param name
     *     Friendly name for the family.
     */
    public LabelFamilyInfo(String id, String name)
    {
    	setId(id);
    	setName(name);
    }

	/**
	 * Constructor to create a LabelFamilyInfo object with the instance to copy.
	 * 
	 * @param sourceFamily
	 *            Family information to duplicate
	 */
	public LabelFamilyInfo(LabelFamilyInfo sourceFamily)
	{
		// A null source is rejected with IllegalArgumentException instead of yielding an instance
		// with default values.
		if (sourceFamily != null)
		{
			setId(sourceFamily.getId());
			setName(sourceFamily.getName());
		}
		else
		{
			throw new IllegalArgumentException("LabelFamilyInfo cannot be null.");
		}
	}

    /**
     * Get the information of the family's id.
     * @return String
     */
    public String getId()
    {
		return id;
	}
    
    /**
     * Set the id of the family.
     * @param id
     *     ID for the family.
     */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Get the human friendly name of the family.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Get the human friendly name of the family to be used to display to the end user.
	 * If predefined id, return a human friendly name for the family.
	 * @return String
	 */
	public String getDisplayName()
	{
		// Matching is exact string equality, case and braces included, so an id has to be stored
		// in the same form as the constant to get its display name. A null id throws
		// NullPointerException, and any other id gets an empty string rather than getName().
		if (this.getId().equals(ContinuousPartFamilyId))
			return "Continuous";
		else if (this.getId().equals(DieCutPartFamilyId))
			return "Die-Cut";
		else if (this.getId().equals(OneSidedSleevePartFamilyId))
			return "One Sided Sleeve";
		else if (this.getId().equals(TerminalBlockPartFamilyId))
			return "Terminal Block";
		else if (this.getId().equals(TwoSidedSleevePartFamilyId))
			return "Two Sided Sleeve";
		else
			return "";
	}

	/**
	 * Set the human friendly name of the family
	 * @param name
	 *     String to represent the name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Load the family information from an XML element.
	 * 
	 * @param xmlNode
	 *     Element to load from.
	 */
	public void loadFromXml(Node xmlNode)
	{		
		// The attribute is stored as read, braces included, and getDisplayName compares against it
		// in that form.
		setId(XmlUtils.getAttribute(xmlNode, "ID"));
		
		NodeList nChildNodes = xmlNode.getChildNodes();
		for (int i = 0; i < nChildNodes.getLength(); i++)
		{
			Node child = nChildNodes.item(i);
			// If several Name children exist, the last one wins. If there are none, the name keeps
			// its earlier value.
			if (child.getNodeName().equals("Name"))
				setName(child.getTextContent());
		}
	}
	
	@Override
	public LabelFamilyInfo clone()
    {
    	// This builds a new LabelFamilyInfo directly and does not call super.clone(), so a
    	// subclass would be cloned as the base type.
    	LabelFamilyInfo info =  new LabelFamilyInfo();
    	info.id = this.id;
    	info.name = this.name;    	
    	return info;
    }

}
