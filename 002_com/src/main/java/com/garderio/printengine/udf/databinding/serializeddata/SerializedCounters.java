/*
 * Provides an ordered, serializable collection of counters backed by a list. Insertion order
 * decides the order in which counter values are joined into text, while getCountersByPriority
 * gives the order used when incrementing. Both returned lists hold the same counter objects as the
 * collection. Cloning copies each counter.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SerializedCounters extends AbstractCollection<SerializedCounter>
        implements IUdfSerializable, Cloneable {
    private List<SerializedCounter> counters = new ArrayList<>();

    /**
     * Puts every counter back at its start value; values are generated from this state.
     */
    public void resetCounterValues() {
        for (SerializedCounter o : this) {
            o.setCurrentValue(o.getStartValue());
        }
    }

    /**
     * Returns a sorted copy in ascending priority. List.sort is stable, so counters with equal
     * priority keep their insertion order. Advancing counters through this list changes the ones
     * held here.
     */
    public List<SerializedCounter> getCountersByPriority() {
        List<SerializedCounter> result = new ArrayList<>(counters);
        result.sort(Comparator.comparingInt(SerializedCounter::getPriority));
        return result;
    }

    /**
     * Copy in insertion order, used for joining counter values.
     */
    public List<SerializedCounter> getCountersByOrder() {
        return new ArrayList<>(this);
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // Clearing first makes reading into an existing collection replace its counters instead of
        // appending to them.
        clear();

        // A count prefix followed by that many counters, mirroring serialize.
        int count = reader.readUdfInt();

        for (int i = 0; i < count; i++) {
            SerializedCounter counter = new SerializedCounter();

            counter.deserialize(reader, context);

            add(counter);
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfInt(this.size());
        for (SerializedCounter counter : this) {
            counter.serialize(writer, context);
        }
    }

    @Override
    public Iterator<SerializedCounter> iterator() {
        return counters.iterator();
    }

    @Override
    public int size() {
        return counters.size();
    }

    @Override
    public void clear() {
        counters.clear();
    }

    @Override
    public boolean add(SerializedCounter counter) {
        return counters.add(counter);
    }

    public void set(int index, SerializedCounter counter) {
        counters.set(index, counter);
    }

    @Override
    public SerializedCounters clone() {
        SerializedCounters prop = null;
        try {
            prop = (SerializedCounters) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
            return null;
        }
        // A fresh list and cloned counters, so changes to the clone never reach this collection.
        prop.counters = new ArrayList<>();
        for (SerializedCounter counter : this) {
            prop.add(counter.clone());
        }
        return prop;
    }
}
