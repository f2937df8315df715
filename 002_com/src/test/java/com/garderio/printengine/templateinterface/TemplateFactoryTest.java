/*
 * Checks that TemplateFactory loads a template from a stream, a raw resource name and a file path,
 * and tests the Template it returns. Each test uses the standard template built by TestTemplates
 * and reads its objects from getTemplateData, keyed by name. For setValue, it checks that the
 * change reaches the design entity found by casting to TemplateImpl. Bytes that are not a
 * template, and missing files or resources, must throw TemplateNotLoadedException.
 */
package com.garderio.printengine.templateinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.printengine.exceptions.InvalidPlaceholderDataException;
import com.garderio.printengine.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemplateFactoryTest {
    /**
     * This is Robolectric's application context, passed to each factory call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keys objects by name, so a duplicate name would keep only the last object. The standard
     * template's three names are distinct.
     */
    private static Map<String, TemplateObjectData> byName(Template template) {
        Map<String, TemplateObjectData> objects = new HashMap<>();
        for (TemplateObjectData data : template.getTemplateData()) {
            objects.put(data.getName(), data);
        }
        return objects;
    }

    /**
     * Searches the first region's label entities by name and fails with the name as the message
     * when none matches. This lets tests check the model object behind a TemplateObjectData.
     */
    private static EntityBase entity(Template template, String name) {
        for (EntityBase e : ((TemplateImpl) template).getDesign().getRegions().firstElement().getLabelEntities()) {
            if (e.getName().equals(name)) return e;
        }
        throw new AssertionError(name);
    }

    @Test
    public void streamTemplateListsItsObjectsAndSupply() throws Exception {
        Template template = TemplateFactory.getTemplate(TestTemplates.stream(), context);

        Map<String, TemplateObjectData> objects = byName(template);
        // The three objects are the text, barcode and image placeholders.
        assertEquals(3, objects.size());
        assertEquals(TemplateObjectType.Text, objects.get(TestTemplates.TEXT_NAME).getTemplateObjectType());
        assertEquals(TestTemplates.TEXT_VALUE, objects.get(TestTemplates.TEXT_NAME).getValue());
        assertEquals(TemplateObjectType.Barcode, objects.get(TestTemplates.BARCODE_NAME).getTemplateObjectType());
        assertEquals(TestTemplates.BARCODE_VALUE, objects.get(TestTemplates.BARCODE_NAME).getValue());
        assertEquals(TemplateObjectType.Image, objects.get(TestTemplates.IMAGE_NAME).getTemplateObjectType());
        // The image object's value is the empty string, even though the image was loaded under a
        // file name.
        assertEquals("", objects.get(TestTemplates.IMAGE_NAME).getValue());
        // The supply name is the part name written into the template header.
        assertEquals(TestTemplates.PART_NAME, template.getSupplyName());
    }

    @Test
    public void resourceTemplateLoadsByNameWithoutExtension() {
        // The name is looked up in the "raw" resource folder. Android raw resource names carry no
        // extension, yet the call passes ".udf".
        Template template = TemplateFactory.getTemplate("Test_Template.udf", "raw", context);

        assertEquals(TestTemplates.PART_NAME, template.getSupplyName());
        assertEquals(TestTemplates.TEXT_VALUE, byName(template).get(TestTemplates.TEXT_NAME).getValue());
    }

    @Test
    public void filePathTemplateLoadsAndAMissingFileIsRefused() throws Exception {
        // Writes the standard template into a fresh temporary directory.
        File file = TestTemplates.file(Files.createTempDirectory("templates").toFile());

        assertEquals(TestTemplates.PART_NAME, TemplateFactory.getTemplate(file.getPath(), context).getSupplyName());
        // A path in the same directory with no file behind it.
        assertThrows(TemplateNotLoadedException.class,
                () -> TemplateFactory.getTemplate(new File(file.getParentFile(), "missing.udf").getPath(), context));
    }

    @Test
    public void settingValuesChangesTheObjects() throws Exception {
        Template template = TemplateFactory.getTemplate(TestTemplates.stream(), context);
        Map<String, TemplateObjectData> objects = byName(template);

        // setValue writes through to the design entities, which the entity lookups below read
        // back.
        objects.get(TestTemplates.TEXT_NAME).setValue("World");
        objects.get(TestTemplates.BARCODE_NAME).setValue("ABC-987");

        assertEquals("World", ((RichTextEntity) entity(template, TestTemplates.TEXT_NAME)).getValue().getText());
        assertEquals("ABC-987", ((BarcodeEntity) entity(template, TestTemplates.BARCODE_NAME)).getValue());
        assertEquals("World", byName(template).get(TestTemplates.TEXT_NAME).getValue());
        // An empty text value is accepted and read back as empty.
        objects.get(TestTemplates.TEXT_NAME).setValue("");
        assertEquals("", byName(template).get(TestTemplates.TEXT_NAME).getValue());
        // A barcode value containing a line break throws InvalidPlaceholderDataException instead
        // of being stored.
        assertThrows(InvalidPlaceholderDataException.class,
                () -> objects.get(TestTemplates.BARCODE_NAME).setValue("A\nB"));
    }

    @Test
    public void streamThatIsNotATemplateIsRefused() {
        // Both bytes that are not template data and an unknown raw resource name throw, rather
        // than returning a Template.
        assertThrows(TemplateNotLoadedException.class, () -> TemplateFactory.getTemplate(
                new ByteArrayInputStream("not a template at all".getBytes(StandardCharsets.UTF_8)), context));
        assertThrows(TemplateNotLoadedException.class, () -> TemplateFactory.getTemplate("missing_template", "raw", context));
    }
}
