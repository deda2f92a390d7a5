/*
 * Copies one event record between Java fields and a native record reached through NativeHeap. The
 * long constructor stores the pointer in the inherited mPtr and copies all seven fields out.
 * fillNative writes them back in the same order under the same keys. calendarId travels both ways
 * but has no accessor, so Java callers can read and change only the other six fields.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import com.velrizo.base.CppObject;

public class FtsEventModel extends CppObject {
    /**
     * Each field maps to the native key with its own name and the first letter capitalised, such
     * as eventId to EventId.
     */
    private long eventId;
    private int type;
    private int source;
    private String title;
    private String location;
    private String description;
    /**
     * Carried only by onPopulateFromNative and fillNative; there is no getter or setter.
     */
    private String calendarId;

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    /**
     * Reads every field at construction, so later changes to the native record are not seen here
     * until the fields are read again.
     */
    public FtsEventModel(long nativePtr) {
        mPtr = nativePtr;
        populateFromNative(nativePtr);
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long nativePtr) {
        // Frees the pointer passed in rather than a stored field.
        nativeFree(nativePtr);
    }

    @Override
    protected void onPopulateFromNative(long nativePtr) {
        eventId = nativeGetEventId(nativePtr);
        type = nativeGetType(nativePtr);
        source = nativeGetSource(nativePtr);
        title = nativeGetTitle(nativePtr);
        location = nativeGetLocation(nativePtr);
        description = nativeGetDescription(nativePtr);
        calendarId = nativeGetCalendarId(nativePtr);
    }

    /**
     * Writes to the given pointer in the same field order as the reads above, so each key is
     * written by exactly one line.
     */
    @Override
    protected void fillNative(long nativePtr) {
        nativeSetEventId(nativePtr, eventId);
        nativeSetType(nativePtr, type);
        nativeSetSource(nativePtr, source);
        nativeSetTitle(nativePtr, title);
        nativeSetLocation(nativePtr, location);
        nativeSetDescription(nativePtr, description);
        nativeSetCalendarId(nativePtr, calendarId);
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Allocation is keyed by the class name string; each getter and setter pair below shares one
     * key.
     */
    private static long nativeNew() { return NativeHeap.alloc("FtsEventModel"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
    private static long nativeGetEventId(long ptr) { return NativeHeap.getLong(ptr, "EventId"); }
    private static void nativeSetEventId(long ptr, long eventId) { NativeHeap.set(ptr, "EventId", eventId); }
    private static int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }
    private static void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }
    private static int nativeGetSource(long ptr) { return NativeHeap.getInt(ptr, "Source"); }
    private static void nativeSetSource(long ptr, int source) { NativeHeap.set(ptr, "Source", source); }
    private static String nativeGetTitle(long ptr) { return NativeHeap.getString(ptr, "Title"); }
    private static void nativeSetTitle(long ptr, String title) { NativeHeap.set(ptr, "Title", title); }
    private static String nativeGetLocation(long ptr) { return NativeHeap.getString(ptr, "Location"); }
    private static void nativeSetLocation(long ptr, String location) { NativeHeap.set(ptr, "Location", location); }
    private static String nativeGetDescription(long ptr) { return NativeHeap.getString(ptr, "Description"); }
    private static void nativeSetDescription(long ptr, String description) { NativeHeap.set(ptr, "Description", description); }
    private static String nativeGetCalendarId(long ptr) { return NativeHeap.getString(ptr, "CalendarId"); }
    private static void nativeSetCalendarId(long ptr, String calendarId) { NativeHeap.set(ptr, "CalendarId", calendarId); }
}
