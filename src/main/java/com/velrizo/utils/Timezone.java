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
        return NativeHeap.registerObject(java.util.TimeZone.getDefault());
    }
    private static long nativeGetTimezone(String id) {
        return NativeHeap.registerObject(java.util.TimeZone.getTimeZone(id));
    }
}
