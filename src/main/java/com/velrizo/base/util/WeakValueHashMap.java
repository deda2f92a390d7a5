/*
 * Caches values behind weak references, which the collector may clear once nothing else holds the
 * value strongly. get drops a cleared entry when it finds one, and remove discards an entry
 * explicitly.
 */
package com.velrizo.base.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WeakValueHashMap<K,V> {
    private HashMap<K, WeakReference<V>> cache = new HashMap<K,WeakReference<V>>();

    public V get(K key) {
        V value = null;
        WeakReference<V> cellular = cache.get(key);
        if (cellular != null) {
            value = cellular.get();
            if (value == null) {
                cache.remove(key);
            }
        }
        return value;
    }

    public void put(K key, V value) {
        cache.put(key, new WeakReference<V>(value));
    }

    public void remove(K key) {
        cache.remove(key);
    }
}
