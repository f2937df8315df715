package com.garderio.printengine.barcodelibrary;

/**
 * A key with a value that can be replaced later.
 */
public class SimpleKeyValuePair<K, V> {
    private final K key;
    private V value;

    public SimpleKeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
