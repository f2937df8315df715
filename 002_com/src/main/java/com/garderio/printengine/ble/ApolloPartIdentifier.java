/*
 * Holds two lookups for identifying printer parts: a built-in JSON table that pairs numeric chip
 * ids with a YNumber string and a ribbon color UUID, and a static table from two-letter codes to
 * braced GUID strings. getApolloChipIdMappingList parses the JSON table into ApolloChipIdMapping
 * objects, refilling one list that the instance owns and hands out. GetRibbonColorByPartName
 * splits a dash-separated part name and takes the two-letter code in its fifth field. It then asks
 * the PartsDatabase for the color behind that code's GUID, falling back to Colors.BLACK. Only the
 * color lookup uses the database; the chip id table needs nothing from the constructor.
 */
package com.garderio.printengine.ble;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.labelpartsdb.PartsDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApolloPartIdentifier {
    /**
     * Set only by the one-argument constructor. GetRibbonColorByPartName dereferences it whenever
     * the part name carries a known code, so an instance built with the no-argument constructor
     * must not reach that branch.
     */
    private PartsDatabase _partsDatabase;
    /**
     * Owned by this instance and reused: each getApolloChipIdMappingList call clears and refills
     * this same list rather than building a new one.
     */
    private final List<ApolloChipIdMapping> apolloChipIdMappingList = new ArrayList<>();
    private static Map<String, String> colorDictionary;

    static {
        // Filled once when the class loads and shared by every instance; nothing in this class
        // changes it afterwards. Its values keep their surrounding braces and are passed to the
        // parts database in that form.
        colorDictionary = new HashMap<>();
        colorDictionary.put("WT", "{00000000-0000-0000-0000-000000000000}");
        colorDictionary.put("BK", "{167b90d0-cd37-4b32-a8f3-73a41ff9e09e}");
        colorDictionary.put("YL", "{8791ea2b-733a-43f6-b837-7992a7e10dfb}");
        colorDictionary.put("OR", "{460dfda1-ff09-412a-8fdc-85f3ae4bfd0f}");
        colorDictionary.put("GN", "{efd92612-00dc-4c04-a8bc-aae43db50aab}");
        colorDictionary.put("BL", "{efd92612-00dc-4c04-a8bc-aae43db50aab}");
        colorDictionary.put("RD", "{420418dc-d97d-4696-a643-ea5db7990ebd}");
        colorDictionary.put("PL", "{30dc552b-8784-4aa8-b089-8f9a7f57808e}");
        colorDictionary.put("GY", "{fae5f7ce-935b-4b2d-9293-652e1d5e8aed}");
        colorDictionary.put("BR", "{648e129c-71a1-46b5-b8f4-a96e42cd8db1}");
    }

    /**
     * Supplies the database that GetRibbonColorByPartName queries for a matched code.
     */
    public ApolloPartIdentifier(PartsDatabase partsDatabase) {
        this._partsDatabase = partsDatabase;
    }

    /**
     * Leaves _partsDatabase null, so this instance can serve the chip id table but not a color
     * lookup that finds a known code.
     */
    public ApolloPartIdentifier() {
    }

    /**
     * Parses the built-in chip id mapping table and refills the list with its entries.
     *
     * @return the apollo chip ID mapping list
     */
    public List<ApolloChipIdMapping> getApolloChipIdMappingList() {
        // Each entry carries UniqueId and YNumber as JSON numbers and RibbonColorTypeId as an
        // unbraced UUID string. Entries are not in id order; they are kept in table order, with no
        // duplicate check.
        String json = "{\"ApolloMapping\":[{\"UniqueId\":4,\"YNumber\":4900576,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":75,\"YNumber\":4918675,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":80,\"YNumber\":4918682,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":10,\"YNumber\":4900592,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":6,\"YNumber\":4900578,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":5,\"YNumber\":4900577,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":93,\"YNumber\":5027106,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":81,\"YNumber\":4918683,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":76,\"YNumber\":4918676,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":83,\"YNumber\":4918685,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":89,\"YNumber\":4918691,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":84,\"YNumber\":4918686,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":7,\"YNumber\":4900579,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":86,\"YNumber\":4918688,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":87,\"YNumber\":4918689,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":82,\"YNumber\":4918684,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":8,\"YNumber\":4900580,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":9,\"YNumber\":4900581,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":1,\"YNumber\":4857738,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":11,\"YNumber\":4900602,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":12,\"YNumber\":4900603,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":13,\"YNumber\":4900604,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":14,\"YNumber\":4900605,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":15,\"YNumber\":4900606,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":16,\"YNumber\":4900607,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":17,\"YNumber\":4900608,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":88,\"YNumber\":4918690,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":18,\"YNumber\":4900609,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":19,\"YNumber\":4900610,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":20,\"YNumber\":4900611,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":21,\"YNumber\":4900612,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":22,\"YNumber\":4900613,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":23,\"YNumber\":4900614,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":24,\"YNumber\":4900615,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":25,\"YNumber\":4900616,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":26,\"YNumber\":4900617,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":27,\"YNumber\":4900618,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":28,\"YNumber\":4900619,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":29,\"YNumber\":4900620,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":30,\"YNumber\":4900621,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":31,\"YNumber\":4900622,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":32,\"YNumber\":4900623,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":33,\"YNumber\":4900624,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":34,\"YNumber\":4900625,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":35,\"YNumber\":4900626,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":36,\"YNumber\":4900627,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":37,\"YNumber\":4900628,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":92,\"YNumber\":4939593,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":2,\"YNumber\":4857739,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":38,\"YNumber\":4900629,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":39,\"YNumber\":4900630,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":40,\"YNumber\":4900631,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":41,\"YNumber\":4900632,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":42,\"YNumber\":4900633,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":43,\"YNumber\":4900634,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":44,\"YNumber\":4900635,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":90,\"YNumber\":4939571,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":45,\"YNumber\":4900636,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":46,\"YNumber\":4900637,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":47,\"YNumber\":4900638,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":48,\"YNumber\":4900639,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":49,\"YNumber\":4900640,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":50,\"YNumber\":4900641,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":51,\"YNumber\":4900642,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":52,\"YNumber\":4900643,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":53,\"YNumber\":4900644,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":54,\"YNumber\":4900645,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":55,\"YNumber\":4900646,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":85,\"YNumber\":4918687,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":56,\"YNumber\":4900647,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":3,\"YNumber\":4857740,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":57,\"YNumber\":4900648,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":58,\"YNumber\":4900649,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":59,\"YNumber\":4900650,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":60,\"YNumber\":4900651,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":61,\"YNumber\":4900652,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":62,\"YNumber\":4900653,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":91,\"YNumber\":4939592,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":64,\"YNumber\":4900655,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":65,\"YNumber\":4900656,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":66,\"YNumber\":4900657,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":67,\"YNumber\":4900658,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":68,\"YNumber\":4900659,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":69,\"YNumber\":4900660,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":70,\"YNumber\":4900661,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":71,\"YNumber\":4900662,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":72,\"YNumber\":4900663,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":73,\"YNumber\":4900664,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":77,\"YNumber\":4918678,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":78,\"YNumber\":4918680,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":79,\"YNumber\":4918681,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":74,\"YNumber\":4926952,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":94,\"YNumber\":4900665,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":63,\"YNumber\":4900654,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":95,\"YNumber\":4900654,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"}]}";

        JSONArray jArray;
        // Cleared before parsing, so if parsing fails partway the list holds only the entries read
        // before the failure and nothing from an earlier call.
        this.apolloChipIdMappingList.clear();
        try {
            // Both the outer object and the ApolloMapping array must parse; a failure at this
            // point leaves the list empty.
            JSONObject jObject = new JSONObject(json);
            jArray = jObject.getJSONArray("ApolloMapping");

            // Every array element is expected to be an object with all three keys; a missing key
            // raises JSONException, which ends the loop at that element.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject mapping = jArray.getJSONObject(i);
                // Both numeric fields are read as text. UniqueId is parsed back to an int, e.g. 4,
                // while YNumber stays a string such as "4900576". Integer.parseInt throws
                // NumberFormatException, which the catch below does not handle.
                int uniqueId = Integer.parseInt(mapping.getString("UniqueId"));
                String yNumber = mapping.getString("YNumber");
                // UUID.fromString takes the unbraced form used in the table; an invalid string
                // throws IllegalArgumentException, which is not caught here.
                UUID ribbon = UUID.fromString(mapping.getString("RibbonColorTypeId"));

                // Appends to the instance list, which is cleared at the start of each call.
                this.apolloChipIdMappingList.add(new ApolloChipIdMapping(uniqueId, yNumber, ribbon));
            }
        } catch (JSONException e) {
            // A malformed table only prints the message; the method still returns the list, which
            // may be partial or empty.
            System.out.println(e.getMessage());
        }

        // Returns the field itself, not a copy, so a later call clears and refills the list the
        // caller holds.
        return apolloChipIdMappingList;
    }

    /**
     * Looks up the ribbon color from the fifth dash-separated field of the part name; defaults to black.
     *
     * @param partName the part name
     * @return the ribbon color by part name
     */
    public Color GetRibbonColorByPartName(String partName)
    {
            // split drops trailing empty strings, so "A-B-C-XX-" yields four fields and keeps the
            // default.
            String[] RibbonInfoArray = partName.split("-");
            // Returned unchanged when the name has fewer than five fields, when the fourth or
            // fifth field is not exactly two characters long, or when the fifth field is not a key
            // of colorDictionary.
            Color ribbonColor = Colors.BLACK;
            // Worked example: "A-B-C-XX-BK" splits into five fields. "XX" and "BK" both have
            // length 2 and "BK" is a key, so its braced GUID goes to the database. Fields after
            // the fifth are ignored, and a null partName throws before any check.
            if(RibbonInfoArray.length > 4 && RibbonInfoArray[3].length() == 2 && RibbonInfoArray[4].length()==2 && colorDictionary.containsKey(RibbonInfoArray[4]))
            {
                // The database result replaces the black default as it is; this method adds no
                // fallback if that lookup finds nothing.
                ribbonColor = this._partsDatabase.getRibbonColorById(colorDictionary.get(RibbonInfoArray[4]));
            }
            return ribbonColor;
    }

    /**
     * The type Apollo chip id mapping.
     */
    public static class ApolloChipIdMapping {
        /**
         * All three fields are final and set only by the constructor, so a mapping never changes
         * after parsing.
         */
        private final int uniqueId;
        private final String yNumber;
        private final UUID ribbonColorTypeId;

        /**
         * Instantiates a new Apollo chip id mapping.
         *
         * @param uniqueId          the unique id
         * @param yNumber           the y number
         * @param ribbonColorTypeId the ribbon color type id
         */
        public ApolloChipIdMapping(int uniqueId, String yNumber, UUID ribbonColorTypeId) {
            this.uniqueId = uniqueId;
            this.yNumber = yNumber;
            this.ribbonColorTypeId = ribbonColorTypeId;
        }

        /**
         * Gets id.
         *
         * @return the id
         */
        public int getId() {
            // Returns the UniqueId parsed from the table, e.g. 4 for the first entry.
            return uniqueId;
        }

        /**
         * Gets y number.
         *
         * @return the y number
         */
        public String getyNumber() {
            // Returned as the text from the table, e.g. "4918675" for id 75, so callers compare it
            // as a string.
            return yNumber;
        }

        /**
         * Gets ribbon color type id.
         *
         * @return the ribbon color type id
         */
        public UUID getRibbonColorTypeId() {
            // Holds the UUID parsed from the unbraced table value, unlike the braced strings
            // stored in colorDictionary.
            return ribbonColorTypeId;
        }
    }
}
