/*
 * Wraps an ArrayList of segment objects behind a list-like API that rejects null elements on
 * insert. It keeps a change counter, _version, which insert-at-index, replacement, removal and
 * clear each raise, so callers can compare readings to notice a change. Queries such as size, get,
 * contains and indexOf pass straight to the backing list.
 */
package com.garderio.printengine.renderers;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PathSegmentCollection {

    /**
     * Starts at 0 and rises by one per counted mutation, so two equal readings mean none of those
     * calls ran in between.
     */
    private Integer _version = 0;
    public Integer get_version() { return this._version; }

    private final List<Object> _collection;
    /**
     * Returns the live backing list, not a copy, so edits made through it skip the null checks and
     * leave _version unchanged.
     */
    public List<Object> get_collection() { return this._collection; }

    public PathSegmentCollection() {
        this._collection = new ArrayList<>();
    }
    public PathSegmentCollection(int capacity) {
        this._collection = new ArrayList<>(capacity);
    }
    /**
     * Copies the source first and then scans it, so a null source or any null element throws
     * IllegalArgumentException and no instance is produced.
     */
    public PathSegmentCollection(Collection<PathSegment> collection) {
        if (collection == null) {
            throw new IllegalArgumentException("collection cannot be null");
        }
        _collection = new ArrayList<>(collection);
        for (PathSegment item : collection) {
            if (item == null) {
                throw new IllegalArgumentException();
            }
        }
    }

    public int size() { return this._collection.size(); }
    public boolean isEmpty() { return this._collection.isEmpty(); }

    public boolean contains(@Nullable Object o) { return this._collection.contains(o); }

    public void CopyTo(PathSegment[] array, int arrayIndex) {
        if (array == null) {
            throw new IllegalArgumentException("array cannot be null");
        }
        // The destination must hold size() elements starting at arrayIndex: with 3 segments and an
        // array of length 5, arrayIndex 2 passes (2+3=5) and 3 fails (6>5).
        if (arrayIndex < 0 || ((arrayIndex + this._collection.size()) > array.length)) {
            throw new IllegalArgumentException("arrayIndex is out of range");
        }
        System.arraycopy(
            this._collection.toArray(),
            0,
            array,
            arrayIndex,
            this._collection.size()
        );
    }

    public Object get(int index) { return this._collection.get(index); }
    public PathSegment remove(int index) {
        this._collection.remove(index);
        this._version++;
        return null;
    }

    public Object set(int index, Object element) {
        if (element == null) {
            throw new IllegalArgumentException();
        }
        // Compares references, so the slot is rewritten only when a different object is passed,
        // yet _version rises either way.
        if (this._collection.get(index) != element) {
            this._collection.set(index, element);
        }
        this._version++;
        return null;
    }
    public boolean add(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this._collection.add(value);
        return true;
    }

    public void add(int index, Object element) {
        if (element == null) {
            throw new IllegalArgumentException();
        }
        this._collection.add(index, element);
        this._version++;
    }
    public int indexOf(@Nullable Object o) { return this._collection.indexOf(o); }

    public boolean remove(@Nullable Object o)  {
        // Only the first equals-match found by indexOf is removed; when nothing matches, the
        // result is false and the version stays the same.
        int num = this.indexOf(o);
        if (num >= 0) {
            this._collection.remove(num);
            this._version++;
            return true;
        }
        return false;
    }
    public void clear() {
        this._collection.clear();
        this._version += 1;
    }
    public boolean IsReadOnly() { return false; }
}
