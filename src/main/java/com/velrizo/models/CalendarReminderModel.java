/*
 * Holds an event reminder, a minute offset and a method code. It loads from a cursor, a JSON
 * object or a NativeHeap record, and writes to ContentValues, a Parcel or a native record. The
 * instance keeps the pointer of the native record it created or was given: toNative reuses it and
 * releaseNative frees it. clone and the parcel creator both reset it to 0, so a copy never frees
 * or overwrites the original's record.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class CalendarReminderModel implements Parcelable, Cloneable {
    public static final String EVENT_ID_COLUMN = "event_id";
    public static final String MINUTES_COLUMN = "minutes";
    public static final String METHOD_COLUMN = "method";

    public static final String[] PROJECTION = {
            EVENT_ID_COLUMN, MINUTES_COLUMN, METHOD_COLUMN
    };

    /**
     * METHOD_UNSPECIFIED and METHOD_DEFAULT share 0, so a method of 0 cannot tell them apart.
     */
    public static final int METHOD_UNSPECIFIED = 0;
    public static final int METHOD_DEFAULT = 0;
    public static final int METHOD_ALERT = 1;
    public static final int METHOD_EMAIL = 2;




    /**
     * Stays -1 until a caller sets it or loadFromNative reads it.
     */
    public long id = -1;

     public long eventId = -1;


    public int method = METHOD_DEFAULT;

    public int minutes = 0;

    /**
     * 0 means no native record; toNative allocates one when it sees 0.
     */
    private long nativePointer = 0;



    /**
     * Adopts an existing record and reads all four fields from it; releaseNative on this instance
     * will free that record.
     */
    public CalendarReminderModel(long ptr) {
        nativePointer = ptr;
        loadFromNative(nativePointer);
    }

    public CalendarReminderModel() {
    }


    public CalendarReminderModel(Cursor cursor) {
        loadFromCursor(cursor);
    }

    public CalendarReminderModel(JSONObject json) {
        loadFromJson(json);
    }

    /**
     * optInt yields 0 for a missing or non-numeric key, so absent fields become 0 minutes and
     * METHOD_DEFAULT. id and eventId keep -1.
     */
    private void loadFromJson(JSONObject json) {
        minutes = json.optInt(MINUTES_COLUMN);
        method = json.optInt(METHOD_COLUMN);
    }

    /**
     * Positions 1 and 2 follow PROJECTION. Position 0, the event id, is not read, so eventId keeps
     * its current value.
     */
    public void loadFromCursor(Cursor cursor) {
        minutes = cursor.getInt(1);
        method = cursor.getInt(2);
    }

    /**
     * Only minutes and method are written; neither id nor the event id column is included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(MINUTES_COLUMN, minutes);
        values.put(METHOD_COLUMN, method);
        return values;
    }


    public int getMinutes() {
        return minutes;
    }

    /**
     * Allocates on the first call only and rewrites every field on each call. The returned pointer
     * stays the same while its contents follow the latest values.
     */
    public long toNative() {
        if (nativePointer == 0)
            nativePointer = nativeNew();
        saveToNative(nativePointer);
        return nativePointer;
    }

    /**
     * Frees only a positive pointer and zeroes it, so a second call does nothing and the next
     * toNative allocates a new record.
     */
    public void releaseNative() {
        if (nativePointer > 0) {
            nativeFree(nativePointer);
            nativePointer = 0;
        }
    }


    private static long nativeNew() { return NativeHeap.alloc("CalendarReminderModel"); }
    private static void nativeFree(long pointer) { NativeHeap.free(pointer); }
    private long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private long nativeGetEventId(long ptr) { return NativeHeap.getLong(ptr, "EventId"); }
    private int nativeGetMethod(long ptr) { return NativeHeap.getInt(ptr, "Method"); }
    private int nativeGetMinutes(long ptr) { return NativeHeap.getInt(ptr, "Minutes"); }

    private void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }
    private void nativeSetEventId(long ptr, long eventId) { NativeHeap.set(ptr, "EventId", eventId); }
    private void nativeSetMethod(long ptr, int method) { NativeHeap.set(ptr, "Method", method); }
    private void nativeSetMinutes(long ptr, int minutes) { NativeHeap.set(ptr, "Minutes", minutes); }

    private void loadFromNative(long ptr) {
        id = nativeGetId(ptr);
        eventId = nativeGetEventId(ptr);
        method = nativeGetMethod(ptr);
        minutes = nativeGetMinutes(ptr);
    }

    private void saveToNative(long ptr) {
        nativeSetId(ptr, id);
        nativeSetEventId(ptr, eventId);
        nativeSetMethod(ptr, method);
        nativeSetMinutes(ptr, minutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The native pointer is not written; CREATOR reads the same four fields in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(eventId);
        dest.writeInt(method);
        dest.writeInt(minutes);
    }

    public static final Parcelable.Creator<CalendarReminderModel> CREATOR
            = new Parcelable.Creator<CalendarReminderModel>() {
        @Override
        public CalendarReminderModel createFromParcel(Parcel source) {
            CalendarReminderModel entity = new CalendarReminderModel();
            entity.id = source.readLong();
            entity.eventId = source.readLong();
            entity.method = source.readInt();
            entity.minutes = source.readInt();
            entity.nativePointer = 0;
            return entity;
        }

        @Override
        public CalendarReminderModel[] newArray(int size) {
            return new CalendarReminderModel[size];
        }
    };

    /**
     * Returns null for a null list; otherwise returns a list of the same size whose entries are
     * clones, each with a zero native pointer.
     */
    public static ArrayList<CalendarReminderModel> cloneList(ArrayList<CalendarReminderModel> reminders) throws CloneNotSupportedException {

        ArrayList<CalendarReminderModel> result = null;
        if (null == reminders)
            return null;
        result = new ArrayList<CalendarReminderModel>(reminders.size());
        for (CalendarReminderModel r : reminders) {
            result.add((CalendarReminderModel)r.clone());
        }
        return result;
    }

    /**
     * All other fields are primitives, so the copy from super.clone is complete. Only the pointer
     * is cleared, so the clone allocates its own record.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        CalendarReminderModel reminder = (CalendarReminderModel)super.clone();
        reminder.nativePointer = 0;
        return reminder;
    }
}
