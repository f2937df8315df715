/*
 * Keeps named values in six sorted maps, one per value type (int, string, double, boolean, color,
 * point), and moves them between instances, a merged map view and a binary form. A name is unique
 * only within its own map, so the same name can hold an int and a string at once. Typed setters
 * and getters go straight to one map. getDynamicProperties and setDynamicProperties convert
 * between the maps and a single mixed map, assignFields and clone copy entries to another
 * instance, and serialize and deserialize write and read the maps as six sections in one fixed
 * order.
 */
package com.garderio.printengine.udf.entities;

import android.graphics.Color;

import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class EntityWithDynamicProperties extends EntityBase {
    private static final UUID id = EntityType.EntityWithDynamicProperties;

    /**
     * Each map is a TreeMap with natural String order, so serialize writes names alphabetically
     * and a null name makes put throw NullPointerException.
     */
    private final TreeMap<String, Integer> propIntColl = new TreeMap<>();
    private final TreeMap<String, String> propStringColl = new TreeMap<>();
    private final TreeMap<String, Double> propDoubleColl = new TreeMap<>();
    private final TreeMap<String, Boolean> propBoolColl = new TreeMap<>();
    private final TreeMap<String, Color> propColorColl = new TreeMap<>();
    private final TreeMap<String, PointDouble> propPointColl = new TreeMap<>();

    Map<String, Object> dynamicProperties = new HashMap<String, Object>();

    /**
     * Private lock that only clone holds in this class.
     */
    private final Object m_lockObj = new Object();

    /**
     * Sets both the type id and the shape type id; subclasses such as GroupEntity run this and
     * then overwrite both with their own id.
     */
    public EntityWithDynamicProperties() {
        super();
        setTypeId(id);
        setShapeTypeId(id);
    }

    private <T> void setProperty(TreeMap<String, T> collection, String name, T value) {
        collection.put(name, value);
    }

    /**
     * Nothing to prepare here, though GroupEntity.deserialize still calls initialize on each child
     * it creates before calling deserialize.
     */
    @Override
    public void initialize() {
    }

    public boolean containsIntPropertyKey(String pKey) {
        return this.propIntColl.containsKey(pKey);
    }

    /**
     * A name that is not in the int map yields null, which throws NullPointerException when
     * unboxed, so check containsIntPropertyKey first; the double and boolean getters behave the
     * same way.
     */
    public int getIntProperty(String pKey) {
        return this.propIntColl.get(pKey);
    }

    public boolean containsStringPropertyKey(String pKey) {
        return this.propStringColl.containsKey(pKey);
    }

    /**
     * The string, color and point getters return null for a missing name instead of throwing.
     */
    public String getStringProperty(String pKey) {
        return this.propStringColl.get(pKey);
    }

    public boolean containsDoublePropertyKey(String pKey) {
        return this.propDoubleColl.containsKey(pKey);
    }

    public double getDoubleProperty(String pKey) {
        return this.propDoubleColl.get(pKey);
    }

    public boolean containsBooleanPropertyKey(String pKey) {
        return this.propBoolColl.containsKey(pKey);
    }

    public boolean getBoolProperty(String pKey) {
        return this.propBoolColl.get(pKey);
    }

    public boolean containsColorPropertyKey(String pKey) {
        return this.propColorColl.containsKey(pKey);
    }

    public Color getColorProperty(String pKey) {
        return this.propColorColl.get(pKey);
    }

    public boolean containsPointPropertyKey(String pKey) {
        return this.propPointColl.containsKey(pKey);
    }

    public PointDouble getPointProperty(String pKey) {
        return this.propPointColl.get(pKey);
    }

    /**
     * The overloads pick the map by static argument type: setProperty(k, 5) goes to the int map
     * and setProperty(k, 5.0) goes to the double map, each replacing any value with that name in
     * that map only.
     */
    public void setProperty(String pKey, int pValue) {
        this.setProperty(this.propIntColl, pKey, pValue);
    }

    public void setProperty(String pKey, String pValue) {
        this.setProperty(this.propStringColl, pKey, pValue);
    }

    public void setProperty(String pKey, double pValue) {
        this.setProperty(this.propDoubleColl, pKey, pValue);
    }

    public void setProperty(String pKey, boolean pValue) {
        this.setProperty(this.propBoolColl, pKey, pValue);
    }

    public void setColorProperty(String pKey, Color pValue) {
        this.setProperty(this.propColorColl, pKey, pValue);
    }

    public void setProperty(String pKey, PointDouble pValue) {
        this.setProperty(this.propPointColl, pKey, pValue);
    }

    /**
     * setDynamicProperties calls this first, so it replaces all values rather than merging them.
     */
    public void ClearAllPropertyCollections() {
        this.propBoolColl.clear();
        this.propDoubleColl.clear();
        this.propColorColl.clear();
        this.propIntColl.clear();
        this.propPointColl.clear();
        this.propStringColl.clear();
    }

    public void removeIntProperty(String key) {
        propIntColl.remove(key);
    }

    public void removeStringProperty(String key) {
        propStringColl.remove(key);
    }

    public void removeDoubleProperty(String key) {
        propDoubleColl.remove(key);
    }

    public void removeBoolProperty(String key) {
        propBoolColl.remove(key);
    }

    public void removeColorProperty(String key) {
        propColorColl.remove(key);
    }

    public void removePointProperty(String key) {
        propPointColl.remove(key);
    }

    /**
     * Creates a plain EntityWithDynamicProperties and fills it through assignFields while holding
     * the lock; GroupEntity overrides clone so that its copy has the subclass type.
     */
    @Override
    public EntityWithDynamicProperties clone() {
        synchronized (m_lockObj) {
            EntityWithDynamicProperties rslt = new EntityWithDynamicProperties();
            assignFields(rslt);

            return rslt;
        }
    }

    /**
     * Copies this entity's entries into the given src object, overwriting values with equal names
     * there and keeping its other entries; a null argument does nothing. The same value references
     * are put, so values are shared, not copied.
     */
    public void CloneDynamicProperties(EntityWithDynamicProperties src) {
        if (src != null) {
            for (Map.Entry<String, Boolean> prop : this.propBoolColl.entrySet()) {
                src.propBoolColl.put(prop.getKey(), prop.getValue());
            }

            for (Map.Entry<String, Double> prop : propDoubleColl.entrySet()) {
                src.propDoubleColl.put(prop.getKey(), prop.getValue());
            }

            for (Map.Entry<String, Color> prop : propColorColl.entrySet()) {
                src.propColorColl.put(prop.getKey(), prop.getValue());
            }

            for (Map.Entry<String, Integer> prop : propIntColl.entrySet()) {
                src.propIntColl.put(prop.getKey(), prop.getValue());
            }

            for (Map.Entry<String, PointDouble> prop : propPointColl.entrySet()) {
                src.propPointColl.put(prop.getKey(), prop.getValue());
            }

            for (Map.Entry<String, String> prop : propStringColl.entrySet()) {
                src.propStringColl.put(prop.getKey(), prop.getValue());
            }
        }
    }

    /**
     * Merges all six maps into one new map in the order boolean, double, color, int, point,
     * string. If a name occurs in several maps the later type wins, so a name held as both int 2
     * and string "two" maps to "two".
     */
    public Map<String, Object> getDynamicProperties() {

        HashMap<String, Object> rslt = new HashMap<String, Object>();

        for (Map.Entry<String, Boolean> prop : this.propBoolColl.entrySet()) {
            rslt.put(prop.getKey(), prop.getValue());
        }

        for (Map.Entry<String, Double> prop : this.propDoubleColl.entrySet()) {
            rslt.put(prop.getKey(), prop.getValue());
        }

        for (Map.Entry<String, Color> prop : this.propColorColl.entrySet()) {
            rslt.put(prop.getKey(), prop.getValue());
        }

        for (Map.Entry<String, Integer> prop : this.propIntColl.entrySet()) {
            rslt.put(prop.getKey(), prop.getValue());
        }

        for (Map.Entry<String, PointDouble> prop : this.propPointColl.entrySet()) {
            rslt.put(prop.getKey(), prop.getValue());
        }

        for (Map.Entry<String, String> prop : this.propStringColl.entrySet()) {
            rslt.put(prop.getKey(), prop.getValue());
        }

        return rslt;
    }

    /**
     * Clears every map first, so null or an empty map leaves no properties. Each value goes to the
     * map for its runtime class, and values of any other class, such as Float or Long, or null
     * values, are dropped without error.
     */
    public void setDynamicProperties(Map<String, Object> value) {
        this.ClearAllPropertyCollections();

        if (value == null) {
            return;
        }

        for (Map.Entry<String, Object> property : value.entrySet()) {
            if (property.getValue() instanceof Boolean) {
                propBoolColl.put(property.getKey(), (Boolean) property.getValue());
            } else if (property.getValue() instanceof Double) {
                propDoubleColl.put(property.getKey(), (Double) property.getValue());
            } else if (property.getValue() instanceof Color) {
                propColorColl.put(property.getKey(), (Color) property.getValue());
            } else if (property.getValue() instanceof Integer) {
                propIntColl.put(property.getKey(), (Integer) property.getValue());
            } else if (property.getValue() instanceof PointDouble) {
                propPointColl.put(property.getKey(), (PointDouble) property.getValue());
            } else if (property.getValue() instanceof String) {
                propStringColl.put(property.getKey(), (String) property.getValue());
            }
       }
    }

    /**
     * dest must be an EntityWithDynamicProperties, or the cast throws ClassCastException. Entries
     * are added to dest's maps, replacing equal names and keeping the rest, and the value objects
     * themselves are shared.
     */
    @Override
    public void assignFields(EntityBase dest)  {
        super.assignFields(dest);

        EntityWithDynamicProperties castedTarget = (EntityWithDynamicProperties) dest;

        for (String key : propBoolColl.keySet()) {
            castedTarget.propBoolColl.put(key, propBoolColl.get(key));
        }

        for (String key : propDoubleColl.keySet()) {
            castedTarget.propDoubleColl.put(key, propDoubleColl.get(key));
        }

        for (String key : propColorColl.keySet()) {
            castedTarget.propColorColl.put(key, propColorColl.get(key));
        }

        for (String key : propIntColl.keySet()) {
            castedTarget.propIntColl.put(key, propIntColl.get(key));
        }

        for (String key : propPointColl.keySet()) {
            castedTarget.propPointColl.put(key, propPointColl.get(key));
        }

        for (String key : propStringColl.keySet()) {
            castedTarget.propStringColl.put(key, propStringColl.get(key));
        }
    }

    /**
     * Reads six sections in a fixed order: int, string, double, boolean, color, point. Each
     * section is a one-byte unsigned count followed by name/value pairs. serialize must write the sections
     * in this same order.
     */
    @Override
    public void deserialize(UdfBinaryReader sr, UdfSerializationContext ctx) throws IOException {
        super.deserialize(sr, ctx);

        // Masking makes the count unsigned, so a byte 0xC8 gives 200 rather than -56. Entries are
        // added to the current maps without clearing them first.
        int cnt = sr.readUdfByte() & 0xFF;

        for (int i = 0; i < cnt; i++) {
            String name = sr.readUdfString();
            Integer val = sr.readUdfInt();
            propIntColl.put(name, val);
        }

        cnt = sr.readUdfByte() & 0xFF;
        for (int i = 0; i < cnt; i++) {
            String name = sr.readUdfString();
            String val = sr.readUdfString();
            propStringColl.put(name, val);
        }

        cnt = sr.readUdfByte() & 0xFF;
        for (int i = 0; i < cnt; i++) {
            String name = sr.readUdfString();
            Double val = sr.readUdfDouble();
            propDoubleColl.put(name, val);
        }

        cnt = sr.readUdfByte() & 0xFF;


        for (int i = 0; i < cnt; i++) {
            String name = sr.readUdfString();
            boolean val = sr.readUdfBoolean();
            propBoolColl.put(name, val);
        }

        cnt = sr.readUdfByte() & 0xFF;
        for (int i = 0; i < cnt; i++) {
            String name = sr.readUdfString();
            Color val = sr.readPeTypesColor();
            propColorColl.put(name, val);
        }

        cnt = sr.readUdfByte() & 0xFF;
        for (int i = 0; i < cnt; i++) {
            String name = sr.readUdfString();
            PointDouble val = sr.readUdfPointDouble();
            propPointColl.put(name, val);
        }
    }

    @Override
    public void serialize(UdfBinaryWriter sw, UdfSerializationContext ctx) throws IOException {
        super.serialize(sw, ctx);

        // Each count goes out as one byte: a size of 200 is cast to -56, and deserialize reads its
        // bits back as 200 by masking with 0xFF.
        Byte cnt = (byte) propIntColl.size();
        sw.writeUdfByte(cnt);

        // Keys are written in TreeMap sorted order, each followed by its value.
        for (String key : propIntColl.keySet()) {
            sw.writeUdfString(key);
            sw.writeUdfInt(propIntColl.get(key));
        }

        cnt = (byte) propStringColl.size();
        sw.writeUdfByte(cnt);

        for (String key : propStringColl.keySet()) {
            sw.writeUdfString(key);
            sw.writeUdfString(propStringColl.get(key));
        }

        cnt = (byte) propDoubleColl.size();
        sw.writeUdfByte(cnt);
        for (String key : propDoubleColl.keySet()) {
            sw.writeUdfString(key);
            sw.writeUdfDouble(propDoubleColl.get(key));
        }

        cnt = (byte) propBoolColl.size();
        sw.writeUdfByte(cnt);
        for (String key : propBoolColl.keySet()) {
            sw.writeUdfString(key);
            sw.writeUdfBoolean(propBoolColl.get(key));
        }

        cnt = (byte) propColorColl.size();
        sw.writeUdfByte(cnt);
        for (String key : propColorColl.keySet()) {
            sw.writeUdfString(key);
            // Colors are written with writePeTypesColor, the counterpart of readPeTypesColor in
            // deserialize.
            sw.writePeTypesColor(propColorColl.get(key));
        }

        cnt = (byte) propPointColl.size();
        sw.writeUdfByte(cnt);
        for (String key : propPointColl.keySet()) {
            sw.writeUdfString(key);
            sw.writeUdfPointDouble(propPointColl.get(key));
        }
    }
}
