/*
 * Carries one calendar attachment (an event uid, an original time, text content, a dirty flag and
 * an update timestamp) and moves it between three forms: an org.json object, an Android Parcel,
 * and a native record addressed through NativeHeap via the CppObject base. The constructor chosen
 * decides the source: a bare uid, a JSON object, or a native pointer that is read at once.
 * fillNative and onPopulateFromNative are the two directions of the native mapping, and refresh
 * re-reads from the pointer already held.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrizo.base.CppObject;

import org.json.JSONObject;

/**
 * 日程附件数据模型
 */
public class CalendarAttachmentModel extends CppObject implements Parcelable {

    /**
     * Local record id, kept in the native record and in the Parcel; fromJson never sets it, so an
     * instance built from JSON keeps 0.
     */
    private long id;
    private String uid;
    private long originalTime; // 原始事件时间
    private String content;
    private boolean dirty; // 记录是否修改过
    private String updatedAt;

    /**
     * Json 数据各字段名称
     */
    public interface JsonKeys {
        String JSON_KEY_UPDATED_AT = "updated_at";
    }

    public CalendarAttachmentModel(String uid) {
        this.uid = uid;
    }

    public CalendarAttachmentModel(JSONObject jAccount) {
        fromJson(jAccount);
    }

    /**
     * The pointer is stored in mPtr before populateFromNative, so refresh later re-reads the same
     * record.
     */
    public CalendarAttachmentModel(long ptr) {
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    @Override
    protected void onFreeNative(long ptr) {
        // Releases the record through NativeHeap.free, the counterpart of the NativeHeap.alloc
        // done in nativeNew via onNativeNew.
        nativeFree(ptr);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    /**
     * Missing keys fall back to org.json defaults: an empty string for uid, content and
     * updated_at, and 0 for original_time. dirty is cleared, so the instance counts as unmodified
     * right after loading.
     */
    public void fromJson(JSONObject jAccount) {
        this.uid = jAccount.optString("uid");
        this.originalTime = jAccount.optLong("original_time");
        this.content = jAccount.optString("content");
        this.updatedAt = jAccount.optString(JsonKeys.JSON_KEY_UPDATED_AT);
        this.dirty = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected CalendarAttachmentModel(Parcel in) {
        id = in.readLong();
        uid = in.readString();
        originalTime = in.readLong();
        content = in.readString();
        dirty = in.readByte() != 0;
        updatedAt = in.readString();
    }

    public static final Parcelable.Creator<CalendarAttachmentModel> CREATOR = new Parcelable.Creator<CalendarAttachmentModel>() {
        @Override
        public CalendarAttachmentModel createFromParcel(Parcel in) {
            return new CalendarAttachmentModel(in);
        }

        @Override
        public CalendarAttachmentModel[] newArray(int size) {
            return new CalendarAttachmentModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeLong(originalTime);
        dest.writeString(content);
        // The boolean travels as a single byte, 1 or 0, and the Parcel constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeString(updatedAt);
    }

    @Override
    public void refresh() {
        populateFromNative(mPtr);
    }

    /**
     * Native keys differ from the Java names: uid is stored as EventUid, originalTime as
     * InstanceStart and updatedAt as UpdateAt. dirty comes back as an int, and any value above 0
     * means true.
     */
    @Override
    protected void onPopulateFromNative(long pNativeModel) {
        id = nativeGetId(pNativeModel);
        uid = nativeGetEventUid(pNativeModel);
        originalTime = nativeGetInstanceStart(pNativeModel);
        content = nativeGetContent(pNativeModel);
        dirty = nativeGetDirty(pNativeModel) > 0;
        updatedAt = nativeGetUpdateAt(pNativeModel);
    }

    /**
     * Mirrors onPopulateFromNative with the same native keys, writing dirty as 1 or 0 so that the
     * > 0 test on reading gives the same boolean back.
     */
    @Override
    protected void fillNative(long pNativeModel) {
        nativeSetId(pNativeModel, id);
        nativeSetEventUid(pNativeModel, uid);
        nativeSetInstanceStart(pNativeModel, originalTime);
        nativeSetContent(pNativeModel, content);
        nativeSetDirty(pNativeModel, dirty ? 1 : 0);
        nativeSetUpdateAt(pNativeModel, updatedAt);
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private static long nativeNew() { return NativeHeap.alloc("CalendarAttachmentModel"); }

    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }

    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }

    private static String nativeGetEventUid(long ptr) { return NativeHeap.getString(ptr, "EventUid"); }

    private static void nativeSetEventUid(long ptr, String eventUid) { NativeHeap.set(ptr, "EventUid", eventUid); }

    private static long nativeGetInstanceStart(long ptr) { return NativeHeap.getLong(ptr, "InstanceStart"); }

    private static void nativeSetInstanceStart(long ptr, long instanceStart) { NativeHeap.set(ptr, "InstanceStart", instanceStart); }

    private static String nativeGetContent(long ptr) { return NativeHeap.getString(ptr, "Content"); }

    private static void nativeSetContent(long ptr, String content) { NativeHeap.set(ptr, "Content", content); }

    private static int nativeGetDirty(long ptr) { return NativeHeap.getInt(ptr, "Dirty"); }

    private static void nativeSetDirty(long ptr, int dirty) { NativeHeap.set(ptr, "Dirty", dirty); }

    private static String nativeGetUpdateAt(long ptr) { return NativeHeap.getString(ptr, "UpdateAt"); }

    private static void nativeSetUpdateAt(long ptr, String content) { NativeHeap.set(ptr, "UpdateAt", content); }

    /**
     * Delegates to the base clone and narrows the return type, so callers need no cast.
     */
    @Override
    public CalendarAttachmentModel clone() throws CloneNotSupportedException {
        return (CalendarAttachmentModel) super.clone();
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(long originalTime) {
        this.originalTime = originalTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
