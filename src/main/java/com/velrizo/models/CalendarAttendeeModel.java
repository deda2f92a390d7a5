/*
 * Represents one calendar attendee and converts it between five forms: server JSON, a database
 * Cursor and ContentValues, a ContactEntity, an Android Parcel, and a native record reached
 * through NativeHeap via the CppObject base. Each constructor runs one apply method over the
 * public fields, and applyEvent can then bind the attendee to a parent event's id and uid.
 * compareTo and sortAttendees share their ordering through getSortRank, while equality and hashing
 * depend on attendeeId alone. The cursor path relies on the column order of PROJECTION.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velrizo.base.CppObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日程出席者模型
 */
public class CalendarAttendeeModel extends CppObject implements Parcelable, Comparable {

    /**
     * Row id from the cursor's _id column or the native Id key; it stays -1 until one of those
     * supplies a value.
     */
    public long recordId = -1;
    public String uid = null;
    public long originalTime = 0;
    /**
     * Starts as required, but applyJson overwrites it with 0 when participant_type is absent,
     * because optInt without a fallback returns 0.
     */
    public int attendeeType = PARTICIPANT_TYPE_REQUIRED;
    public long attendeeId = -1;
    public String displayName = null;
    public String contactInfo = null;
    public int type = TYPE_NONE;
    public int role = RELATIONSHIP_ATTENDEE;
    public int status = STATUS_ACCEPTED;
    public String uri = null;
    public String avatar = null;
    public long eventId = -1;
    public long activityId = -1;
    /**
     * Set only by applyContact. It is neither parcelled nor stored natively, so instances rebuilt
     * from a Parcel, a cursor or a native record have null here.
     */
    public ContactEntity contact;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String SELECTION_BY_EVENT_ID = COLUMN_EVENT_ID + "=?";

    /**
     * The name of the attendee.
     * <P>Type: TEXT</P>
     */
    public static final String COLUMN_ATTENDEE_NAME = "attendeeName";

    /**
     * The email address of the attendee.
     * <P>Type: TEXT</P>
     */
    public static final String COLUMN_ATTENDEE_EMAIL = "attendeeEmail";

    /**
     * The attendance status of the attendee.  See STATUS_* constants for
     * possible values.
     * <P>Type: INTEGER (one of {@link #STATUS_NONE}, {@link #STATUS_ACCEPTED},
     *   {@link #STATUS_DECLINED}, {@link #STATUS_INVITED},
     *   {@link #STATUS_TENTATIVE})</P>
     */
    public static final String COLUMN_ATTENDEE_STATUS = "attendeeStatus";

    /**
     * The relationship of the attendee to the user.  See RELATIONSHIP_* constants for
     * possible values.
     * <P>Type: INTEGER (one of {@link #RELATIONSHIP_ATTENDEE},
     * {@link #RELATIONSHIP_ORGANIZER} or {@link #RELATIONSHIP_PERFORMER})</P>
     */
    public static final String COLUMN_ATTENDEE_RELATIONSHIP = "attendeeRelationship";

    /**
     * The type of attendee.  See TYPE_* constants for
     * possible values.
     * <P>Type: INTEGER (one of {@link #TYPE_NONE}, {@link #TYPE_REQUIRED},
     *   {@link #TYPE_OPTIONAL})</P>
     */
    public static final String COLUMN_ATTENDEE_TYPE = "attendeeType";

    /**
     * Chosen once at class load from the running SDK level, so on releases before Jelly Bean the
     * same constant names a different column; PROJECTION and toContentValues both pick up the
     * choice.
     */
    public static final String COLUMN_ATTENDEE_IDENTITY = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ? "attendeeIdentity" : "attendee_contact_id";
    public static final String COLUMN_ATTENDEE_ID_NAMESPACE = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ? "attendeeIdNamespace" : "attendeePhoneNumber";

    /**
     * applyCursor reads by position, so this order is a contract: 0 _id, 1 event_id, 2 name, 3
     * email, 4 status, 5 relationship, 6 type, 7 identity, 8 id namespace. Inserting or reordering
     * an entry shifts every index used there.
     */
    public static final String[] PROJECTION = new String[]{CalendarAttendeeModel.COLUMN_ID, CalendarAttendeeModel.COLUMN_EVENT_ID, CalendarAttendeeModel.COLUMN_ATTENDEE_NAME, CalendarAttendeeModel.COLUMN_ATTENDEE_EMAIL, CalendarAttendeeModel.COLUMN_ATTENDEE_STATUS, CalendarAttendeeModel.COLUMN_ATTENDEE_RELATIONSHIP, CalendarAttendeeModel.COLUMN_ATTENDEE_TYPE, CalendarAttendeeModel.COLUMN_ATTENDEE_IDENTITY, CalendarAttendeeModel.COLUMN_ATTENDEE_ID_NAMESPACE};

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_DECLINED = 2;
    public static final int STATUS_INVITED = 3;
    public static final int STATUS_TENTATIVE = 4;
    public static final int STATUS_DELEGATED = 5;
    public static final int STATUS_UNKNOWN = 6;
    public static final int STATUS_PENDING = 7;
    public static final int STATUS_COMPLETED = 8;

    public CalendarAttendeeModel() {
        super();
    }

    public CalendarAttendeeModel(long ptr) {
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    public CalendarAttendeeModel(JSONObject jsonObject) {
        super();
        applyJson(jsonObject);
    }

    public CalendarAttendeeModel(Cursor cursor) {
        super();
        applyCursor(cursor);
    }

    public CalendarAttendeeModel(ContactEntity contact) {
        super();
        applyContact(contact);
    }

    public CalendarAttendeeModel(ContactEntity contact, CalendarEventModel parentEvent) {
        super();
        applyContact(contact);
        applyEvent(parentEvent);
    }

    /**
     * Stops once the list reaches limit, so a limit of 3 over five entries yields three attendees.
     * Because the check comes after each add, a limit of 0 or below never matches and every entry
     * is converted.
     */
    public static List<CalendarAttendeeModel> fromJsonArray(JSONArray participants, int limit) {
        final List<CalendarAttendeeModel> attendees = new ArrayList<>();
        final int len = participants.length();
        for (int i = 0; i < len; ++i) {
            JSONObject l = participants.optJSONObject(i);
            attendees.add(new CalendarAttendeeModel(l));
            if (attendees.size() == limit) break;
        }
        return attendees;
    }

    /**
     * 出席者列表排序：组织者在前，其余按状态排序，已拒绝在最后；顺序相同时按 attendeeId 排序
     */
    public static void sortAttendees(List<CalendarAttendeeModel> list) {
        // Sorts in place by rank, then by ascending attendeeId. The organizer and status none
        // share rank 0, followed by accepted (1), invited (3), tentative (4) and delegated (5).
        // Declined is forced to 6 and ties with unknown, then pending (7) and completed (8) come
        // last.
        Collections.sort(list, new Comparator<CalendarAttendeeModel>() {
            @Override
            public int compare(CalendarAttendeeModel lhs, CalendarAttendeeModel rhs) {
                int c = lhs.compareWith(rhs);
                if (c == 0) {
                    c = lhs.attendeeId < rhs.attendeeId ? -1 : (lhs.attendeeId == rhs.attendeeId ? 0 : 1);
                }
                return c;
            }
        });
    }

    public static List<CalendarAttendeeModel> fromContacts(Collection<? extends ContactEntity> contacts) {
        final List<CalendarAttendeeModel> attendeeList = new ArrayList<>();
        for (ContactEntity contact : contacts) {
            attendeeList.add(new CalendarAttendeeModel(contact));
        }
        return attendeeList;
    }

    public interface JSONKeys {
        String JSON_KEY_DISPLAY_NAME = "display_name";
        String JSON_KEY_AVATAR = "avatar";
        String JSON_KEY_STATUS = "status";
        String JSON_KEY_ROLE = "role";
        String JSON_KEY_CONTACT = "contact";
        String JSON_KEY_PARTICIPANT_TYPE = "participant_type";
        String JSON_KEY_TYPE = "type";
        String JSON_KEY_PARTICIPANT_ID = "participant_id";
        String JSON_KEY_ACTIVITY_ID = "activity_id";
    }

    /**
     * Strings use optString, so a missing key gives an empty string rather than null. status and
     * role fall back to accepted and attendee, while type and participant_type fall back to 0.
     */
    private void applyJson(JSONObject jsonObject) {
        displayName = jsonObject.optString(JSONKeys.JSON_KEY_DISPLAY_NAME);
        avatar = jsonObject.optString(JSONKeys.JSON_KEY_AVATAR);
        status = jsonObject.optInt(JSONKeys.JSON_KEY_STATUS, STATUS_ACCEPTED);
        role = jsonObject.optInt(JSONKeys.JSON_KEY_ROLE, RELATIONSHIP_ATTENDEE);
        contactInfo = jsonObject.optString(JSONKeys.JSON_KEY_CONTACT);
        type = jsonObject.optInt(CalendarAttendeeModel.JSONKeys.JSON_KEY_TYPE);
        attendeeType = jsonObject.optInt(CalendarAttendeeModel.JSONKeys.JSON_KEY_PARTICIPANT_TYPE);
        // Ids are read with optLong and default to -1 when absent.
        attendeeId = jsonObject.optLong(CalendarAttendeeModel.JSONKeys.JSON_KEY_PARTICIPANT_ID, -1);
        activityId = jsonObject.optLong(CalendarAttendeeModel.JSONKeys.JSON_KEY_ACTIVITY_ID, -1);
    }

    /**
     * Binds the attendee to its event by copying the event's row id and uid; the two-argument
     * constructor calls this after applyContact.
     */
    private void applyEvent(CalendarEventModel parentEvent) {
        eventId = parentEvent.id;
        uid = parentEvent.uid;
    }

    /**
     * Builds an invitee from a contact. The email replaces contactInfo only when it is non-empty,
     * so a contact without one leaves contactInfo null. Contact type 1 maps to required, -1 to
     * resource and every other value to optional, and role and status are set to attendee and
     * invited.
     */
    private void applyContact(ContactEntity contact) {
        avatar = contact.getAvatar();
        if (!TextUtils.isEmpty(contact.getEmail())) {
            contactInfo = contact.getEmail();
        }
        displayName = contact.getName();
        attendeeId = contact.getServerId();
        if (contact.getType() == 1) {
            attendeeType = PARTICIPANT_TYPE_REQUIRED;
        } else if (contact.getType() == -1) {
            attendeeType = PARTICIPANT_TYPE_RESOURCE;
        } else {
            attendeeType = PARTICIPANT_TYPE_OPTIONAL;
        }
        role = RELATIONSHIP_ATTENDEE;
        status = STATUS_INVITED;
        this.contact = contact;
    }

    /**
     * Reads by PROJECTION position. Column 6, the type column, is not read, because attendeeType
     * comes from the identity string instead; column 8 is taken as the avatar, matching where
     * toContentValues writes it.
     */
    private void applyCursor(Cursor cursor) {
        recordId = cursor.getLong(0);
        eventId = cursor.getLong(1);
        displayName = cursor.getString(2);
        contactInfo = cursor.getString(3);
        status = cursor.getInt(4);
        role = cursor.getInt(5);
        avatar = cursor.getString(8);
        // 身份列格式为 "attendeeType:attendeeId"
        String contactId = cursor.getString(7);
        if (!TextUtils.isEmpty(contactId)) {
            // For example, "2:1057" gives attendeeType 2 and attendeeId 1057. A value that does
            // not split into exactly two parts leaves both at their defaults, and a non-numeric
            // part throws NumberFormatException.
            String[] idParts = contactId.split(":");
            if (idParts.length == 2) {
                attendeeType = Integer.parseInt(idParts[0]);
                attendeeId = Long.parseLong(idParts[1]);
            }
        }
    }

    /**
     * Writes name, email, status, relationship, the combined "type:id" identity, and the avatar in
     * the id namespace column, which applyCursor reverses. The row id, the event id and the type
     * column are not included.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ATTENDEE_NAME, displayName);
        cv.put(COLUMN_ATTENDEE_EMAIL, contactInfo);
        cv.put(COLUMN_ATTENDEE_STATUS, status);
        cv.put(COLUMN_ATTENDEE_RELATIONSHIP, role);
        cv.put(COLUMN_ATTENDEE_IDENTITY, attendeeType + ":" + attendeeId);
        cv.put(COLUMN_ATTENDEE_ID_NAMESPACE, avatar);
        return cv;
    }

    /**
     * Reads every field except eventId and contact, which have no native key; recordId comes from
     * the native Id key.
     */
    @Override
    protected void onPopulateFromNative(long pNativeModel) {
        recordId = nativeGetId(pNativeModel);
        uid = nativeGetUid(pNativeModel);
        originalTime = nativeGetOriginalTime(pNativeModel);
        attendeeType = nativeGetAttendeeType(pNativeModel);
        attendeeId = nativeGetAttendeeId(pNativeModel);
        displayName = nativeGetDisplayName(pNativeModel);
        contactInfo = nativeGetContact(pNativeModel);
        type = nativeGetType(pNativeModel);
        role = nativeGetRole(pNativeModel);
        status = nativeGetStatus(pNativeModel);
        uri = nativeGetUri(pNativeModel);
        avatar = nativeGetAvatar(pNativeModel);
        activityId = nativeGetActivityId(pNativeModel);
    }

    /**
     * Writes the same fields that onPopulateFromNative reads, under the same keys; eventId is not
     * stored natively.
     */
    @Override
    protected void fillNative(long pNativeModel) {
        nativeSetId(pNativeModel, recordId);
        nativeSetOriginalTime(pNativeModel, originalTime);
        nativeSetUid(pNativeModel, uid);
        nativeSetAttendeeType(pNativeModel, attendeeType);
        nativeSetAttendeeId(pNativeModel, attendeeId);
        nativeSetDisplayName(pNativeModel, displayName);
        nativeSetContact(pNativeModel, contactInfo);
        nativeSetType(pNativeModel, type);
        nativeSetRole(pNativeModel, role);
        nativeSetStatus(pNativeModel, status);
        nativeSetUri(pNativeModel, uri);
        nativeSetAvatar(pNativeModel, avatar);
        nativeSetActivityId(pNativeModel, activityId);
    }

    @Override
    protected void onFreeNative(long pNativeModel) {
        nativeFree(pNativeModel);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match createFromParcel exactly. eventId is included here even though the
     * native record lacks it, but contact is not.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeString(uid);
        dest.writeLong(originalTime);
        dest.writeInt(attendeeType);
        dest.writeLong(attendeeId);
        dest.writeString(displayName);
        dest.writeString(contactInfo);
        dest.writeInt(type);
        dest.writeInt(role);
        dest.writeInt(status);
        dest.writeString(uri);
        dest.writeString(avatar);
        dest.writeLong(eventId);
        dest.writeLong(activityId);
    }

    public static final Parcelable.Creator<CalendarAttendeeModel> CREATOR = new Parcelable.Creator<CalendarAttendeeModel>() {
        @Override
        public CalendarAttendeeModel createFromParcel(Parcel in) {
            // Builds through the no-argument constructor and assigns fields in writeToParcel's
            // order, then zeroes mPtr so the copy refers to no native record.
            final CalendarAttendeeModel result = new CalendarAttendeeModel();
            result.recordId = in.readLong();
            result.uid = in.readString();
            result.originalTime = in.readLong();
            result.attendeeType = in.readInt();
            result.attendeeId = in.readLong();
            result.displayName = in.readString();
            result.contactInfo = in.readString();
            result.type = in.readInt();
            result.role = in.readInt();
            result.status = in.readInt();
            result.uri = in.readString();
            result.avatar = in.readString();
            result.eventId = in.readLong();
            result.activityId = in.readLong();
            result.mPtr = 0;
            return result;
        }

        @Override
        public CalendarAttendeeModel[] newArray(int size) {
            return new CalendarAttendeeModel[size];
        }
    };

    /**
     * Returns null for a null list; otherwise returns a new list of the same size holding a clone
     * of each element, in the same order.
     */
    public static ArrayList<CalendarAttendeeModel> cloneList(ArrayList<CalendarAttendeeModel> list) throws CloneNotSupportedException {
        ArrayList<CalendarAttendeeModel> copy;
        if (list == null) {
            copy = null;
        } else {
            copy = new ArrayList<>(list.size());
            for (CalendarAttendeeModel leaf : list) {
                copy.add(leaf.clone());
            }
        }
        return copy;
    }

    @Override
    public CalendarAttendeeModel clone() throws CloneNotSupportedException {
        return (CalendarAttendeeModel) super.clone();
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private static long nativeNew() { return NativeHeap.alloc("CalendarAttendeeModel"); }

    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    private long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }

    private void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }

    private String nativeGetUid(long ptr) { return NativeHeap.getString(ptr, "Uid"); }

    private void nativeSetUid(long ptr, String uid) { NativeHeap.set(ptr, "Uid", uid); }

    private long nativeGetOriginalTime(long ptr) { return NativeHeap.getLong(ptr, "OriginalTime"); }

    private void nativeSetOriginalTime(long ptr, long originalTime) { NativeHeap.set(ptr, "OriginalTime", originalTime); }

    private int nativeGetAttendeeType(long ptr) { return NativeHeap.getInt(ptr, "AttendeeType"); }

    private void nativeSetAttendeeType(long ptr, int attendeeType) { NativeHeap.set(ptr, "AttendeeType", attendeeType); }

    private long nativeGetAttendeeId(long ptr) { return NativeHeap.getLong(ptr, "AttendeeId"); }

    private void nativeSetAttendeeId(long ptr, long attendeeId) { NativeHeap.set(ptr, "AttendeeId", attendeeId); }

    private String nativeGetDisplayName(long ptr) { return NativeHeap.getString(ptr, "DisplayName"); }

    private void nativeSetDisplayName(long ptr, String displayName) { NativeHeap.set(ptr, "DisplayName", displayName); }

    private String nativeGetContact(long ptr) { return NativeHeap.getString(ptr, "Contact"); }

    private void nativeSetContact(long ptr, String contact) { NativeHeap.set(ptr, "Contact", contact); }

    private int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }

    private void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }

    private int nativeGetRole(long ptr) { return NativeHeap.getInt(ptr, "Role"); }

    private void nativeSetRole(long ptr, int role) { NativeHeap.set(ptr, "Role", role); }

    private int nativeGetStatus(long ptr) { return NativeHeap.getInt(ptr, "Status"); }

    private void nativeSetStatus(long ptr, int status) { NativeHeap.set(ptr, "Status", status); }

    private String nativeGetUri(long ptr) { return NativeHeap.getString(ptr, "Uri"); }

    private void nativeSetUri(long ptr, String uri) { NativeHeap.set(ptr, "Uri", uri); }

    private String nativeGetAvatar(long ptr) { return NativeHeap.getString(ptr, "Avatar"); }

    private void nativeSetAvatar(long ptr, String avatar) { NativeHeap.set(ptr, "Avatar", avatar); }

    private long nativeGetActivityId(long ptr) { return NativeHeap.getLong(ptr, "ActivityId"); }

    private void nativeSetActivityId(long ptr, long activityId) { NativeHeap.set(ptr, "ActivityId", activityId); }

    public boolean isOrganizer() {
        return role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER;
    }

    /**
     * The organizer counts whatever its status, plus anyone accepted, invited or tentative; none,
     * declined, delegated, unknown, pending and completed are inactive.
     */
    public boolean isActive() {
        return role == RELATIONSHIP_ORGANIZER || status == STATUS_ACCEPTED
                || status == STATUS_INVITED || status == STATUS_TENTATIVE;
    }

    /**
     * Difference of sort ranks, negative when this attendee sorts first; for example, accepted (1)
     * against declined (6) gives -5.
     */
    public int compareWith(CalendarAttendeeModel other) {
        return getSortRank() - other.getSortRank();
    }

    // 用于排序，越小越靠前
    private int getSortRank() {
        int rank = isOrganizer() ? 0 : status;
        if (!isOrganizer() && status == STATUS_DECLINED) rank = 6;
        return rank;
    }

    /**
     * Uses rank alone, without the attendeeId tie-break that sortAttendees adds, so two different
     * attendees with equal rank compare as 0. Passing a non-attendee throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((CalendarAttendeeModel) another);
    }

    /**
     * Equality is attendeeId alone, so two attendees with the same id are equal whatever their
     * names or status, including two that both still hold -1.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CalendarAttendeeModel) {
            CalendarAttendeeModel other = (CalendarAttendeeModel) o;
            return attendeeId == other.attendeeId;

        } else return super.equals(o);
    }

    /**
     * Truncates attendeeId to an int; ids that are equal under equals therefore always give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return (int) attendeeId;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final int PARTICIPANT_TYPE_REQUIRED = 1;
    public static final int PARTICIPANT_TYPE_OPTIONAL = 2;
    public static final int PARTICIPANT_TYPE_RESOURCE = 3;
    public static final int PARTICIPANT_TYPE_ROOM = 4;
    public static final int PARTICIPANT_TYPE_OTHER = 5;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_REQUIRED = 1;
    public static final int TYPE_OPTIONAL = 2;

    public static final int RELATIONSHIP_ATTENDEE = 1;
    public static final int RELATIONSHIP_ORGANIZER = 2;
    public static final int RELATIONSHIP_PERFORMER = 3;

}
