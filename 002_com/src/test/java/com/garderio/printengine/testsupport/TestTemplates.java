package com.garderio.printengine.testsupport;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.serialization.UdfSerializer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Builds label templates for tests through the project's own model classes and writes them with
 * UdfSerializer. The standard template is one 2 x 1 inch label of the parts database part
 * {@link #PART_NAME} holding a text placeholder, a Code 128 barcode placeholder and an image
 * placeholder.
 */
public final class TestTemplates {
    public static final String PART_NAME = "DC-200-100-YL";
    public static final String PART_ID = "{5e7a9c31-0d2b-4f84-a6e3-9b1c2d3e4f02}";
    public static final String TEXT_NAME = "Text1";
    public static final String TEXT_VALUE = "Hello";
    public static final String BARCODE_NAME = "Barcode1";
    public static final String BARCODE_VALUE = "12345";
    public static final String IMAGE_NAME = "Image1";

    private TestTemplates() {
    }

    /** A design on the test part with no objects. */
    public static Design emptyDesign() {
        Design design = new Design();
        LabelPartInfo part = new LabelPartInfo();
        part.setId(PART_ID);
        part.setName(PART_NAME);
        part.setWidth(20000);
        part.setHeight(10000);
        part.setOutputOrientation(LabelOutputOrientation.Portrait);
        Region region = part.createRegion(design);
        region.setLabelPartInfo(part);
        design.getRegions().add(region);
        return design;
    }

    /** The standard template as a design. */
    public static Design design() {
        Design design = emptyDesign();
        Region region = design.getRegions().firstElement();

        RichTextEntity text = new RichTextEntity();
        text.initialize();
        text.setName(TEXT_NAME);
        text.getValue().setText(TEXT_VALUE);
        place(region, text, 0.1, 0.1, 1.8, 0.3);

        BarcodeEntity barcode = new BarcodeEntity();
        barcode.initialize();
        barcode.setName(BARCODE_NAME);
        barcode.setBarcodeType(BarcodeType.Code128);
        barcode.setValue(BARCODE_VALUE);
        place(region, barcode, 0.1, 0.45, 1.2, 0.45);

        ImageEntity image = new ImageEntity();
        image.initialize();
        image.setName(IMAGE_NAME);
        image.load(png(), "square.png");
        place(region, image, 1.4, 0.45, 0.45, 0.45);
        return design;
    }

    private static void place(Region region, EntityBase entity, double x, double y, double width, double height) {
        entity.setPosition(new Point(x, y));
        entity.setWidth(width);
        entity.setHeight(height);
        TemplateObjectHelper.setIsPlaceholder((EntityWithDynamicProperties) entity, true);
        region.addLabelEntity(entity, 0);
    }

    /** Writes a design as a template file's bytes, with its first region's part in the header. */
    public static byte[] serialize(Design design) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("PartInfo", design.getRegions().firstElement().getLabelPartInfo().getBasicDataXmlString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new UdfSerializer().serialize(new DataOutputStream(bytes), design, header);
        return bytes.toByteArray();
    }

    /** The standard template as template file bytes. */
    public static byte[] bytes() throws IOException {
        return serialize(design());
    }

    /** The standard template as a stream. */
    public static InputStream stream() throws IOException {
        return new ByteArrayInputStream(bytes());
    }

    /** Writes the standard template to a file in dir and returns it. */
    public static File file(File dir) throws IOException {
        File file = new File(dir, "test_template.udf");
        Files.write(file.toPath(), bytes());
        return file;
    }

    /** A small black square as PNG bytes. */
    public static byte[] png() {
        BufferedImage square = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(square, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
