package com.velrizo.utils;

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
    private static native long nativeGetDefault();
    private static native long nativeGetTimezone(String id);
}
