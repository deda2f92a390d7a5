/*
 * Models one contact as a Java object that mirrors a record held in NativeHeap, and that can also
 * be filled from a JSON object or passed through an Android Parcel. fillNative pushes each stored
 * field and each detail's native pointer into the native record. onPopulateFromNative reads those
 * fields back and rebuilds the detail list from child pointers. Typed details such as phone, email
 * and note share one list, and the per-type getters and setters scan that list, so it is the
 * single store for those values. The name drives a sort key built from ASCII letters and Chinese
 * pinyin initials, and getIndexLetter turns that key into a section letter.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velrizo.base.CppObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactEntity extends CppObject implements Parcelable {

    /**
     * JSON keys read by updateFromJson. KEY_ID fills serverId, not the local id. KEY_DETAILS holds
     * an array whose entries use DETAIL_KEY_NAME and DETAIL_KEY_VALUE.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_UPDATED_AT = "updated_at";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DETAILS = "details";
    public static final String KEY_EVENTS_COUNT = "events_count";
    public static final String KEY_IS_LOCAL = "is_local";

    /**
     * Type codes stored in each ContactDetailEntity; the typed getters and setters match on these
     * exact values. A JSON detail with no type key reads as 0 through optInt, which makes it
     * DETAIL_TYPE_PHONE.
     */
    public static final int DETAIL_TYPE_PHONE = 0;
    public static final int DETAIL_TYPE_EMAIL = 1;
    public static final int DETAIL_TYPE_ADDRESS = 2;
    public static final int DETAIL_TYPE_NOTE = 3;
    public static final int DETAIL_TYPE_GENDER = 4;
    public static final int DETAIL_TYPE_BIRTHDAY = 5;
    public static final int DETAIL_TYPE_WEBSITE = 6;
    public static final int DETAIL_TYPE_TITLE = 7;

    /**
     * Keys inside each detail JSON object; updateFromJson reads the integer type code from
     * DETAIL_KEY_NAME and the text from DETAIL_KEY_VALUE.
     */
    public static final String DETAIL_KEY_NAME = "name";
    public static final String DETAIL_KEY_VALUE = "value";

    private static final String TAG = "ContactEntity";

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FAILED = 2;

    public static final int STATUS_NONE = -1;

    public static final int SOURCE_LOCAL = 0;
    public static final int SOURCE_SERVER = 1;
    public static final int SOURCE_IMPORT = 2;
    public static final int SOURCE_SYNC = 3;
    public static final int SOURCE_OTHER = 4;

    /**
     * id is the local record id, and equals compares it; serverId comes from the JSON id key.
     */
    protected long id;
    protected long serverId;
    protected int type;
    protected int status;
    protected String name;
    protected String avatar;
    protected String sortKey;
    /**
     * The native record and the parcel both store these flags as 1 or 0. Native reads treat any
     * value above zero as true, and parcel reads treat any non-zero byte as true.
     */
    protected boolean dirty;
    protected boolean deleted;
    protected String updatedAt;
    protected List<ContactDetailEntity> details;
    /**
     * eventsCount is read from JSON and kept in parcels, but fillNative does not write it and
     * onPopulateFromNative does not read it, so it does not survive a round trip through the
     * native record.
     */
    protected int eventsCount;
    protected int isLocal;

    /**
     * Every string starts empty except updatedAt, which is left null.
     */
    public ContactEntity() {
        id = 0;
        serverId = 0;
        type = 0;
        status = 0;
        name = "";
        avatar = "";
        sortKey = "";
        dirty = false;
        deleted = false;
        eventsCount = 0;
        isLocal = 0;
        details = new ArrayList<>();
    }

    /**
     * Wraps an existing native record. mPtr is set before populateFromNative, and details must
     * exist first because reading clears and refills that list.
     */
    public ContactEntity(long nativePtr) {
        this.mPtr = nativePtr;
        details = new ArrayList<>();
        populateFromNative(nativePtr);
    }

    /**
     * details is created first because updateFromJson clears it through clearDetails. The local id
     * stays 0, because JSON supplies only serverId.
     */
    public ContactEntity(JSONObject object) {
        details = new ArrayList<>();
        updateFromJson(object);
    }

    /**
     * Each boxed argument is unboxed into a primitive field, so a null Long, Integer or Boolean
     * throws NullPointerException. The given details are added to a new ArrayList, not kept as the
     * caller's list.
     */
    public ContactEntity(Long id,
                         Long serverId,
                         Integer type,
                         Integer status,
                         String name,
                         String avatar,
                         String sortKey,
                         Boolean dirty,
                         Boolean deleted,
                         String updatedAt,
                         List<ContactDetailEntity> details) {
        this.id = id;
        this.serverId = serverId;
        this.type = type;
        this.status = status;
        this.name = name;
        this.avatar = avatar;
        this.sortKey = sortKey;
        this.dirty = dirty;
        this.deleted = deleted;
        this.updatedAt = updatedAt;
        this.details = new ArrayList<>();
        setDetails(details);
    }

    /**
     * super.clone copies fields shallowly, so the detail list is rebuilt from cloned elements;
     * without this step the clone and the original would share and change one list.
     */
    @Override
    public ContactEntity clone() throws CloneNotSupportedException {
        ContactEntity clone = (ContactEntity) super.clone();
        clone.details = new ArrayList<>();
        for (ContactDetailEntity d : details) {
            clone.details.add(d.clone());
        }
        return clone;
    }

    /**
     * Two entities are equal when the base class says so, or when both are ContactEntity objects
     * with the same local id. This means two unsaved contacts, both with id 0, compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) || obj instanceof ContactEntity
                && id == ((ContactEntity) obj).id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public void setEventsCount(int eventsCount) {
        this.eventsCount = eventsCount;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<ContactDetailEntity> getDetails() {
        return details;
    }

    /**
     * The varargs form wraps the array with Arrays.asList and hands it to the list form.
     */
    public void setDetails(@NonNull ContactDetailEntity ... details) {
        setDetails(Arrays.asList(details));
    }

    /**
     * Replaces the details rather than appending to them. clearDetails empties the Java list and,
     * when this object is attached, the native detail children. The new entries then go into the
     * Java list only, and fillNative later pushes them back to the native record.
     */
    public void setDetails(@NonNull List<ContactDetailEntity> details) {
        clearDetails();
        this.details.addAll(details);
    }

    /**
     * An mPtr above zero means this object is attached to a native record, so the native detail
     * children are cleared as well to keep both sides in step.
     */
    private void clearDetails() {
        details.clear();
        if (mPtr > 0) {
            nativeClearDetails(mPtr);
        }
    }

    /**
     * Returns the value of the first email detail, or an empty string when there is none.
     */
    public String getEmail() {
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_EMAIL) {
                return details.get(i).getValue();
            }
        }
        return "";
    }

    /**
     * Overwrites every existing email detail, not just the first, and appends a new one only when
     * none exists. Like the other typed setters, it changes only the Java list until fillNative
     * runs.
     */
    public void setEmail(String email) {
        boolean hasEmailDetail = false;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_EMAIL) {
                details.get(i).setValue(email);
                hasEmailDetail = true;
            }
        }

        if (!hasEmailDetail) {
            ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
            contactDetailEntity.setValue(email);
            contactDetailEntity.setType(DETAIL_TYPE_EMAIL);
            details.add(contactDetailEntity);
        }
    }

    /**
     * Same first-match scan as getEmail, keyed on DETAIL_TYPE_PHONE.
     */
    public String getPhone() {
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_PHONE) {
                return details.get(i).getValue();
            }
        }
        return "";
    }

    /**
     * Same rule as setEmail: update every phone detail, or append one if none exists.
     */
    public void setPhone(String phone) {
        boolean hasPhoneDetail = false;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_PHONE) {
                details.get(i).setValue(phone);
                hasPhoneDetail = true;
            }
        }

        if (!hasPhoneDetail) {
            ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
            contactDetailEntity.setValue(phone);
            contactDetailEntity.setType(DETAIL_TYPE_PHONE);
            details.add(contactDetailEntity);
        }
    }

    /**
     * First-match scan on DETAIL_TYPE_NOTE; returns an empty string when no note exists.
     */
    public String getNote() {
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_NOTE) {
                return details.get(i).getValue();
            }
        }
        return "";
    }

    /**
     * Update-all-or-append rule, keyed on DETAIL_TYPE_NOTE.
     */
    public void setNote(String note) {
        boolean hasNoteDetail = false;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_NOTE) {
                details.get(i).setValue(note);
                hasNoteDetail = true;
            }
        }

        if (!hasNoteDetail) {
            ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
            contactDetailEntity.setValue(note);
            contactDetailEntity.setType(DETAIL_TYPE_NOTE);
            details.add(contactDetailEntity);
        }
    }

    /**
     * Normalizes the first gender detail on read. A value equal to female in any case, such as
     * Female, or a value already equal to 女, returns 女. Any other stored value, such as male,
     * returns 男. An empty string comes back only when there is no gender detail at all.
     */
    public String getGender() {
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_GENDER) {
                String gender = details.get(i).getValue();
                if (gender.toLowerCase().equals("female") || gender.equals("女")) {
                    return "女";
                }
                return "男";
            }
        }
        return "";
    }

    /**
     * Stores the raw value exactly as given; normalization happens only in getGender.
     */
    public void setGender(String gender) {
        boolean hasGenderDetail = false;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_GENDER) {
                details.get(i).setValue(gender);
                hasGenderDetail = true;
            }
        }

        if (!hasGenderDetail) {
            ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
            contactDetailEntity.setValue(gender);
            contactDetailEntity.setType(DETAIL_TYPE_GENDER);
            details.add(contactDetailEntity);
        }
    }

    /**
     * First-match scan on DETAIL_TYPE_TITLE.
     */
    public String getTitle() {
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_TITLE) {
                return details.get(i).getValue();
            }
        }
        return "";
    }

    public void setTitle(String title) {
        boolean hasTitleDetail = false;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_TITLE) {
                details.get(i).setValue(title);
                hasTitleDetail = true;
            }
        }
        if (!hasTitleDetail) {
            ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
            contactDetailEntity.setValue(title);
            contactDetailEntity.setType(DETAIL_TYPE_TITLE);
            details.add(contactDetailEntity);
        }
    }

    /**
     * First-match scan on DETAIL_TYPE_ADDRESS.
     */
    public String getAddress() {
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_ADDRESS) {
                return details.get(i).getValue();
            }
        }
        return "";
    }

    /**
     * Update-all-or-append rule, keyed on DETAIL_TYPE_ADDRESS.
     */
    public void setAddress(String address) {
        boolean hasAddress = false;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getType() == DETAIL_TYPE_ADDRESS) {
                details.get(i).setValue(address);
                hasAddress = true;
            }
        }

        if (!hasAddress) {
            ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
            contactDetailEntity.setValue(address);
            contactDetailEntity.setType(DETAIL_TYPE_ADDRESS);
            details.add(contactDetailEntity);
        }
    }

    /**
     * Keeps sortKey in step with name. A null name gives a null sortKey, which getIndexLetter
     * turns into #.
     */
    public void setName(String name) {
        this.name = name;
        sortKey = toSortKey(name);
    }

    /**
     * Reads fields with the org.json opt calls, so a missing key gives an empty string or zero
     * instead of throwing. The local id and the dirty and deleted flags are left untouched.
     * Details are cleared, natively too when attached, even if the array is missing, so JSON
     * without details leaves the contact with none. Array entries that are not objects are
     * skipped.
     */
    public void updateFromJson(JSONObject object) {
        avatar = object.optString(KEY_AVATAR);
        // Goes through setName so that the sort key is recomputed from the new name.
        setName(object.optString(KEY_NAME));
        serverId = object.optLong(KEY_ID);
        updatedAt = object.optString(KEY_UPDATED_AT);
        type = object.optInt(KEY_TYPE);
        status = object.optInt(KEY_STATUS);
        eventsCount = object.optInt(KEY_EVENTS_COUNT);
        isLocal = object.optInt(KEY_IS_LOCAL);
        JSONArray detailsJson = object.optJSONArray(KEY_DETAILS);
        clearDetails();
        if (detailsJson != null) {
            for (int j = 0; j < detailsJson.length(); j++) {
                JSONObject detail = detailsJson.optJSONObject(j);
                if (detail == null) continue;
                int type = detail.optInt(DETAIL_KEY_NAME);
                String value = detail.optString(DETAIL_KEY_VALUE);
                ContactDetailEntity contactDetailEntity = new ContactDetailEntity();
                contactDetailEntity.setType(type);
                contactDetailEntity.setValue(value);
                details.add(contactDetailEntity);
            }
        }
    }

    /**
     * A null name passes straight through as null; any other string is handed to
     * nativeStr2SortKey.
     */
    public static String toSortKey(String name) {
        return name == null ? null : nativeStr2SortKey(name);
    }

    /**
     * Takes the first sort-key character, upper-cased, and returns it only if it falls between A
     * and Z; otherwise it returns #. For example, the key BOB gives B and the key #3COM gives #.
     */
    public String getIndexLetter() {
        if (TextUtils.isEmpty(sortKey)) {
            return "#";
        }
        String index = sortKey.substring(0, 1).toUpperCase();
        if (index.charAt(0) >= 'A' && index.charAt(0) <= 'Z') {
            return index;
        }
        return "#";
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    /**
     * Writes every persisted field to the native record. The native details are cleared first and
     * then re-added from each entry's native pointer, so the native list ends up matching the Java
     * list in the same order.
     */
    @Override
    protected void fillNative(long nativePtr) {
        nativeSetId(nativePtr, id);
        nativeSetServerId(nativePtr, serverId);
        nativeSetDeleted(nativePtr, deleted ? 1 : 0);
        nativeSetDirty(nativePtr, dirty ? 1 : 0);
        nativeSetStatus(nativePtr, status);
        nativeSetType(nativePtr, type);
        nativeSetAvatar(nativePtr, avatar);
        nativeSetName(nativePtr, name);
        nativeSetSortKey(nativePtr, sortKey);
        nativeSetUpdateAt(nativePtr, updatedAt);
        nativeSetIsLocal(nativePtr, isLocal);
        nativeClearDetails(nativePtr);
        for (int i = 0; i < details.size(); i++) {
            nativeAddDetail(nativePtr, details.get(i).getNative());
        }
    }

    /**
     * Reads the native record back into the fields and builds one ContactDetailEntity per child
     * pointer. It calls details.clear() rather than clearDetails because mPtr is already set, and
     * clearDetails would then wipe the native children before nativeGetDetails reads them.
     */
    @Override
    protected void onPopulateFromNative(long nativePtr) {
        id = nativeGetId(nativePtr);
        serverId = nativeGetServerId(nativePtr);
        deleted = nativeGetDeleted(nativePtr) > 0;
        dirty = nativeGetDirty(nativePtr) > 0;
        status = nativeGetStatus(nativePtr);
        type = nativeGetType(nativePtr);
        avatar = nativeGetAvatar(nativePtr);
        name = nativeGetName(nativePtr);
        sortKey = nativeGetSortKey(nativePtr);
        updatedAt = nativeGetUpdateAt(nativePtr);
        isLocal = nativeGetIsLocal(nativePtr);
        details.clear();
        long[] detailPtrs = nativeGetDetails(nativePtr);
        for (int i = 0; i < detailPtrs.length; i++) {
            ContactDetailEntity detailEntity = new ContactDetailEntity(detailPtrs[i]);
            details.add(detailEntity);
        }
    }

    @Override
    protected void onFreeNative(long nativePtr) {
        nativeFree(nativePtr);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match createFromParcel exactly. A new field has to be added at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(sortKey);
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(updatedAt);
        dest.writeList(details);
        dest.writeInt(eventsCount);
        dest.writeInt(isLocal);
    }

    /**
     * Builds an entity with the default constructor and reads the fields back in the order
     * writeToParcel wrote them. Details go through setDetails into a new list.
     */
    public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
        @Override
        public ContactEntity createFromParcel(Parcel source) {
            ContactEntity entity = new ContactEntity();
            entity.id = source.readLong();
            entity.serverId = source.readLong();
            entity.type = source.readInt();
            entity.status = source.readInt();
            entity.name = source.readString();
            entity.avatar = source.readString();
            entity.sortKey = source.readString();
            entity.dirty = source.readByte() != 0;
            entity.deleted = source.readByte() != 0;
            entity.updatedAt = source.readString();
            entity.setDetails(source.readArrayList(ContactDetailEntity.class.getClassLoader()));
            entity.eventsCount = source.readInt();
            entity.isLocal = source.readInt();
            return entity;
        }

        @Override
        public ContactEntity[] newArray(int size) {
            // Math.max turns a negative size into an empty array instead of a
            // NegativeArraySizeException.
            return new ContactEntity[Math.max(size, 0)];
        }
    };

    /**
     * Each helper maps one field onto NativeHeap under a fixed key, and the matching getter must
     * use the same key; for example, updatedAt is stored under UpdateAt.
     */
    private static long nativeNew() { return NativeHeap.alloc("ContactEntity"); }
    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }
    private static void nativeSetServerId(long ptr, long serverId) { NativeHeap.set(ptr, "ServerId", serverId); }
    private static void nativeSetDeleted(long ptr, int deleted) { NativeHeap.set(ptr, "Deleted", deleted); }
    private static void nativeSetDirty(long ptr, int dirty) { NativeHeap.set(ptr, "Dirty", dirty); }
    private static void nativeSetStatus(long ptr, int status) { NativeHeap.set(ptr, "Status", status); }
    private static void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }
    private static void nativeSetAvatar(long ptr, String avatar) { NativeHeap.set(ptr, "Avatar", avatar); }
    private static void nativeSetName(long ptr, String name) { NativeHeap.set(ptr, "Name", name); }
    private static void nativeSetSortKey(long ptr, String sortKey) { NativeHeap.set(ptr, "SortKey", sortKey); }
    /**
     * A null string returns null; otherwise every character goes through sortLetter in order.
     */
    private static String nativeStr2SortKey(String str) {
        // Each Chinese character becomes the first letter of its pinyin, found by collating it
        // between the first characters of each pinyin letter; letters are upper-cased.
        if (str == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            key.append(sortLetter(str.charAt(i)));
        }
        // A # is put in front when the key is empty or does not start with A to Z. For example,
        // bob gives BOB, 3com gives #3COM, and an empty name gives #.
        if (key.length() == 0 || key.charAt(0) < 'A' || key.charAt(0) > 'Z') {
            key.insert(0, '#');
        }
        return key.toString();
    }

    /**
     * Holds 26 bound characters, where position i stands for the letter 'A' + i. Where
     * neighbouring bounds are the same character, only the later letter can be returned, because
     * the loop keeps going while the comparison is at or above zero.
     */
    private static final String PINYIN_BOUNDS = "阿八嚓哒妸发旮哈丌丌咔垃妈拏噢妑七呥仨它穵穵穵夕丫帀";
    /**
     * One collator for the China locale, shared by every call; sortLetter compares
     * single-character strings with it.
     */
    private static final android.icu.text.Collator CHINA_COLLATOR = android.icu.text.Collator.getInstance(java.util.Locale.CHINA);

    /**
     * ASCII characters are upper-cased, so digits and symbols pass unchanged, and characters
     * outside the range 0x4e00 to 0x9fa5 are returned as they are. Inside that range, the loop
     * keeps the letter of the last bound that collates at or before the character and stops at the
     * first bound after it. A character that sorts before every bound keeps its own value, and
     * when it comes first, nativeStr2SortKey adds a # in front.
     */
    private static char sortLetter(char c) {
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        if (c < 0x4e00 || c > 0x9fa5) {
            return c;
        }
        String s = String.valueOf(c);
        char letter = c;
        for (int i = 0; i < PINYIN_BOUNDS.length(); i++) {
            if (CHINA_COLLATOR.compare(s, String.valueOf(PINYIN_BOUNDS.charAt(i))) >= 0) {
                letter = (char) ('A' + i);
            } else {
                break;
            }
        }
        return letter;
    }
    private static void nativeSetUpdateAt(long ptr, String updateAt) { NativeHeap.set(ptr, "UpdateAt", updateAt); }
    private static void nativeSetIsLocal(long ptr, int isLocal) { NativeHeap.set(ptr, "IsLocal", isLocal); }
    private static void nativeClearDetails(long ptr) { NativeHeap.clearChildren(ptr, "Details"); }
    private static void nativeAddDetail(long ptr, long detailPtr) { NativeHeap.addChild(ptr, "Details", detailPtr); }
    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private static long nativeGetServerId(long ptr) { return NativeHeap.getLong(ptr, "ServerId"); }
    private static int nativeGetDeleted(long ptr) { return NativeHeap.getInt(ptr, "Deleted"); }
    private static int nativeGetDirty(long ptr) { return NativeHeap.getInt(ptr, "Dirty"); }
    private static int nativeGetStatus(long ptr) { return NativeHeap.getInt(ptr, "Status"); }
    private static int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }
    private static String nativeGetAvatar(long ptr) { return NativeHeap.getString(ptr, "Avatar"); }
    private static String nativeGetName(long ptr) { return NativeHeap.getString(ptr, "Name"); }
    private static String nativeGetSortKey(long ptr) { return NativeHeap.getString(ptr, "SortKey"); }
    private static String nativeGetUpdateAt(long ptr) { return NativeHeap.getString(ptr, "UpdateAt"); }
    private static int nativeGetIsLocal(long ptr) { return NativeHeap.getInt(ptr, "IsLocal"); }
    private static long[] nativeGetDetails(long ptr) { return NativeHeap.getChildren(ptr, "Details"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    /**
     * Returns the stored avatar string unchanged; no URL is built here.
     */
    public String getAvatarUrl() {
        return avatar;
    }

    /** Friends and members are known by their server (user) id. */
    public long getUserId() {
        return serverId;
    }
}
