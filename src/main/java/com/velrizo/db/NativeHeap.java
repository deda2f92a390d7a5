/*
 * Keeps Records and plain Java objects in two static concurrent tables keyed by handles from one
 * shared counter starting at 1, so a handle sits in at most one table and 0 or below means none.
 * Lookups with an unknown handle do nothing or return 0, null or an empty array. Each Record
 * guards its maps with its own monitor, which the child helpers below also take, and all child
 * reads and writes work on deep copies.
 */
package com.velrizo.db;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The native side of the models: every "pointer" handed to Java is a handle (> 0) into this heap.
 * A record is a row of named values (the accessor names without nativeGet/nativeSet) plus named
 * lists of child records. Children are always copied in and copied out, so a handle never points
 * into another record and freeing one handle never leaves another dangling.
 */
public final class NativeHeap {

    public static final class Record {
        public final String kind;
        final Map<String, Object> values = new HashMap<>();
        final Map<String, List<Record>> children = new HashMap<>();

        public Record(String kind) {
            this.kind = kind;
        }

        public synchronized Object get(String key) {
            return values.get(key);
        }

        /**
         * Storing null removes the key, so has() then reports false rather than true with a null
         * value.
         */
        public synchronized void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        public synchronized boolean has(String key) {
            return values.containsKey(key);
        }

        /**
         * A missing key, an unparsable string or any other type reads as 0, and true reads as 1.
         */
        public long getLong(String key) {
            return toLong(get(key), 0);
        }

        /**
         * Narrows the long by a plain cast, so a stored value above the int range wraps instead of
         * being clamped.
         */
        public int getInt(String key) {
            return (int) toLong(get(key), 0);
        }

        public String getString(String key) {
            Object v = get(key);
            return v == null ? null : v.toString();
        }

        /**
         * Unlike getLong this accepts only Number values: a stored "42" reads as 42 from getLong
         * but 0.0 here.
         */
        public double getDouble(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
        }

        /**
         * Creates the list on first access so callers can add to it directly; toJson skips empty
         * lists, so this lazy creation leaves the serialized form unchanged.
         */
        public synchronized List<Record> children(String key) {
            List<Record> list = children.get(key);
            if (list == null) {
                list = new ArrayList<>();
                children.put(key, list);
            }
            return list;
        }

        /**
         * Value objects are shared by reference, while children are copied recursively, so the new
         * tree shares no Record with this one.
         */
        public synchronized Record copy() {
            Record r = new Record(kind);
            r.values.putAll(values);
            for (Map.Entry<String, List<Record>> e : children.entrySet()) {
                List<Record> list = new ArrayList<>();
                for (Record c : e.getValue()) {
                    list.add(c.copy());
                }
                r.children.put(e.getKey(), list);
            }
            return r;
        }

        public synchronized JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("kind", kind);
                JSONObject v = new JSONObject();
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    Object val = e.getValue();
                    // Only String, Number and Boolean values are written; any other stored object
                    // is dropped and will be missing after fromJson.
                    if (val instanceof String || val instanceof Number || val instanceof Boolean) {
                        v.put(e.getKey(), val);
                    }
                }
                o.put("v", v);
                JSONObject c = new JSONObject();
                for (Map.Entry<String, List<Record>> e : children.entrySet()) {
                    if (e.getValue().isEmpty()) {
                        // an empty list is the same as none
                        continue;
                    }
                    JSONArray a = new JSONArray();
                    for (Record r : e.getValue()) {
                        a.put(r.toJson());
                    }
                    c.put(e.getKey(), a);
                }
                o.put("c", c);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }

        /**
         * A missing "kind" becomes the empty string, and a missing "v" or "c" leaves the record
         * without values or children.
         */
        public static Record fromJson(JSONObject o) {
            Record r = new Record(o.optString("kind"));
            JSONObject v = o.optJSONObject("v");
            if (v != null) {
                Iterator<String> keys = v.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    r.values.put(k, v.opt(k));
                }
            }
            JSONObject c = o.optJSONObject("c");
            if (c != null) {
                Iterator<String> keys = c.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    JSONArray a = c.optJSONArray(k);
                    List<Record> list = new ArrayList<>();
                    for (int i = 0; a != null && i < a.length(); i++) {
                        list.add(fromJson(a.optJSONObject(i)));
                    }
                    r.children.put(k, list);
                }
            }
            return r;
        }
    }

    private static final Map<Long, Record> RECORDS = new ConcurrentHashMap<>();
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
    /**
     * Starts at 1 so no handle is ever 0, the value the lookups treat as none.
     */
    private static final AtomicLong NEXT = new AtomicLong(1);

    private NativeHeap() {
    }

    /**
     * longValue truncates numbers, booleans give 1 or 0, decimal strings are parsed, and anything
     * else, such as null or "1.5", yields def.
     */
    static long toLong(Object v, long def) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    // ---- lifecycle ----

    public static long alloc(String kind) {
        return register(new Record(kind));
    }

    /**
     * The record is stored as given, not copied, so later changes through the caller's reference
     * show through the handle.
     */
    public static long register(Record record) {
        long h = NEXT.getAndIncrement();
        RECORDS.put(h, record);
        return h;
    }

    /** Holds a plain Java object (a cursor, a calendar, a time zone) under a handle. */
    public static long registerObject(Object object) {
        long h = NEXT.getAndIncrement();
        OBJECTS.put(h, object);
        return h;
    }

    public static Object object(long handle) {
        return handle > 0 ? OBJECTS.get(handle) : null;
    }

    /**
     * Removes from both tables because the handle may name either kind of entry.
     */
    public static void free(long handle) {
        if (handle > 0) {
            RECORDS.remove(handle);
            OBJECTS.remove(handle);
        }
    }

    public static Record get(long handle) {
        return handle > 0 ? RECORDS.get(handle) : null;
    }

    /** A new handle holding a deep copy of the record behind {@code handle}, 0 when none. */
    public static long copy(long handle) {
        Record r = get(handle);
        return r == null ? 0 : register(r.copy());
    }

    public static long[] registerAll(List<Record> records) {
        long[] out = new long[records.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = register(records.get(i));
        }
        return out;
    }

    // ---- fields ----

    public static void set(long handle, String key, Object value) {
        Record r = get(handle);
        if (r != null) {
            r.put(key, value);
        }
    }

    public static long getLong(long handle, String key) {
        Record r = get(handle);
        return r == null ? 0 : r.getLong(key);
    }

    public static int getInt(long handle, String key) {
        Record r = get(handle);
        return r == null ? 0 : r.getInt(key);
    }

    /**
     * True only when the value converts to a positive long: true, 1 or "3" give true, while -1,
     * false, missing or unparsable values give false.
     */
    public static boolean getBoolean(long handle, String key) {
        return getLong(handle, key) > 0;
    }

    public static double getDouble(long handle, String key) {
        Record r = get(handle);
        return r == null ? 0.0 : r.getDouble(key);
    }

    public static String getString(long handle, String key) {
        Record r = get(handle);
        return r == null ? null : r.getString(key);
    }

    // ---- children (copied in, copied out) ----

    public static long[] getChildren(long handle, String key) {
        Record r = get(handle);
        if (r == null) {
            return new long[0];
        }
        // Copies are made under the parent's monitor so a concurrent addChild or setChildren
        // cannot change the list mid-loop; each call registers new handles, which stay in the heap
        // until freed.
        List<Record> copies = new ArrayList<>();
        synchronized (r) {
            for (Record c : r.children(key)) {
                copies.add(c.copy());
            }
        }
        return registerAll(copies);
    }

    public static void addChild(long handle, String key, long child) {
        Record r = get(handle);
        Record c = get(child);
        if (r != null && c != null) {
            // Copied before locking the parent, so later changes through the child handle never
            // reach the parent, and freeing the child leaves the stored copy intact.
            Record copy = c.copy();
            synchronized (r) {
                r.children(key).add(copy);
            }
        }
    }

    public static void clearChildren(long handle, String key) {
        Record r = get(handle);
        if (r != null) {
            synchronized (r) {
                r.children(key).clear();
            }
        }
    }

    public static void setChildren(long handle, String key, long[] childHandles) {
        Record r = get(handle);
        if (r == null) {
            return;
        }
        // Handles with no record are skipped and a null array clears the list; e.g. {5, 0, 9} with
        // only 5 and 9 live stores two copies.
        List<Record> copies = new ArrayList<>();
        if (childHandles != null) {
            for (long h : childHandles) {
                Record c = get(h);
                if (c != null) {
                    copies.add(c.copy());
                }
            }
        }
        // Clear and addAll run under one lock so a reader never sees the list half replaced.
        synchronized (r) {
            List<Record> list = r.children(key);
            list.clear();
            list.addAll(copies);
        }
    }

    /** Single child (memo, completion): a fresh handle of a copy, 0 when there is none. */
    public static long getChild(long handle, String key) {
        Record r = get(handle);
        if (r == null) {
            return 0;
        }
        Record copy;
        synchronized (r) {
            List<Record> list = r.children(key);
            if (list.isEmpty()) {
                return 0;
            }
            // Only the first entry is returned; any further entries are ignored.
            copy = list.get(0).copy();
        }
        return register(copy);
    }

    public static void setChild(long handle, String key, long child) {
        // A child handle of 0 or less clears the slot, so getChild returns 0 afterwards.
        setChildren(handle, key, child > 0 ? new long[]{child} : new long[0]);
    }
}
