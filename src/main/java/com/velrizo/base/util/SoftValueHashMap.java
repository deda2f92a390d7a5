/*
 * Caches values behind soft references, so the collector may reclaim them under memory pressure.
 * get returns null for a missing or reclaimed value and drops the stale entry only when it is
 * looked up.
 */
package com.velrizo.base.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftValueHashMap<K, V> {
    private HashMap<K, SoftReference<V>> cache = new HashMap<>();

    public V get(K key) {
        V value = null;
        SoftReference<V> softReference = this.cache.get(key);
        if (softReference != null) {
            value = softReference.get();
            if (value == null) {
                this.cache.remove(key);
            }
        }
        return value;
    }

    public void put(K key, V value) {
        this.cache.put(key, new SoftReference<>(value));
    }
}
