/*
 * Marks one occurrence of an event as completed: the event uid, the start time of that instance, a
 * deleted flag and a record id. A model can be loaded from a NativeHeap record, read from JSON, or
 * rebuilt from a Parcel. The JSON route fills the uid, instance start and deleted flag but never
 * the record id. fillNative and onPopulateFromNative map the four fields to the same four slots.
 * writeToParcel and the Parcel constructor must keep one field order.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrizo.base.CppObject;

import org.json.JSONObject;

public class CalendarCompletionModel extends CppObject implements Parcelable {
    private long recordId;
    private String eventUid;
    private long instanceStart;
    /**
     * Read from the JSON key content, stored natively as 1 or 0, and sent through a Parcel as one
     * byte.
     */
    private boolean deleted;

    public CalendarCompletionModel(long ptr) {
        super();

        mPtr = ptr;
        populateFromNative(mPtr);
    }

    /**
     * No record is loaded here, so recordId stays 0 until it is set or the model is populated from
     * native.
     */
    public CalendarCompletionModel(JSONObject jsonObject) {
        super();
        readFromJson(jsonObject);
    }

    /**
     * Only the uid is set; the instance start is 0 and deleted is false.
     */
    public CalendarCompletionModel(String uid) {
        super();

        eventUid = uid;
    }

    /**
     * Missing keys give "", 0 and false. recordId is left untouched, so calling this again on a
     * loaded model keeps its id.
     */
    public void readFromJson(JSONObject jsonObject) {
        eventUid = jsonObject.optString("uid");
        instanceStart = jsonObject.optLong("original_time");
        deleted = jsonObject.optBoolean("content");
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    private static long nativeNew() { return NativeHeap.alloc("CalendarCompletionModel"); }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }

    private static long nativeGetInstanceStart(long ptr) { return NativeHeap.getLong(ptr, "InstanceStart"); }

    private static String nativeGetEventUid(long ptr) { return NativeHeap.getString(ptr, "EventUid"); }

    private static int nativeGetDeleted(long ptr) { return NativeHeap.getInt(ptr, "Deleted"); }

    @Override
    protected void onPopulateFromNative(long ptr) {
        recordId = nativeGetId(ptr);
        instanceStart = nativeGetInstanceStart(ptr);
        eventUid = nativeGetEventUid(ptr);
        // Any positive value counts as deleted; fillNative only ever writes 1 or 0.
        deleted = nativeGetDeleted(ptr) > 0;
    }

    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }

    private static void nativeSetEventUid(long ptr, String uid) { NativeHeap.set(ptr, "EventUid", uid); }

    private static void nativeSetInstanceStart(long ptr, long instanceStart) { NativeHeap.set(ptr, "InstanceStart", instanceStart); }

    private static void nativeSetDeleted(long ptr, int deleted) { NativeHeap.set(ptr, "Deleted", deleted); }

    @Override
    protected void fillNative(long ptr) {
        nativeSetId(ptr, recordId);
        nativeSetEventUid(ptr, eventUid);
        nativeSetInstanceStart(ptr, instanceStart);
        nativeSetDeleted(ptr, deleted ? 1 : 0);
    }

    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    @Override
    public void onFreeNative(long ptr) {
        nativeFree(ptr);
    }

    @Override
    public CalendarCompletionModel clone() throws CloneNotSupportedException {
        CalendarCompletionModel model = (CalendarCompletionModel) super.clone();

        return model;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long id) {
        this.recordId = id;
    }

    public String getEventUid() {
        return eventUid;
    }

    public void setEventUid(String uid) {
        this.eventUid = uid;
    }

    public long getInstanceStart() {
        return instanceStart;
    }

    public void setInstanceStart(long instanceStart) {
        this.instanceStart = instanceStart;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out in this order and one byte holds the flag; the Parcel constructor must
        // read them in exactly this sequence.
        dest.writeLong(this.recordId);
        dest.writeString(this.eventUid);
        dest.writeLong(this.instanceStart);
        dest.writeByte((byte) (deleted ? 1 : 0));
    }

    /**
     * Reads in the order writeToParcel wrote. Any non-zero byte counts as deleted. No native
     * record is attached.
     */
    protected CalendarCompletionModel(Parcel in) {
        this.recordId = in.readLong();
        this.eventUid = in.readString();
        this.instanceStart = in.readLong();
        this.deleted = in.readByte() != 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances and to size arrays of them.
     */
    public static final Creator<CalendarCompletionModel> CREATOR = new Creator<CalendarCompletionModel>() {
        @Override
        public CalendarCompletionModel createFromParcel(Parcel source) {
            return new CalendarCompletionModel(source);
        }

        @Override
        public CalendarCompletionModel[] newArray(int size) {
            return new CalendarCompletionModel[size];
        }
    };
}
