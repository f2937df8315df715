/*
 * Tests UdfSerializer, which loads a label design from a stream and writes it again, and the
 * UdfBinaryWriter and UdfBinaryReader primitives beneath it. Designs are loaded with deserialize
 * on a buffered stream plus a header map, and saved with TestTemplates.serialize. Most tests
 * compare the saved bytes with the bytes loaded, so a field that is read but not written, or
 * written in another order, shows up as a mismatch. Two helpers build a type GUID's encoded bytes
 * and patch them in place, so a stream can be made to name a type the reader does not know.
 */
package com.garderio.printengine.udf.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.PageProperties;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.LineEntity;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.PageOrientation;
import com.garderio.printengine.udf.linkeddata.schemeobjects.DateTimeSchemeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UdfSerializerTest {
    @Test
    public void roundTripKeepsEntitiesAndWritesTheSameBytesAgain() throws Exception {
        // The same array is compared byte for byte at the end of the test.
        byte[] bytes = TestTemplates.bytes();
        // The header map goes to deserialize and is not checked afterwards.
        Map<String, String> header = new HashMap<>();

        Design design = new UdfSerializer().deserialize(new BufferedInputStream(new ByteArrayInputStream(bytes)), header);

        assertEquals(TestTemplates.PART_NAME, design.getRegions().firstElement().getLabelPartInfo().getName());
        Map<String, EntityBase> byName = new HashMap<>();
        // Entities are keyed by name. If two entities share a name, the later one replaces the
        // earlier.
        for (EntityBase e : design.getRegions().firstElement().getLabelContents().find(0).getLabelEntities()) {
            byName.put(e.getName(), e);
        }
        assertEquals(TestTemplates.TEXT_VALUE, ((RichTextEntity) byName.get(TestTemplates.TEXT_NAME)).getValue().getText());
        assertEquals(TestTemplates.BARCODE_VALUE, ((BarcodeEntity) byName.get(TestTemplates.BARCODE_NAME)).getValue());
        ImageEntity image = (ImageEntity) byName.get(TestTemplates.IMAGE_NAME);
        assertEquals(16, image.getBitmapImage().PixelWidth());
        // Positions are doubles, so they are compared within a tolerance of 1e-9.
        assertEquals(1.4, image.getPosition().getX(), 1e-9);

        // Saving the loaded design must give back exactly the input bytes.
        assertArrayEquals(bytes, TestTemplates.serialize(design));
    }

    @Test
    public void groupsShapesAndZoneContainersRoundTrip() throws Exception {
        // Starts from the template design and adds a group holding a rectangle and a line, a
        // polyline shape and a zone with one text line, all to the first region.
        Design design = TestTemplates.design();
        Region region = design.getRegions().firstElement();
        GroupEntity group = new GroupEntity();
        group.initialize();
        RectangleEntity rectangle = new RectangleEntity();
        rectangle.initialize();
        rectangle.setWidth(0.5);
        LineEntity line = new LineEntity();
        line.initialize();
        line.setPoint2(new Point(0.3, 0.2));
        group.addEntity(rectangle);
        group.addEntity(line);
        region.addLabelEntity(group, 0);
        PolyPolyLineEntity shape = new PolyPolyLineEntity();
        shape.initialize();
        PolyLine polyline = new PolyLine();
        polyline.getPoints().add(new Point(0.5, 0.5));
        polyline.getPoints().add(new Point(0.7, 0.6));
        shape.addPolyLine(polyline);
        region.addLabelEntity(shape, 0);
        ZoneContainerEntity zone = new ZoneContainerEntity();
        zone.initialize();
        zone.setName("Zone");
        RichTextEntity line1 = new RichTextEntity();
        line1.initialize();
        line1.getValue().setText("Line 1");
        zone.addLabelEntity(line1);
        zone.setLastOriginalLineNumber(0);
        region.addLabelEntity(zone, 0);
        byte[] bytes = TestTemplates.serialize(design);

        Design loaded = new UdfSerializer().deserialize(new BufferedInputStream(new ByteArrayInputStream(bytes)), new HashMap<>());

        Region loadedRegion = loaded.getRegions().firstElement();
        // One entity of each class was added, so index 0 picks it.
        GroupEntity loadedGroup = loadedRegion.getLabelEntities().getEntitiesOfClass(GroupEntity.class).get(0);
        // Children come back in the order they were added: the rectangle first, then the line.
        assertEquals(0.5, ((RectangleEntity) loadedGroup.getEntityList().get(0)).getWidth(), 1e-9);
        assertEquals(0.3, ((LineEntity) loadedGroup.getEntityList().get(1)).getPoint2().getX(), 1e-9);
        PolyPolyLineEntity loadedShape = loadedRegion.getLabelEntities().getEntitiesOfClass(PolyPolyLineEntity.class).get(0);
        // The test expects the shape at x 0.5, the smaller x of its points. Its second point comes
        // back as 0.7 - 0.5 = 0.2, relative to that position.
        assertEquals(0.5, loadedShape.getPosition().getX(), 1e-9);
        assertEquals(0.2, loadedShape.getPolyLines().get(0).getPoints().get(1).getX(), 1e-9);
        ZoneContainerEntity loadedZone = loadedRegion.getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class).get(0);
        assertEquals("Line 1", ((RichTextEntity) loadedZone.getLabelEntities().get(0)).getValue().getText());
        // Even with those relative points, saving the loaded design again gives the same bytes.
        assertArrayEquals(bytes, TestTemplates.serialize(loaded));
    }

    @Test
    public void longPropertyListsLoadWholeAndUnknownChildTypesFailTheLoad() throws Exception {
        Design design = TestTemplates.emptyDesign();
        RectangleEntity rectangle = new RectangleEntity();
        rectangle.initialize();
        // one Y position per label, for 128 labels
        for (int i = 0; i < 128; i++) {
            // Properties Y0 to Y127 each hold their own index.
            rectangle.setProperty("Y" + i, i);
        }
        design.getRegions().firstElement().addLabelEntity(rectangle, 0);
        Design loaded = new UdfSerializer().deserialize(new BufferedInputStream(new ByteArrayInputStream(TestTemplates.serialize(design))), new HashMap<>());
        RectangleEntity loadedRectangle = loaded.getRegions().firstElement().getLabelEntities().getEntitiesOfClass(RectangleEntity.class).get(0);
        // Reading back Y127 as 127 shows that all 128 properties were loaded, the last one
        // included.
        assertEquals(127, loadedRectangle.getIntProperty("Y127"));

        // a group whose child names a type this library does not know
        Design grouped = TestTemplates.emptyDesign();
        GroupEntity group = new GroupEntity();
        group.initialize();
        LineEntity line = new LineEntity();
        line.initialize();
        group.addEntity(line);
        grouped.getRegions().firstElement().addLabelEntity(group, 0);
        // The line's type GUID, encoded as the writer encodes it, is swapped for a random one
        // wherever it appears, so the group's child names an unknown type.
        byte[] bytes = replace(TestTemplates.serialize(grouped), guid(line.getTypeId()), guid(UUID.randomUUID()));
        // The test expects the load to fail with IOException rather than skip the child.
        assertThrows(IOException.class,
                () -> new UdfSerializer().deserialize(new BufferedInputStream(new ByteArrayInputStream(bytes)), new HashMap<>()));
    }

    @Test
    public void newPagePropertiesSchemeObjectsAndByteBuffersAreWrittenAndReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UdfBinaryWriter writer = new UdfBinaryWriter(out);
        // A default PageProperties, a date-time scheme object and a three-byte buffer go one after
        // another into one stream. They are read back in the same order.
        new PageProperties().serialize(writer, new UdfSerializationContext());
        DateTimeSchemeObject scheme = new DateTimeSchemeObject();
        scheme.setDateTimeValue(new Date());
        scheme.serialize(writer, new UdfSerializationContext());
        writer.writeUdfByteBuffer(ByteBuffer.wrap(new byte[]{1, 2, 3}));

        UdfBinaryReader reader = new UdfBinaryReader(new ByteArrayInputStream(out.toByteArray()));
        PageProperties page = new PageProperties();
        page.deserialize(reader, new UdfSerializationContext());
        // A new PageProperties is expected to default to portrait.
        assertEquals(PageOrientation.Portrait, page.getPageOrientation());
        // The scheme object is read only to move the reader past it; its date is not checked.
        new DateTimeSchemeObject().deserialize(reader, new UdfSerializationContext());
        // All three bytes of the buffer come back.
        assertEquals(3, reader.readUdfByteBuffer().remaining());
    }

    /**
     * Encodes the id through the writer itself, so the bytes match what serialize wrote, whatever
     * byte order writeUdfGuid uses.
     */
    private static byte[] guid(UUID id) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new UdfBinaryWriter(out).writeUdfGuid(id);
        return out.toByteArray();
    }

    /**
     * Looks for the pattern at every start offset and overwrites each match in place. The input
     * array itself is changed and returned. Because to is as long as from here, no other bytes in
     * the stream move.
     */
    private static byte[] replace(byte[] bytes, byte[] from, byte[] to) {
        for (int i = 0; i + from.length <= bytes.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + from.length), from)) {
                System.arraycopy(to, 0, bytes, i, to.length);
            }
        }
        return bytes;
    }
}
