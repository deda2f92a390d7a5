/*
 * Models a calendar channel: its ids, summary, color, sync flag, access role, numeric role, type
 * and creation time, mirrored to a NativeHeap record. An instance can adopt an existing pointer,
 * parse a server JSON object into a fresh record and load that, or be built from a CalendarModel
 * through fromCalendarModel. onPopulateFromNative and fillNative copy the same eleven slots in
 * each direction. The display color is held only in Java: getColorInt works it out lazily and
 * caches it until a color setter or prepare clears the cache.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.graphics.Color;
import android.text.TextUtils;

import com.velrizo.base.CppObject;
import com.velrizo.calendar.CalendarHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class CalendarChannelModel extends CppObject implements Comparable {
    private long id;
    private String calendarId;
    private String updatedAt;
    private String summary;
    private String backgroundColor;
    /**
     * Explicit color that takes precedence over the backgroundColor string in getColorInt; it has
     * no native slot, so fillNative does not store it.
     */
    private Integer backgroundColorInt;
    /**
     * Cached result of getColorInt; null means it must be worked out again. The String/int
     * constructor sets it directly, so that color is used until a reset.
     */
    private Integer colorInt;

    /**
     * isOwner compares accessRole against the owner string; fromCalendarModel chooses between
     * these two values.
     */
    public static final String ACCESS_ROLE_OWNER = "owner";
    public static final String ACCESS_ROLE_READER = "reader";

    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessRole {
    }

    /**
     * 是否同步
     */
    private int synced = 1;
    /**
     * 认证角色
     */
    private String accessRole = ACCESS_ROLE_OWNER;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;

    /**
     * -1 matches neither TYPE_PRIMARY nor TYPE_SECONDARY, and it is also the default when the JSON
     * has no type.
     */
    private int type = -1;

    /**
     * Fallback in getColorInt when backgroundColor is empty or cannot be parsed.
     */
    private static int defaultColorInt;

    private String introduction;
    private String createdAt;
    /**
     * A default of 10 passes both thresholds, so hasFullRole and canEdit are true until a lower
     * role is loaded or set.
     */
    private int role = 10;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRole() {
        return role;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable contract means comparing against any other type fails with a
        // ClassCastException.
        return compareByCreatedAt((CalendarChannelModel) o);
    }

    /**
     * Maps the source color to the nearest palette color through CalendarHolder, marks the channel
     * as synced, and grants the owner role only when the model reports ownership.
     */
    public static CalendarChannelModel fromCalendarModel(CalendarModel model) {
        return new CalendarChannelModel(model.getCalendarId(), model.summary,
                CalendarHolder.findNearestVelrizoColorId(model.color), true,
                model.isOwner() ? ACCESS_ROLE_OWNER : ACCESS_ROLE_READER);
    }

    /**
     * Sorts newest first by comparing the createdAt text, with nulls last. If this is "b" and the
     * other is "a", the comparison gives a positive value, and negating it makes this one come
     * first. A null against a non-null gives -1 or 1 so that the null goes last; two nulls give 0.
     * Because the strings are compared as text, this order follows time only when they share a
     * sortable layout.
     */
    public int compareByCreatedAt(CalendarChannelModel model) {
        if (createdAt != null) {
            return model.createdAt == null ? -1 : -(createdAt.compareTo(model.createdAt));
        }
        return model.createdAt == null ? 0 : 1;
    }

    /**
     * Role 10 and above is full; canEdit needs only 5. For example, role 7 can edit but is not
     * full, and role 4 gets neither.
     */
    public boolean hasFullRole() {
        return role >= 10;
    }

    public boolean canEdit() {
        return role >= 5;
    }

    public long getId() {
        return id;
    }

    public void setId(long mId) {
        this.id = mId;
    }

    public void setCalendarId(String mCalendarId) {
        this.calendarId = mCalendarId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String mUpdatedAt) {
        this.updatedAt = mUpdatedAt;
    }

    public void setSummary(String mSummary) {
        this.summary = mSummary;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Clears the cached color so the next getColorInt parses the new string, unless
     * backgroundColorInt is set, which still wins.
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;

        resetColorInt();
    }

    public void setBackgroundColorInt(Integer backgroundColorInt) {
        this.backgroundColorInt = backgroundColorInt;

        resetColorInt();
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int isSynced) {
        this.synced = isSynced;
    }

    /**
     * Any positive value counts, so setSynced(int) with 2 reads as synced, while 0 or a negative
     * value does not.
     */
    public boolean isSynced() {
        return synced > 0;
    }

    public void setSynced(boolean isSynced) {
        this.synced = isSynced ? 1 : 0;
    }

    public void setAccessRole(String accessRole) {
        this.accessRole = accessRole;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setRole(int role) {
        this.role = role;
    }

    private static long nativeNew() { return NativeHeap.alloc("CalendarChannelModel"); }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    @Override
    protected void onFreeNative(long ptr) {
        nativeFree(ptr);
    }

    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }

    private static String nativeGetCalendarId(long ptr) { return NativeHeap.getString(ptr, "CalendarId"); }

    private static String nativeGetUpdatedAt(long ptr) { return NativeHeap.getString(ptr, "UpdatedAt"); }

    private static String nativeGetSummary(long ptr) { return NativeHeap.getString(ptr, "Summary"); }

    private static String nativeGetBackgroundColor(long ptr) { return NativeHeap.getString(ptr, "BackgroundColor"); }

    private static int nativeGetIsSynced(long ptr) { return NativeHeap.getInt(ptr, "IsSynced"); }

    private static String nativeGetAccessRole(long ptr) { return NativeHeap.getString(ptr, "AccessRole"); }

    private static String nativeGetIntroduction(long ptr) { return NativeHeap.getString(ptr, "Introduction"); }

    private static int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }

    private static String nativeGetCreatedAt(long ptr) { return NativeHeap.getString(ptr, "CreatedAt"); }

    private static int nativeGetRole(long ptr) { return NativeHeap.getInt(ptr, "Role"); }

    @Override
    protected void onPopulateFromNative(long ptr) {
        // Unlike the message model, this loads no superclass fields. The cached colorInt is not
        // cleared here.
        id = nativeGetId(ptr);
        calendarId = nativeGetCalendarId(ptr);
        updatedAt = nativeGetUpdatedAt(ptr);
        summary = nativeGetSummary(ptr);
        backgroundColor = nativeGetBackgroundColor(ptr);
        synced = nativeGetIsSynced(ptr);
        accessRole = nativeGetAccessRole(ptr);
        introduction = nativeGetIntroduction(ptr);
        type = nativeGetType(ptr);
        createdAt = nativeGetCreatedAt(ptr);
        role = nativeGetRole(ptr);
    }

    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }

    private static void nativeSetCalendarId(long ptr, String calendarId) { NativeHeap.set(ptr, "CalendarId", calendarId); }

    private static void nativeSetUpdatedAt(long ptr, String updatedAt) { NativeHeap.set(ptr, "UpdatedAt", updatedAt); }

    private static void nativeSetSummary(long ptr, String summary) { NativeHeap.set(ptr, "Summary", summary); }

    private static void nativeSetBackgroundColor(long ptr, String backgroundColor) { NativeHeap.set(ptr, "BackgroundColor", backgroundColor); }

    private static void nativeSetIsSynced(long ptr, int synced) { NativeHeap.set(ptr, "IsSynced", synced); }

    private static void nativeSetAccessRole(long ptr, String accessRole) { NativeHeap.set(ptr, "AccessRole", accessRole); }

    private static void nativeSetIntroduction(long ptr, String introduction) { NativeHeap.set(ptr, "Introduction", introduction); }

    private static void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }

    private static void nativeSetCreatedAt(long ptr, String createdAt) { NativeHeap.set(ptr, "CreatedAt", createdAt); }

    private static void nativeSetRole(long ptr, int role) { NativeHeap.set(ptr, "Role", role); }

    @Override
    protected void fillNative(long ptr) {
        // Writes all eleven slots that onPopulateFromNative reads; colorInt and backgroundColorInt
        // have no slot, so a color given through setDisplayColor is not stored.
        nativeSetId(ptr, id);
        nativeSetCalendarId(ptr, calendarId);
        nativeSetUpdatedAt(ptr, updatedAt);

        nativeSetSummary(ptr, summary);
        nativeSetBackgroundColor(ptr, backgroundColor);
        nativeSetIsSynced(ptr, synced);
        nativeSetAccessRole(ptr, accessRole);
        nativeSetIntroduction(ptr, introduction);
        nativeSetType(ptr, type);
        nativeSetCreatedAt(ptr, createdAt);
        nativeSetRole(ptr, role);
    }

    public String getCalendarId() {
        return calendarId;
    }

    public String getSummary() {
        return summary;
    }

    public String getAccessRole() {
        return accessRole;
    }

    @Override
    public String toString() {
        // Prints the cached colorInt, which is null until getColorInt has run or the constructor
        // has set it.
        return "CalendarChannelModel{" +
                "mCalendarId='" + calendarId + '\'' +
                ", mSummary='" + summary + '\'' +
                ", mBackgroundColor='" + backgroundColor + '\'' +
                ", mIsSynced=" + synced +
                ", mAccessRole='" + accessRole + '\'' +
                ", mBackgroundColorInt=" + colorInt +
                '}';
    }

    /**
     * The role parameter is the access-role string, not the numeric role. The numeric role stays
     * 10 and type stays -1.
     */
    public CalendarChannelModel(String calendarId, String summary, int colorInt, boolean isSynced, String role) {
        super();

        this.calendarId = calendarId;
        this.summary = summary;
        this.colorInt = colorInt;
        this.accessRole = role;

        setSynced(isSynced);
    }

    /**
     * Calling equals on the constant means a null accessRole gives false instead of throwing.
     */
    public boolean isOwner() {
        return ACCESS_ROLE_OWNER.equals(this.accessRole);
    }

    public boolean isCalendarVisible() {
        return CalendarHolder.isCalendarVisible(calendarId);
    }

    /**
     * Each slot is read under its snake_case name first and then under a fallback: calendar_id
     * falls back to the id text, background_color to backgroundColor, access_role to accessRole,
     * and introduction to description. A key that is missing gives "" for strings. For example,
     * with neither access_role nor accessRole present, the access role becomes "" and isOwner is
     * false. A missing role gives 0, not the field default of 10, so that channel cannot edit.
     * Missing synced gives 1 and missing type gives -1.
     */
    private static long nativeNewFromJsonStr(String jsonStr) {
        // The channel fields as the server names them, kept under the accessor names.
        long ptr = nativeNew();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // The same id key feeds both slots: 42 becomes Id 42 and, when calendar_id is absent,
            // CalendarId "42".
            NativeHeap.set(ptr, "Id", json.optLong("id"));
            NativeHeap.set(ptr, "CalendarId", json.optString("calendar_id", json.optString("id")));
            NativeHeap.set(ptr, "UpdatedAt", json.optString("updated_at"));
            NativeHeap.set(ptr, "Summary", json.optString("summary"));
            NativeHeap.set(ptr, "BackgroundColor", json.optString("background_color", json.optString("backgroundColor")));
            NativeHeap.set(ptr, "IsSynced", json.optInt("synced", 1));
            NativeHeap.set(ptr, "AccessRole", json.optString("access_role", json.optString("accessRole")));
            NativeHeap.set(ptr, "Introduction", json.optString("introduction", json.optString("description")));
            NativeHeap.set(ptr, "Type", json.optInt("type", -1));
            NativeHeap.set(ptr, "CreatedAt", json.optString("created_at"));
            NativeHeap.set(ptr, "Role", json.optInt("role"));
        } catch (org.json.JSONException e) {
            // An unreadable body leaves an empty channel.
        }
        return ptr;
    }

    /**
     * Adopts an existing record instead of allocating one; ptr must already refer to a channel
     * record.
     */
    public CalendarChannelModel(long ptr) {
        super();
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    /**
     * Turns the object back into text, builds a fresh record from it, and then loads the fields
     * from that record, as the pointer constructor does.
     */
    public CalendarChannelModel(JSONObject jsonObject) {
        super();

        mPtr = nativeNewFromJsonStr(jsonObject.toString());
        populateFromNative(mPtr);
    }

    /**
     * The order of precedence is the cache, then the explicit int, then the parsed string, then
     * the default. "#FF0000" parses to 0xFFFF0000. A malformed string such as "#12" makes
     * parseColor throw, and the default is used. Every branch stores a non-null value, so the
     * result is never null.
     */
    public Integer getColorInt() {
        if (colorInt == null) {
            if (backgroundColorInt != null) {
                colorInt = backgroundColorInt;
            } else if (TextUtils.isEmpty(backgroundColor)) {
                colorInt = defaultColorInt;
            } else {
                try {
                    colorInt = Color.parseColor(backgroundColor);
                } catch (Exception e) {
                    colorInt = defaultColorInt;
                }
            }
        }

        return colorInt;
    }

    private void resetColorInt() {
        colorInt = null;
    }

    /**
     * Unboxing is safe because getColorInt never returns null.
     */
    public int getColor() {
        return getColorInt();
    }

    public String getName() {
        return summary;
    }

    public String getTitle() {
        return summary;
    }

    public boolean isEnabled() {
        return isSynced();
    }

    /**
     * Tests for the value of TYPE_PRIMARY.
     */
    public boolean isGoogleCalendar() {
        return type == 0;
    }

    /**
     * An owner can write whatever its numeric role; anyone else needs a role of at least 5.
     */
    public boolean isWritable() {
        return isOwner() || canEdit();
    }

    /** Drops the cached color so it is worked out again from the stored values. */
    public void prepare() {
        resetColorInt();
    }

    /**
     * Passing null removes the override, so the color falls back to the backgroundColor string.
     */
    public void setDisplayColor(Integer color) {
        setBackgroundColorInt(color);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }
}
