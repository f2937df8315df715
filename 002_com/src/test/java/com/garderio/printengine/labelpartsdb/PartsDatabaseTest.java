/*
 * Loads the parts database bundled with the app and checks a part's name, orientation, zones,
 * printer types and related parts, with colours as 0 to 1 floats, so 230 becomes 230/255f. The
 * test then shows that a zone's user-editable flag survives writing the part's basic data to XML
 * and reading it back.
 */
package com.garderio.printengine.labelpartsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.garderio.printengine.testsupport.TestTemplates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsDatabaseTest {
    @Test
    public void bundledDatabaseResolvesPartsPrinterTypesAndColors() {
        PartsDatabase db = new PartsDatabase(RuntimeEnvironment.getApplication());

        assertEquals(3, db.getParts().size());
        // Lookup is by the upper-case form of the part id.
        LabelPartInfo part = db.getPartById(TestTemplates.PART_ID.toUpperCase());
        assertEquals(TestTemplates.PART_NAME, part.getName());
        assertEquals(LabelOutputOrientation.Portrait, part.getOutputOrientation());
        assertEquals(ZoneType.Printable, part.getZones().get(0).getZoneType());
        assertEquals("Portable Label Printer", part.getPrinterTypes().get(0).getName());
        assertEquals(2, part.getRelatedParts().size());
        assertEquals(Color.valueOf(1f, 230 / 255f, 0f), part.getRelatedParts().get(0).getColor());
        assertNull(db.getPartById("{00000000-0000-0000-0000-000000000000}"));

        // A zone the user may edit stays editable when the part is saved into a template and read back.
        part.getZones().get(0).setName("Zone 1");
        part.getZones().get(0).setUserEditable(true);
        assertTrue(new LabelPartInfo().createFromBasicData(part.getBasicDataXmlString()).getZones().get(0).isUserEditable());
    }
}
