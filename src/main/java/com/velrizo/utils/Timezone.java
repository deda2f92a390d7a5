package com.velrizo.utils;

import com.velrizo.db.NativeHeap;

/**
 * Wraps a native time zone handle that ZXDate(Timezone) reads through getNativePtr.
 */
public class Timezone {

    private long nativePtr;

    //the default timezone is UTC
    public static String defaultId = "UTC";

    public Timezone() {
        nativePtr = nativeGetDefault();
    }

    public Timezone(String id) {
        nativePtr = nativeGetTimezone(id);
    }

    public long getNativePtr() {
        return nativePtr;
    }

    //static methods
    private static long nativeGetDefault() {
        return nativeGetTimezone(java.util.TimeZone.getDefault().getID());
    }
    private static long nativeGetTimezone(String id) {
        // Java never frees a zone handle, so one handle per zone id is kept and shared.
        synchronized (ZONES) {
            Long handle = ZONES.get(id);
            if (handle == null) {
                handle = NativeHeap.registerObject(java.util.TimeZone.getTimeZone(id));
                ZONES.put(id, handle);
            }
            return handle;
        }
    }
    private static final java.util.Map<String, Long> ZONES = new java.util.HashMap<>();
}
