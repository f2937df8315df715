/*
 * Loads the bundled parts XML into memory (tape and ribbon colours, printer types and label parts)
 * and serves lookups by ID. The constructor calls createDeserialisable, which parses the asset and
 * passes the DOM to load. load clears the lists, checks the root and schema version, reads colours
 * and printer types, and then reads parts, handing this database to each part's loader. After a
 * successful load the instance is stored in the static BlePiclState.partsDatabase field, so that
 * field holds the most recently loaded database. loadPartsListOnly appends parts from a second
 * file without clearing anything.
 */
package com.garderio.printengine.labelpartsdb;

import android.content.Context;
import android.graphics.Color;

import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.common.XmlUtils;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
Database of parts information used to store data common to all parts.
*/

public class PartsDatabase {
    private final List<PrinterTypeInfo> printerTypes = new ArrayList<>();
    private final List<LabelFamilyInfo> families = new ArrayList<>();
    private final List<LabelPartInfo> parts = new ArrayList<>();
    /**
     * Colours are keyed by each colour element's ID attribute. clearData leaves these maps alone,
     * so a later load overwrites matching IDs and keeps the rest.
     */
    private Map<String, Color> tapeColors = new HashMap<String, Color>();
    private Map<String, Color> ribbonColors = new HashMap<String, Color>();

    /**
     * Appends one LabelPartInfo for each child of any Parts element that has content; whitespace
     * text nodes have no children and are skipped. Nothing is cleared first, so a second file adds
     * to the list, and getPartById returns the first match when IDs repeat. Returns the child list
     * of the last Parts element, or null if there is none.
     */
    private NodeList loadParts(Document doc) {
        NodeList partsNodes = null;
        Node rootNode = doc.getChildNodes().item(0);
        NodeList rootNodeChildren = rootNode.getChildNodes();
        for (int i = 0; i < rootNodeChildren.getLength(); i++) {
            Node currentNode = rootNodeChildren.item(i);
            String nodeName = currentNode.getNodeName();

            if (nodeName.equals("Parts")) {
                partsNodes = currentNode.getChildNodes();
                for (int j = 0; j < partsNodes.getLength(); j++) {
                    Node partNode = partsNodes.item(j);
                    if (partNode.hasChildNodes()) {
                        LabelPartInfo newPart = new LabelPartInfo();
                        newPart.loadFromXml(this, partNode);
                        parts.add(newPart);
                    }
                }
            }
        }
        return partsNodes;
    }

    /**
     * The root element must be the document's first child node, so a comment or DOCTYPE placed
     * before it fails the name check. The version text must be exactly 1.0; for example, 1.00 is
     * reported as unsupported.
     */
    private static void validateFileStructure(Document doc) throws IOException {
        // Check the root node
        Node rootNode = doc.getChildNodes().item(0);
        if (rootNode == null || !rootNode.getNodeName().equals("PartsDatabase"))
            throw new IOException("Invalid file format");

        // Get the file schema version
        String versionText = XmlUtils.getAttribute(rootNode, "FileSchemaVersion");
        if (versionText == null)
            throw new IOException("Invalid file format. No file schema version.");

        // Does the version check out ok?
        if (versionText.equals("1.0"))
            return;

        // Throw an exception
        throw new IOException("Unsupported file format.");
    }

    /**
     * Any IO, parser or XML error is wrapped in RuntimeException, so a failed load produces no
     * instance.
     */
    public PartsDatabase(Context context) {
        super();
        try {

            createDeserialisable(context);

        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the bundled BradyParts.xml asset to a temp file and parses that. The temp file is
     * deleted once it has been parsed.
     */
    public void createDeserialisable(Context context) throws IOException, ParserConfigurationException, SAXException {
        //
        //  Load and parse xml file.
        //
        Document doc;
        // The asset is copied to a temp file, which is then parsed. The finally block deletes the
        // file even when parsing fails, and deleteOnExit covers the case where that delete fails.
        try (InputStream inputStream = context.getAssets().open("BradyParts.xml")) {
            File tempFile = File.createTempFile("stream2file", ".tmp");
            tempFile.deleteOnExit();
            try {
                try (FileOutputStream out = new FileOutputStream(tempFile)) {
                    IOUtils.copyStream(inputStream, out);
                }

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(tempFile);
            } finally {
                tempFile.delete();
            }
        }

        // The DOM is already in memory, so loading can run after the temp file is gone. The static
        // field is set only if load returns normally.
        load(doc);

        //
        // Set this instance in the BLE driver
        //
        BlePiclState.partsDatabase = this;
    }

    /**
     * Returns the internal list itself, so any change a caller makes changes the database.
     */
    public List<LabelPartInfo> getParts() {
        return this.parts;
    }

    public List<PrinterTypeInfo> getPrinterTypes() {
        return this.printerTypes;
    }

    public List<LabelFamilyInfo> getFamilies() {
        return this.families;
    }

    /**
     * Matches IDs case-sensitively, unlike getPartById, and returns null when no printer type
     * matches.
     */
    public PrinterTypeInfo getPrinterTypeInfoById(String printerTypeInfoId) {
        for (int index = 0; index < printerTypes.size(); index++) {
            PrinterTypeInfo info = printerTypes.get(index);
            if (info.getId().equals(printerTypeInfoId)) {
                return info;
            }
        }
        return null;
    }

    public Color getTapeColorById(String tapeColorId) {
        for (Map.Entry<String, Color> entry : tapeColors.entrySet()) {
            if (entry.getKey().equals(tapeColorId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public Color getRibbonColorById(String ribbonColorId) {
        for (Map.Entry<String, Color> entry : ribbonColors.entrySet()) {
            if (entry.getKey().equals(ribbonColorId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /*
    Returns the specified LabelPartInfo item. Returns null if not found.
     */
    public LabelPartInfo getPartById(String partId) {
        // Matches IDs ignoring case, so abc-1 and ABC-1 find the same part, and the first match in
        // list order wins.
        for (int index = 0; index < this.parts.size(); index++) {
            LabelPartInfo part = parts.get(index);
            if (part.getId().equalsIgnoreCase(partId)) {
                return part;
            }
        }
        return null;
    }

    /*
    Clears the database of all parts data.
     */
    public void clearData() {
        this.parts.clear();
        this.printerTypes.clear();
        this.families.clear();
    }

    /*
    This secondary loading mechanism processes a parts file which contains ONLY parts data.
     */
    public void loadPartsListOnly(String filename) throws IOException, ParserConfigurationException, SAXException {

        // Validation runs before any part is read, so a file with a wrong root or version adds
        // nothing.
        Document doc = XmlUtils.getXmlDocument(filename);
        validateFileStructure(doc);
        loadParts(doc);
    }

    /*
    Loads the parts database read in from the specified document.
     */
    public void load(Document document) throws IOException {
        // Clearing first makes load replace parts and printer types rather than add to them.
        clearData();

        Document doc = document;
        validateFileStructure(doc);

        Node rootElement = doc.getChildNodes().item(0);
        NodeList rootNodeChildren = rootElement.getChildNodes();
        for (int i = 0; i < rootNodeChildren.getLength(); i++) {
            Node currentNode = rootNodeChildren.item(i);
            if (currentNode.hasChildNodes()) {
                String nodeName = currentNode.getNodeName();
                if (nodeName.equals("TapeColors")) {
                    NodeList tapeColorsChildren = currentNode.getChildNodes();
                    for (int j = 0; j < tapeColorsChildren.getLength(); j++) {
                        Node tapeColorNode = tapeColorsChildren.item(j);
                        // Whitespace text nodes have no attributes, so only element children reach
                        // the parsing below.
                        if (tapeColorNode.hasAttributes()) {
                            // The rgb value is three comma-separated integers from 0 to 255, each
                            // scaled to 0..1 for an opaque colour, so 255,128,0 gives 1.0, about
                            // 0.502 and 0.0. A space after a comma makes Integer.parseInt throw.
                            // If the rgb or ID attribute is missing, getNamedItem returns null and
                            // the call chain throws.
                            String[] drawingColorRgb = tapeColorNode.getAttributes().getNamedItem("rgb").getNodeValue().split(",");
                            android.graphics.Color label = android.graphics.Color.valueOf(Integer.parseInt(drawingColorRgb[0]) / 255f, Integer.parseInt(drawingColorRgb[1]) / 255f, Integer.parseInt(drawingColorRgb[2]) / 255f);
                            this.tapeColors.put(tapeColorNode.getAttributes().getNamedItem("ID").getNodeValue(), label);
                        }
                    }
                }
                else if (nodeName.equals("RibbonColors")) {
                    NodeList ribbonColorsChildren = currentNode.getChildNodes();
                    for (int j = 0; j < ribbonColorsChildren.getLength(); j++) {
                        Node ribbonColorNode = ribbonColorsChildren.item(j);
                        if (ribbonColorNode.hasAttributes()) {
                            // Ribbon colours use the same format and rules as the tape colours
                            // above.
                            String[] drawingColorRgb = ribbonColorNode.getAttributes().getNamedItem("rgb").getNodeValue().split(",");
                            android.graphics.Color label = android.graphics.Color.valueOf(Integer.parseInt(drawingColorRgb[0]) / 255f, Integer.parseInt(drawingColorRgb[1]) / 255f, Integer.parseInt(drawingColorRgb[2]) / 255f);
                            this.ribbonColors.put(ribbonColorNode.getAttributes().getNamedItem("ID").getNodeValue(), label);
                        }
                    }
                }
                else if (nodeName.equals("PrinterTypes")) {
                    NodeList printerTypesChildren = currentNode.getChildNodes();
                    for (int j = 0; j < printerTypesChildren.getLength(); j++) {
                        Node printerTypeNode = printerTypesChildren.item(j);
                        if (printerTypeNode.hasChildNodes()) {
                            PrinterTypeInfo newPrinterType = new PrinterTypeInfo();
                            newPrinterType.loadFromXml(this, printerTypeNode);
                            this.printerTypes.add(newPrinterType);
                        }
                    }
                }
            }
        }
        // Parts are read last, so colours and printer types are already in place when each part
        // loader receives this database.
        loadParts(doc);
    }
}
