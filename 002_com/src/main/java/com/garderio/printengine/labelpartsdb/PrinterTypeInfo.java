/*
 * Describes one printer type: an ID that parts refer to, a display name, and capability flags
 * covering colour modes, dithering, transparent drawing, cutter, poster printing and driver
 * control. PartsDatabase.load creates one for each printer type element and calls loadFromXml.
 * That method sets the ID from the node's ID attribute and then matches each child element by name
 * to a field. Elements that are absent, empty or unrecognised leave their field at its default.
 */
package com.garderio.printengine.labelpartsdb;

import android.text.TextUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This holds abstract information about the printer type.
 */
public class PrinterTypeInfo {

    /*
    Printer type identification. This is used to associate a printer type to a part. (i.e. "M611")
     */
    private String id = null;
    /**
     * Also used by PartsDatabase.getPrinterTypeInfoById, which compares this value
     * case-sensitively.
     */
    public String getId() { return id; }
    public void setId(String value) { this.id = value; }

    /*
    Name of the printer type (i.e. "Brady M611")
     */
    private String name = "Default Name";
    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    /**
     * Each capability flag starts false and changes only when its element appears with non-empty
     * text.
     */
    private boolean canPrintMonochrome = false;
    public boolean isCanPrintMonochrome() { return canPrintMonochrome; }
    public void setCanPrintMonochrome(boolean value) { this.canPrintMonochrome = value; }

    private boolean canPrintSpotColor = false;
    public boolean isCanPrintSpotColor() { return canPrintSpotColor; }
    public void setCanPrintSpotColor(boolean value) { this.canPrintSpotColor = value; }

    private boolean canPrintFullColor = false;
    public boolean isCanPrintFullColor() { return canPrintFullColor; }
    public void setCanPrintFullColor(boolean value) { this.canPrintFullColor = value; }

    private boolean canDitherToMono = false;
    public boolean isCanDitherToMono() { return canDitherToMono; }
    public void setCanDitherToMono(boolean value) { this.canDitherToMono = value; }

    private boolean canTransparentBlt = false;
    public boolean isCanTransparentBlt() { return canTransparentBlt; }
    public void setCanTransparentBlt(boolean value) { this.canTransparentBlt = value; }

    private boolean hasCutter = false;
    public boolean isHasCutter() { return hasCutter; }
    public void setHasCutter(boolean value) { this.hasCutter = value; }

    private boolean isPosterPrinter = false;
    public boolean isPosterPrinter() { return isPosterPrinter; }
    public void setPosterPrinter(boolean value) { this.isPosterPrinter = value; }

    private boolean psiFromVglDriver = false;
    public boolean isPsiFromVglDriver() { return psiFromVglDriver; }
    public void setPsiFromVglDriver(boolean value) { this.psiFromVglDriver = value; }

    private boolean appControlsDriver = false;
    public boolean isAppControlsDriver() { return appControlsDriver; }
    public void setAppControlsDriver(boolean value) { this.appControlsDriver = value; }

    private boolean isTht = false;
    public boolean isTht() {
        return isTht;
    }

    public void setTht(boolean tht) {
        isTht = tht;
    }

    /*
    Loads the printer Type info from the xml object.
     */
    public void loadFromXml(PartsDatabase partsDb, Node printerTypeNode) {
        // The ID attribute is required: getNamedItem returns null when it is absent, and the
        // getNodeValue call then throws.
        this.setId(printerTypeNode.getAttributes().getNamedItem("ID").getNodeValue());
        NodeList printerTypeChildren = printerTypeNode.getChildNodes();
        for (int j = 0; j < printerTypeChildren.getLength(); j++) {
            Node childNode = printerTypeChildren.item(j);
            String nodeName = childNode.getNodeName();
            // getTextContent returns the element's text as written, with no trimming, so
            // surrounding whitespace reaches the checks below unchanged.
            String nodeValue = childNode.getTextContent();

            // The name keeps its default of Default Name unless a non-empty Name element is
            // present.
            if (nodeName.equals("Name")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setName(nodeValue);
            }
            else if (nodeName.equals("Monochrome")) {
                // Boolean.parseBoolean returns true only for true in any letter case: True sets
                // the flag, while yes, 1 or a value padded with spaces sets it to false.
                if (!TextUtils.isEmpty(nodeValue))
                    this.setCanPrintMonochrome(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("SpotColor")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setCanPrintSpotColor(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("FullColor")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setCanPrintFullColor(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("DitherToMono")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setCanDitherToMono(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("TransparentBlt")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setCanTransparentBlt(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("Cutter")) {
                // Some element names differ from field names: Cutter sets hasCutter,
                // TransparentBlt sets canTransparentBlt, and THT sets isTht.
                if (!TextUtils.isEmpty(nodeValue))
                    this.setHasCutter(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("PosterPrinter")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setPosterPrinter(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("PsiFromVglDriver")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setPsiFromVglDriver(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("AppControlsDriver")) {
                if (!TextUtils.isEmpty(nodeValue))
                    this.setAppControlsDriver(Boolean.parseBoolean(nodeValue));
            }
            else if (nodeName.equals("THT")) {
                // Only THT in upper case is recognised, because the element names are compared
                // with equals.
                if (!TextUtils.isEmpty(nodeValue))
                    this.setTht(Boolean.parseBoolean(nodeValue));
            }
        }
    }
}
