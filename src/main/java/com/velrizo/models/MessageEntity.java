/*
 * Holds one message as Java fields and moves it between four forms: a JSON object read by
 * readFromJson, a native record reached through NativeHeap by a pointer, an Android Parcel, and
 * plain getters and setters. The native side runs through the overridden CppObject hooks:
 * onNativeNew and onFreeNative allocate and free the record, fillNative copies the fields out to
 * it, and onPopulateFromNative copies them back. fromNativePointer builds an entity from an
 * existing record, copying its fields, and then calls freeNative. The class also holds integer
 * type, status and source codes, and name arrays for showing some of them.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrizo.base.CppObject;

import org.json.JSONObject;

public class MessageEntity extends CppObject implements Parcelable {
    // common types
    public final static int TYPE_CALENDAR_COMMENT = 15;
    public final static int TYPE_CALENDAR_UPDATE = 16;
    public final static int TYPE_CALENDAR_TENTATIVE = 17;
    public final static int TYPE_LOCAL_CALENDAR_MESSAGE = 18;
    public final static int TYPE_CONTACT_NEW = 20;
    public final static int TYPE_RECENT_CONTACT_NEW = 22;
    public final static int TYPE_CODE_60 = 60;
    public final static int TYPE_CODE_61 = 61;
    public final static int TYPE_CODE_100 = 100;
    public final static int TYPE_CODE_200 = 200;
    public final static int TYPE_CODE_201 = 201;
    public final static int TYPE_CODE_202 = 202;
    public final static int TYPE_CODE_203 = 203;
    public final static int TYPE_CODE_204 = 204;
    public final static int TYPE_CODE_205 = 205;
    public final static int TYPE_CODE_206 = 206;
    public final static int TYPE_CODE_210 = 210;
    public final static int TYPE_CODE_211 = 211;
    public final static int TYPE_CODE_212 = 212;
    public final static int TYPE_CODE_213 = 213;
    public final static int TYPE_CODE_214 = 214;
    public final static int TYPE_CODE_215 = 215;
    public final static int TYPE_CODE_300 = 300;

    // message status
    public final static int STATUS_NEW = 0;
    /**
     * Each status value is also the index of its label in STATUS_NAMES, so STATUS_READ, 1, reads
     * as "Read".
     */
    public final static int STATUS_READ = 1;
    public final static int STATUS_PROCESSED = 2;
    public final static int STATUS_DELETED = 3;

    // json
    public final static String ID_JSON_KEY = "id";
    public final static String SENDER_JSON_KEY = "sender";
    /**
     * This key is looked up inside the nested sender object, not the top-level one, so it can
     * share the text "id" with ID_JSON_KEY without clashing.
     */
    public final static String SENDER_ID_JSON_KEY = "id";
    public final static String SENDER_NAME_JSON_KEY = "name";
    public final static String SENDER_AVATAR_JSON_KEY = "avatar";
    public final static String RECEIVER_ID_JSON_KEY = "receiver_id";
    public final static String VERSION_JSON_KEY = "version";
    public final static String TYPE_JSON_KEY = "type";
    public final static String STATUS_JSON_KEY = "status";
    public final static String DATA1_JSON_KEY = "data1";
    public final static String DATA2_JSON_KEY = "data2";
    public final static String DATA3_JSON_KEY = "data3";
    public final static String DATA4_JSON_KEY = "data4";
    public final static String DATA5_JSON_KEY = "data5";
    public final static String CREATED_AT_JSON_KEY = "created_at";
    public final static String UPDATED_AT_JSON_KEY = "updated_at";

    /**
     * Each native helper reads or writes one named slot of the record at msgPtr through
     * NativeHeap. The slot name a getter uses must equal the one its setter uses, or a
     * fill-then-populate round trip loses that value.
     */
    private static long nativeNew() { return NativeHeap.alloc("MessageEntity"); }
    private static void nativeFree(long msgPtr) { NativeHeap.free(msgPtr); }
    private static long nativeGetId(long msgPtr) { return NativeHeap.getLong(msgPtr, "Id"); }
    private static void nativeSetId(long msgPtr, long id) { NativeHeap.set(msgPtr, "Id", id); }
    private static long nativeGetSenderId(long msgPtr) { return NativeHeap.getLong(msgPtr, "SenderId"); }
    private static void nativeSetSenderId(long msgPtr, long senderId) { NativeHeap.set(msgPtr, "SenderId", senderId); }
    private static long nativeGetReceiverId(long msgPtr) { return NativeHeap.getLong(msgPtr, "ReceiverId"); }
    private static void nativeSetReceiverId(long msgPtr, long receiverId) { NativeHeap.set(msgPtr, "ReceiverId", receiverId); }
    private static long nativeGetVersion(long msgPtr) { return NativeHeap.getLong(msgPtr, "Version"); }
    private static void nativeSetVersion(long msgPtr, long version) { NativeHeap.set(msgPtr, "Version", version); }
    private static String nativeGetSenderName(long msgPtr) { return NativeHeap.getString(msgPtr, "SenderName"); }
    private static void nativeSetSenderName(long msgPtr, String senderName) { NativeHeap.set(msgPtr, "SenderName", senderName); }
    private static String nativeGetSenderAvatar(long msgPtr) { return NativeHeap.getString(msgPtr, "SenderAvatar"); }
    private static void nativeSetSenderAvatar(long msgPtr, String senderAvatar) { NativeHeap.set(msgPtr, "SenderAvatar", senderAvatar); }
    private static int nativeGetType(long msgPtr) { return NativeHeap.getInt(msgPtr, "Type"); }
    private static void nativeSetType(long msgPtr, int type) { NativeHeap.set(msgPtr, "Type", type); }
    private static int nativeGetStatus(long msgPtr) { return NativeHeap.getInt(msgPtr, "Status"); }
    private static void nativeSetStatus(long msgPtr, int status) { NativeHeap.set(msgPtr, "Status", status); }
    private static String nativeGetData1(long msgPtr) { return NativeHeap.getString(msgPtr, "Data1"); }
    private static void nativeSetData1(long msgPtr, String data1) { NativeHeap.set(msgPtr, "Data1", data1); }
    private static String nativeGetData2(long msgPtr) { return NativeHeap.getString(msgPtr, "Data2"); }
    private static void nativeSetData2(long msgPtr, String data2) { NativeHeap.set(msgPtr, "Data2", data2); }
    private static String nativeGetData3(long msgPtr) { return NativeHeap.getString(msgPtr, "Data3"); }
    private static void nativeSetData3(long msgPtr, String data3) { NativeHeap.set(msgPtr, "Data3", data3); }
    private static String nativeGetData4(long msgPtr) { return NativeHeap.getString(msgPtr, "Data4"); }
    private static void nativeSetData4(long msgPtr, String data4) { NativeHeap.set(msgPtr, "Data4", data4); }
    private static String nativeGetData5(long msgPtr) { return NativeHeap.getString(msgPtr, "Data5"); }
    private static void nativeSetData5(long msgPtr, String data5) { NativeHeap.set(msgPtr, "Data5", data5); }
    private static String nativeGetCreatedAt(long msgPtr) { return NativeHeap.getString(msgPtr, "CreatedAt"); }
    private static void nativeSetCreatedAt(long msgPtr, String createdAt) { NativeHeap.set(msgPtr, "CreatedAt", createdAt); }
    private static String nativeGetUpdatedAt(long msgPtr) { return NativeHeap.getString(msgPtr, "UpdatedAt"); }
    private static void nativeSetUpdatedAt(long msgPtr, String updatedAt) { NativeHeap.set(msgPtr, "UpdatedAt", updatedAt); }

    /**
     * -1 marks an id that has not been set. readFromJson stores 0 instead when the key is missing,
     * because optLong defaults to 0.
     */
    private long id = -1;
    private long senderId = -1;
    private long receiverId = -1;
    private long version = -1;
    /**
     * Starts as an empty string, but the long constructor and the parcel reader store whatever
     * they are given, so the field can still end up null.
     */
    private String senderName = "";
    /**
     * The default and long constructors leave this null. Only readFromJson, setSenderAvatar, the
     * parcel reader and the native reader set it.
     */
    private String senderAvatar;
    private int type;
    private int status;
    private String data1;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String createdAt;
    private String updatedAt;

    public MessageEntity() { }

    /**
     * Stores the pointer in the inherited mPtr before populating, so the Java fields start as a
     * copy of that native record.
     */
    public MessageEntity(long msgPtr) {
        mPtr = msgPtr;
        populateFromNative(msgPtr);
    }

    /**
     * Takes every field except senderAvatar, which stays null.
     */
    public MessageEntity(long id, long senderId, long receiverId, long version, String senderName,
                         int type, int status, String data1, String data2, String data3,
                         String data4, String data5, String createdAt, String updatedAt) {
        this.id = id;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.version = version;
        this.senderName = senderName;
        this.type = type;
        this.status = status;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public MessageEntity(JSONObject o) {
        readFromJson(o);
    }

    public String getData1() {
        return data1;
    }

    /**
     * Parses data2 as a decimal long. It throws NumberFormatException when data2 is null, empty or
     * not numeric, which includes the empty string that readFromJson stores when the data2 key is
     * missing.
     */
    public long getData2AsLong () {
        return Long.parseLong(data2);
    }

    /**
     * Uses the same parsing and has the same failure cases as getData2AsLong, applied to data3.
     */
    public long getData3AsLong () {
        return Long.parseLong(data3);
    }

    public String getData4() {
        return data4;
    }

    /** The data4 payload (JSON text), as the notification builders read it. */
    public String getData42() {
        return data4;
    }

    /**
     * Returns the same field as getId.
     */
    public long getMessageId() {
        return id;
    }

    /** Creation time of the message, the order messages are listed in. */
    public String getMessageTime() {
        return createdAt;
    }

    /** The name shown for the person the message comes from. */
    public String getDisplayName() {
        return senderName;
    }

    /**
     * Missing top-level keys become 0 for numbers and "" for strings. For example,
     * {"id":5,"sender":{"name":"A"}} gives id 5, senderName "A", senderId 0, type 0 and data1 "".
     */
    public void readFromJson(JSONObject o) {
        id = o.optLong(ID_JSON_KEY);
        // The sender object must be present. optJSONObject returns null when the key is absent,
        // and the next line calls a method on the result.
        JSONObject senderObj = o.optJSONObject(SENDER_JSON_KEY);
        senderId = senderObj.optLong(SENDER_ID_JSON_KEY);
        senderName = senderObj.optString(SENDER_NAME_JSON_KEY);
        senderAvatar = senderObj.optString(SENDER_AVATAR_JSON_KEY);
        receiverId = o.optLong(RECEIVER_ID_JSON_KEY);
        version = o.optLong(VERSION_JSON_KEY);
        type = o.optInt(TYPE_JSON_KEY);
        status = o.optInt(STATUS_JSON_KEY);
        data1 = o.optString(DATA1_JSON_KEY);
        data2 = o.optString(DATA2_JSON_KEY);
        data3 = o.optString(DATA3_JSON_KEY);
        data4 = o.optString(DATA4_JSON_KEY);
        data5 = o.optString(DATA5_JSON_KEY);
        createdAt = o.optString(CREATED_AT_JSON_KEY);
        updatedAt = o.optString(UPDATED_AT_JSON_KEY);
    }

    @Override
    protected long onNativeNew() {
        // Allocates an empty record in NativeHeap; fillNative is what copies the field values into
        // it.
        return nativeNew();
    }


    @Override
    protected void onFreeNative(long mPtr) {
        // The parameter shadows the inherited mPtr field, so the record freed is the one passed
        // in.
        nativeFree(mPtr);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    /**
     * Writes all fifteen fields into the record under the same slot names that
     * onPopulateFromNative reads, so a fill followed by a populate gives back the same values.
     */
    @Override
    protected void fillNative(long mPtr) {
        nativeSetId(mPtr, id);
        nativeSetSenderId(mPtr, senderId);
        nativeSetSenderAvatar(mPtr, senderAvatar);
        nativeSetSenderName(mPtr, senderName);
        nativeSetReceiverId(mPtr, receiverId);
        nativeSetVersion(mPtr, version);
        nativeSetType(mPtr, type);
        nativeSetStatus(mPtr, status);
        nativeSetData1(mPtr, data1);
        nativeSetData2(mPtr, data2);
        nativeSetData3(mPtr, data3);
        nativeSetData4(mPtr, data4);
        nativeSetData5(mPtr, data5);
        nativeSetCreatedAt(mPtr, createdAt);
        nativeSetUpdatedAt(mPtr, updatedAt);

    }

    /**
     * Overwrites every field from the record, the inverse of fillNative. A field added to one of
     * the two must be added to the other.
     */
    @Override
    protected void onPopulateFromNative(long mPtr) {
        id = nativeGetId(mPtr);
        senderId = nativeGetSenderId(mPtr);
        senderAvatar = nativeGetSenderAvatar(mPtr);
        senderName = nativeGetSenderName(mPtr);
        receiverId = nativeGetReceiverId(mPtr);
        version = nativeGetVersion(mPtr);
        type = nativeGetType(mPtr);
        status = nativeGetStatus(mPtr);
        data1 = nativeGetData1(mPtr);
        data2 = nativeGetData2(mPtr);
        data3 = nativeGetData3(mPtr);
        data4 = nativeGetData4(mPtr);
        data5 = nativeGetData5(mPtr);
        createdAt = nativeGetCreatedAt(mPtr);
        updatedAt = nativeGetUpdatedAt(mPtr);

    }

    /**
     * 0 states that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in CREATOR.createFromParcel. Parcel values
     * are positional, so moving or adding a field in one place but not the other shifts every
     * later value.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(senderId);
        out.writeLong(receiverId);
        out.writeLong(version);
        out.writeString(senderName);
        out.writeString(senderAvatar);
        out.writeInt(type);
        out.writeInt(status);
        out.writeString(data1);
        out.writeString(data2);
        out.writeString(data3);
        out.writeString(data4);
        out.writeString(data5);
        out.writeString(createdAt);
        out.writeString(updatedAt);

    }

    /**
     * Starts from the default constructor and then reads the fields in exactly the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {
        public MessageEntity createFromParcel(Parcel in) {
            MessageEntity msg = new MessageEntity();
            msg.id = in.readLong();
            msg.senderId = in.readLong();
            msg.receiverId = in.readLong();
            msg.version = in.readLong();
            msg.senderName = in.readString();
            msg.senderAvatar = in.readString();
            msg.type = in.readInt();
            msg.status = in.readInt();
            msg.data1 = in.readString();
            msg.data2 = in.readString();
            msg.data3 = in.readString();
            msg.data4 = in.readString();
            msg.data5 = in.readString();
            msg.createdAt = in.readString();
            msg.updatedAt = in.readString();
            return msg;
        }

        // Parcelable needs this to create typed arrays; the array it returns holds only nulls.
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };

    /**
     * Each source code is the index of its label in SOURCE_NAMES, so SOURCE_CALENDAR, 2, reads as
     * "Calendar".
     */
    public final static int SOURCE_NONE = 0;
    public final static int SOURCE_CONTACT = 1;
    public final static int SOURCE_CALENDAR = 2;
    public final static String[] SOURCE_NAMES = new String[]{"None", "Contact", "Calendar"};

    public final static int NO_VALUE = -1;

    // message types
    public final static int FRIEND_APPLY = 0;
    public final static int FRIEND_ACCEPT = 1;
    public final static int FRIEND_RECOMMENDATION = 2;
    public final static int FRIEND_DELETE = 3;

    public final static int CALENDAR_APPLY = 6;
    public final static int CALENDAR_ACCEPT_APPLY = 7;
    public final static int CALENDAR_REFUSE_APPLY = 8;
    public final static int CALENDAR_INVITE = 9;
    public final static int CALENDAR_RESCHEDULE = 10;
    public final static int CALENDAR_ACCEPT_INVITE = 11;
    public final static int CALENDAR_REFUSE_INVITE = 12;
    public final static int CALENDAR_CANCEL = 13;
    public final static int CALENDAR_MESSAGE_KIND_14 = 14;

    public final static String[] TYPE_NAMES = new String[]{
            "Friend Apply", "Friend Accept", "Friend Recommendation", "Friend Delete",
            "Unknown", "Unknown", "Unknown",
            "Calendar Apply", "Calendar Accept Apply", "Calendar Refuse Apply", "Calendar Invite",
            "Calendar Reschedule", "Calendar Accept Invite", "Calendar Refuse Invite", "Calendar Cancel",
            "Calendar Comment", "Calendar Update", "Calendar Tentative", "Calendar Local Calendar Message",
            "Unknown", "Calendar Contact New", "Unknown", "Calendar Recent Contact New"
    };

    /**
     * Returns the same value as getMessageId.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderUid) {
        this.senderId = senderUid;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverUid) {
        this.receiverId = receiverUid;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String sender_name) {
        this.senderName = sender_name;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int kind) {
        this.type = kind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the same field as getData1.
     */
    public String getData1String() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    /**
     * Returns the same field as getData4 and getData42.
     */
    public String getData4String() {
        return data4;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public String getData5() {
        return data5;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String created_at) {
        this.createdAt = created_at;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updated_at) {
        this.updatedAt = updated_at;
    }

    /**
     * Indexed by the STATUS_ codes 0 to 3. A status outside that range has no entry here.
     */
    public static final String[] STATUS_NAMES = new String[]{"New", "Read", "Processed", "Deleted"};

    // factory method
    public static MessageEntity fromNativePointer(long nativePtr) {
        // A pointer of zero or below returns null without touching NativeHeap.
        MessageEntity mo = null;
        if (nativePtr > 0) {
            // The constructor has already copied every field into Java, so after freeNative the
            // returned entity still holds all its values.
            mo = new MessageEntity(nativePtr);
            mo.freeNative();
        }
        return mo;
    }

}
