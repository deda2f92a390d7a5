/*
 * Carries a channel message's calendar identifier, summary and introduction as Java fields,
 * mirrored to a native record kept by NativeHeap, on top of what MessageEntity holds. The pointer
 * constructor adopts an existing record and loads the fields from it. Setters change only the Java
 * copies until fillNative writes them back. Reads and writes use the same three slot names, so
 * values round-trip unchanged.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

public class CalendarChannelMessageModel extends MessageEntity {
    private String calendarId;
    private String calendarSummary;
    private String calendarIntroduction;

    /**
     * Adopts an existing record rather than allocating one, so ptr must refer to a live record of
     * this kind before the fields are loaded from it.
     */
    public CalendarChannelMessageModel(long ptr) {
        super();
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getCalendarSummary() {
        return calendarSummary;
    }

    public void setCalendarSummary(String calendarSummary) {
        this.calendarSummary = calendarSummary;
    }

    public String getCalendarIntroduction() {
        return calendarIntroduction;
    }

    public void setCalendarIntroduction(String calendarIntroduction) {
        this.calendarIntroduction = calendarIntroduction;
    }

    /**
     * Allocates a record tagged with this class name; onNativeNew hands it to the base class.
     */
    private static long nativeNew() { return NativeHeap.alloc("CalendarChannelMessageModel"); }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    @Override
    protected void onFreeNative(long ptr) {
        nativeFree(ptr);
    }

    private static String nativeGetCalendarId(long ptr) { return NativeHeap.getString(ptr, "CalendarId"); }

    private static String nativeGetCalendarIntroduction(long ptr) { return NativeHeap.getString(ptr, "CalendarIntroduction"); }

    private static String nativeGetCalendarSummary(long ptr) { return NativeHeap.getString(ptr, "CalendarSummary"); }

    @Override
    protected void onPopulateFromNative(long ptr) {
        // Superclass fields are loaded before the calendar strings, matching the order fillNative
        // uses when writing them.
        super.onPopulateFromNative(ptr);

        calendarId = nativeGetCalendarId(ptr);
        calendarSummary = nativeGetCalendarSummary(ptr);
        calendarIntroduction = nativeGetCalendarIntroduction(ptr);
    }

    private static void nativeSetCalendarId(long ptr, String calendarId) { NativeHeap.set(ptr, "CalendarId", calendarId); }

    private static void nativeSetCalendarIntroduction(long ptr, String calendarIntroduction) { NativeHeap.set(ptr, "CalendarIntroduction", calendarIntroduction); }

    private static void nativeSetCalendarSummary(long ptr, String calendarSummary) { NativeHeap.set(ptr, "CalendarSummary", calendarSummary); }

    @Override
    protected void fillNative(long ptr) {
        super.fillNative(ptr);

        nativeSetCalendarId(ptr, calendarId);
        nativeSetCalendarSummary(ptr, calendarSummary);
        nativeSetCalendarIntroduction(ptr, calendarIntroduction);
    }
}
