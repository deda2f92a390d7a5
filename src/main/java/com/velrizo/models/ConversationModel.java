/*
 * Holds one conversation record as Java fields and copies it to and from a native record reached
 * through NativeHeap by a long handle. Data comes either from a JSON object via populateFromJson
 * or from an existing handle via the long constructor, which reads every field at once. getNative
 * writes the Java fields back out and allocates a record first if no handle is held. freeNative
 * releases the handle and finalize calls it, so an instance frees whichever handle it stores.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import org.json.JSONObject;

public class ConversationModel {
    /**
     * Keys read by populateFromJson, one per field below.
     */
    public static final String CONVERSATION_ID_KEY = "conversation_id";
    public static final String EVENT_ID_KEY = "event_id";
    public static final String UID_KEY = "uid";
    public static final String ORIGINAL_TIME_KEY = "original_time";
    public static final String CREATED_AT_KEY = "created_at";
    public static final String UPDATED_AT_KEY = "updated_at";

    private String createdAt;
    private String uid;
    private String updatedAt;
    /**
     * -1 marks an id that was never set, but populateFromJson replaces it with 0 when the key is
     * absent, because optLong defaults to 0.
     */
    private long conversationId = -1;
    private long originalTime;
    private long eventId = -1;

    /**
     * Handle into NativeHeap; 0 or below means none is held. The JSON constructor leaves it at 0,
     * so getNative allocates on first use.
     */
    private long nativePtr;

    /**
     * Stores the given handle, so this object's finalize later frees it through freeNative.
     */
    public ConversationModel(long nativePtr) {
        this.nativePtr = nativePtr;
        populateFromNative(nativePtr);
    }

    public ConversationModel(JSONObject jsonObject) {
        populateFromJson(jsonObject);
    }

    @Override
    protected void finalize() {
        freeNative();
    }

    /**
     * Allocates lazily and rewrites every field on each call, so setter changes made since the
     * last call reach the native record. Example: with nativePtr 0 the first call allocates, then
     * fills; a second call only fills the same handle.
     */
    public long getNative() {
        if (nativePtr <= 0) {
            nativePtr = nativeNew();
        }
        fillNative(nativePtr);
        return nativePtr;
    }

    public void freeNative() {
        // Zeroing after the free turns a second call, such as the one from finalize, into a no-op.
        if (nativePtr > 0) {
            nativeFree(nativePtr);
            nativePtr = 0;
        }
    }

    public void populateFromJson(JSONObject jsonObject) {
        // For missing keys optLong gives 0 and optString gives an empty string, so after this call
        // no field is null or left at -1.
        conversationId = jsonObject.optLong(CONVERSATION_ID_KEY);
        eventId = jsonObject.optLong(EVENT_ID_KEY);
        uid = jsonObject.optString(UID_KEY);
        originalTime = jsonObject.optLong(ORIGINAL_TIME_KEY);
        createdAt = jsonObject.optString(CREATED_AT_KEY);
        updatedAt = jsonObject.optString(UPDATED_AT_KEY);
    }

    public void populateFromNative(long nativePtr) {
        // Reads from the handle passed in without storing it; only the constructor records a
        // handle.
        conversationId = nativeGetId(nativePtr);
        eventId = nativeGetEventId(nativePtr);
        uid = nativeGetUid(nativePtr);
        originalTime = nativeGetOriginalTime(nativePtr);
        createdAt = nativeGetCreatedAt(nativePtr);
        updatedAt = nativeGetUpdatedAt(nativePtr);
    }

    public void fillNative(long nativePtr) {
        // Writes to whatever handle is passed, which need not be this object's nativePtr.
        nativeSetId(nativePtr, conversationId);
        nativeSetEventId(nativePtr, eventId);
        nativeSetUid(nativePtr, uid);
        nativeSetOriginalTime(nativePtr, originalTime);
        nativeSetCreatedAt(nativePtr, createdAt);
        nativeSetUpdatedAt(nativePtr, updatedAt);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(long originalTime) {
        this.originalTime = originalTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Each wrapper names one native field by a string key, and a getter and its setter use the
     * same key.
     */
    private static long nativeNew() { return NativeHeap.alloc("ConversationModel"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }
    private static long nativeGetEventId(long ptr) { return NativeHeap.getLong(ptr, "EventId"); }
    private static void nativeSetEventId(long ptr, long eventId) { NativeHeap.set(ptr, "EventId", eventId); }
    private static String nativeGetUid(long ptr) { return NativeHeap.getString(ptr, "Uid"); }
    private static void nativeSetUid(long ptr, String uid) { NativeHeap.set(ptr, "Uid", uid); }
    private static long nativeGetOriginalTime(long ptr) { return NativeHeap.getLong(ptr, "OriginalTime"); }
    private static void nativeSetOriginalTime(long ptr, long originalTime) { NativeHeap.set(ptr, "OriginalTime", originalTime); }
    private static String nativeGetCreatedAt(long ptr) { return NativeHeap.getString(ptr, "CreatedAt"); }
    private static void nativeSetCreatedAt(long ptr, String createdAt) { NativeHeap.set(ptr, "CreatedAt", createdAt); }
    private static String nativeGetUpdatedAt(long ptr) { return NativeHeap.getString(ptr, "UpdatedAt"); }
    private static void nativeSetUpdatedAt(long ptr, String updatedAt) { NativeHeap.set(ptr, "UpdatedAt", updatedAt); }
}
