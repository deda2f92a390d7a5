/*
 * Represents one assistant conversation message whose detail string carries a JSON payload
 * interpreted by conversationType and type. Route messages of setup or result type hold an
 * AssistantRouteModel encoded with Gson, and route user-response messages hold an object with a
 * content string; the readers return null for other combinations and setRouteModel ignores them.
 * Fields are copied between the object and a NativeHeap record through the CppObject hooks
 * onPopulateFromNative and fillNative, which read and write the same eleven fields.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import com.google.gson.annotations.SerializedName;
import com.velrizo.base.CppObject;
import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.data.GsonHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NoProguard
public class AssistantMessageModel extends CppObject {
    /**
     * The only conversation type defined here; route and response-content accessors act only on
     * messages with this conversationType.
     */
    public static final int CONVERSATION_TYPE_ROUTE = 0;

    public static final int SENDER_TYPE_SYSTEM = 0;
    public static final int SENDER_TYPE_USER = 1;

    /**
     * Values stored in type: setup and result carry a route payload, and a user response carries a
     * content payload.
     */
    public static final int TYPE_SETUP = 0;
    public static final int TYPE_USER_RESPONSE = 1;
    public static final int TYPE_RESULT = 2;
    public static final int TYPE_ERROR = 3;

    /**
     * Has no SerializedName, unlike conversationId, which takes the JSON "id" key.
     */
    private long id;

    /**
     * Gson maps the JSON key "id" to this conversation id, not to the id field.
     */
    @SerializedName(value = "id")
    private long conversationId;

    @SerializedName(value = "detail")
    private String detail;

    @SenderType
    private int senderType;

    @Type
    private int type;

    @SerializedName(value = "uid")
    private String eventUid;

    @SerializedName(value = "original_time")
    private long eventOriginalTime;

    private String eventTitle;

    @SerializedName(value = "start")
    private long eventStart;

    /**
     * Mapped to the "event_type" key; the full constructor takes it as calendarEventType.
     */
    @ConversationType
    @SerializedName(value = "event_type")
    private int conversationType;

    @SerializedName(value = "confirmed")
    private int confirmed;

    /**
     * Parameter order puts type before senderType, and calendarEventType is stored in
     * conversationType.
     */
    public AssistantMessageModel(long id, long conversationId, String detail, int type,int senderType, String uid, long origTime, String title, long start, int calendarEventType, int confirmed) {
        this.id = id;
        this.conversationId = conversationId;
        this.detail = detail;
        this.type = type;
        this.senderType = senderType;
        this.eventUid = uid;
        this.eventOriginalTime = origTime;
        this.eventTitle = title;
        this.eventStart = start;
        this.conversationType = calendarEventType;
        this.confirmed = confirmed;
    }

    public AssistantMessageModel() {
    }

    /**
     * Adopts an existing native record as mPtr and copies its fields in.
     */
    public AssistantMessageModel(long nativeHandle) {
        this.mPtr = nativeHandle;
        populateFromNative(nativeHandle);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    /**
     * Any positive value counts, so 2 is confirmed as well as 1.
     */
    public boolean isConfirmed() {
        return confirmed > 0;
    }

    /**
     * Parses a new AssistantRouteModel from detail on each call, so changes to the returned object
     * persist only after setRouteModel. Returns null for other conversation types and for
     * user-response or error messages.
     */
    public AssistantRouteModel getRouteModel() {
        if (conversationType == CONVERSATION_TYPE_ROUTE
            && (type == TYPE_SETUP || type == TYPE_RESULT)) {
            return GsonHelper.getGson().fromJson(detail, AssistantRouteModel.class);
        }
        return null;
    }

    /**
     * Ignores the call for messages that getRouteModel would not parse, leaving detail unchanged.
     */
    public void setRouteModel(AssistantRouteModel routeModel) {
        if (conversationType == CONVERSATION_TYPE_ROUTE
            && (type == TYPE_SETUP || type == TYPE_RESULT)) {
            detail = GsonHelper.getGson().toJson(routeModel);
        }
    }

    private static final String KEY_CONTENT = "content";
    /**
     * Returns null when the types do not match or detail is not valid JSON, and an empty string
     * when the content key is absent.
     */
    public String getResponseContent() {
        if (conversationType == CONVERSATION_TYPE_ROUTE && type == TYPE_USER_RESPONSE) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(detail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                return jsonObject.optString(KEY_CONTENT);
            }
        }
        return null;
    }

    /**
     * Writes {"content": ...} regardless of type, replacing any route payload; getResponseContent
     * reads it back only for route user-response messages.
     */
    public void setResponseContent(String content) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_CONTENT, content);
        detail = GsonHelper.getGson().toJson(map);
    }

    /**
     * Copies this message through the inherited clone, then resets id to 0 and detail to null and
     * sets the given sender and type, keeping the conversation, event fields, conversationType and
     * confirmed. Returns null if cloning throws.
     */
    public AssistantMessageModel generateSameConversationInstance(@SenderType int userType, @Type int type) {
        AssistantMessageModel clone = null;
        try {
            clone = (AssistantMessageModel) super.clone();
            clone.setId(0);
            clone.setType(type);
            clone.setSenderType(userType);
            clone.setDetail(null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Reads the route payload, applies the travel type, and writes back the model that
     * setTravelType returns; does nothing when the message holds no route payload.
     */
    public void changeTravelType(int travelType) {
        AssistantRouteModel routeModel = this.getRouteModel();
        if (routeModel != null) {
            routeModel = routeModel.setTravelType(travelType);
            this.setRouteModel(routeModel);
        }
    }

    /**
     * Allocation and freeing go through NativeHeap under the type name used by nativeNew.
     */
    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long nativeHandle) {
        nativeFree(nativeHandle);
    }

    /**
     * Reads the same eleven fields that fillNative writes, using matching name strings.
     */
    @Override
    protected void onPopulateFromNative(long nativeHandle) {
        id = nativeGetId(nativeHandle);
        conversationId = nativeGetConversationId(nativeHandle);
        detail = nativeGetDetail(nativeHandle);
        type = nativeGetType(nativeHandle);
        senderType = nativeGetSenderType(nativeHandle);
        eventUid = nativeGetEventUid(nativeHandle);
        eventOriginalTime = nativeGetEventOriginalTime(nativeHandle);
        eventTitle = nativeGetEventTitle(nativeHandle);
        eventStart = nativeGetEventStart(nativeHandle);
        conversationType = nativeGetConversationType(nativeHandle);
        confirmed = nativeGetConfirmed(nativeHandle);

    }

    @Override
    protected void fillNative(long nativeHandle) {
        nativeSetId(nativeHandle, id);
        nativeSetConversationId(nativeHandle, conversationId);
        nativeSetDetail(nativeHandle, detail);
        nativeSetType(nativeHandle, type);
        nativeSetSenderType(nativeHandle, senderType);
        nativeSetEventUid(nativeHandle, eventUid);
        nativeSetEventOriginalTime(nativeHandle, eventOriginalTime);
        nativeSetEventTitle(nativeHandle, eventTitle);
        nativeSetEventStart(nativeHandle, eventStart);
        nativeSetConversationType(nativeHandle, conversationType);
        nativeSetConfirmed(nativeHandle, confirmed);
    }

    /**
     * Source-retention markers with no members: they label which int constant family a value
     * belongs to and are dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SenderType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConversationType {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(@SenderType int senderType) {
        this.senderType = senderType;
    }

    public String getEventUid() {
        return eventUid;
    }

    public void setEventUid(String uid) {
        this.eventUid = uid;
    }

    public long getEventOriginalTime() {
        return eventOriginalTime;
    }

    public void setEventOriginalTime(long originalTime) {
        this.eventOriginalTime = originalTime;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String title) {
        this.eventTitle = title;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long start) {
        this.eventStart = start;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(@ConversationType int calendarEventType) {
        this.conversationType = calendarEventType;
    }

    /**
     * Each accessor reads or writes one named field on the NativeHeap record; a setter and its
     * getter must share a name string.
     */
    private static long nativeNew() { return NativeHeap.alloc("AssistantMessageModel"); }

    private static void nativeFree(long nativePtr) { NativeHeap.free(nativePtr); }

    private static int nativeGetConfirmed(long nativePtr) { return NativeHeap.getInt(nativePtr, "Confirmed"); }

    private static long nativeGetConversationId(long nativePtr) { return NativeHeap.getLong(nativePtr, "ConversationId"); }

    private static int nativeGetConversationType(long nativePtr) { return NativeHeap.getInt(nativePtr, "ConversationType"); }

    private static String nativeGetDetail(long nativePtr) { return NativeHeap.getString(nativePtr, "Detail"); }

    private static long nativeGetEventOriginalTime(long nativePtr) { return NativeHeap.getLong(nativePtr, "EventOriginalTime"); }

    private static long nativeGetEventStart(long nativePtr) { return NativeHeap.getLong(nativePtr, "EventStart"); }

    private static String nativeGetEventTitle(long nativePtr) { return NativeHeap.getString(nativePtr, "EventTitle"); }

    private static String nativeGetEventUid(long nativePtr) { return NativeHeap.getString(nativePtr, "EventUid"); }

    private static long nativeGetId(long nativePtr) { return NativeHeap.getLong(nativePtr, "Id"); }

    private static int nativeGetSenderType(long nativePtr) { return NativeHeap.getInt(nativePtr, "SenderType"); }

    private static int nativeGetType(long nativePtr) { return NativeHeap.getInt(nativePtr, "Type"); }

    private static void nativeSetConfirmed(long nativePtr, int confirmed) { NativeHeap.set(nativePtr, "Confirmed", confirmed); }

    private static void nativeSetConversationId(long nativePtr, long conversationId) { NativeHeap.set(nativePtr, "ConversationId", conversationId); }

    private static void nativeSetConversationType(long nativePtr, int conversationType) { NativeHeap.set(nativePtr, "ConversationType", conversationType); }

    private static void nativeSetDetail(long nativePtr, String detail) { NativeHeap.set(nativePtr, "Detail", detail); }

    private static void nativeSetEventOriginalTime(long nativePtr, long originalTime) { NativeHeap.set(nativePtr, "EventOriginalTime", originalTime); }

    private static void nativeSetEventStart(long nativePtr, long start) { NativeHeap.set(nativePtr, "EventStart", start); }

    private static void nativeSetEventTitle(long nativePtr, String title) { NativeHeap.set(nativePtr, "EventTitle", title); }

    private static void nativeSetEventUid(long nativePtr, String uid) { NativeHeap.set(nativePtr, "EventUid", uid); }

    private static void nativeSetId(long nativePtr, long id) { NativeHeap.set(nativePtr, "Id", id); }

    private static void nativeSetSenderType(long nativePtr, int senderType) { NativeHeap.set(nativePtr, "SenderType", senderType); }

    private static void nativeSetType(long nativePtr, int type) { NativeHeap.set(nativePtr, "Type", type); }

}
