package com.velrizo.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.velrizo.base.CppObject;
import com.velrizo.calendar.CalendarHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * Compares only by createdAt, newest string first.
 */
public class CalendarChannelModel extends CppObject implements Comparable {
    private long id;
    private String calendarId;
    private String updatedAt;
    private String summary;
    private String backgroundColor;
    private Integer backgroundColorInt;
    private Integer colorInt;

    /**
     * Only ACCESS_ROLE_OWNER counts for isOwner. Any other string, including null, is not owner.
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
     * -1 is neither TYPE_PRIMARY nor TYPE_SECONDARY, so it marks a type that was never set.
     */
    private int type = -1;

    private static int defaultColorInt;

    private String introduction;
    private String createdAt;
    /**
     * A new instance starts with full role until its fields are read from native.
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
        // Any argument that is not a CalendarChannelModel throws ClassCastException.
        return compareByCreatedAt((CalendarChannelModel) o);
    }

    public static CalendarChannelModel fromCalendarModel(CalendarModel model) {
        // Owners map to ACCESS_ROLE_OWNER and everyone else to reader. The result is always marked
        // synced, and colorInt is set directly, so backgroundColor stays null.
        return new CalendarChannelModel(model.getCalendarId(), model.summary,
                CalendarHolder.findNearestColorId(model.color), true,
                model.isOwner() ? ACCESS_ROLE_OWNER : ACCESS_ROLE_READER);
    }

    public int compareByCreatedAt(CalendarChannelModel model) {
        if (createdAt != null) {
            // Negated, so a greater string sorts first. With "b" against "a", "b".compareTo("a")
            // is 1, the result is -1, and "b" comes first.
            return -(createdAt.compareTo(model.createdAt));
        }
        // When this createdAt is null, a non-null other value makes this one sort after it.
        return model.createdAt == null ? 0 : 1;
    }

    public boolean hasFullRole() {
        // The thresholds nest. Role 10 is both full and editable, 5 to 9 can edit only, and 4 or
        // less gets neither.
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

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;

        // Clears the cached colour so getColorInt parses the new string.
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

    public boolean isSynced() {
        // Any positive value counts as synced, not only 1.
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

    private static native long nativeNew();

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private static native void nativeFree(long ptr);

    @Override
    protected void onFreeNative(long ptr) {
        nativeFree(ptr);
    }

    private static native long nativeGetId(long ptr);

    private static native String nativeGetCalendarId(long ptr);

    private static native String nativeGetUpdatedAt(long ptr);

    private static native String nativeGetSummary(long ptr);

    private static native String nativeGetBackgroundColor(long ptr);

    private static native int nativeGetIsSynced(long ptr);

    private static native String nativeGetAccessRole(long ptr);

    private static native String nativeGetIntroduction(long ptr);

    private static native int nativeGetType(long ptr);

    private static native String nativeGetCreatedAt(long ptr);

    private static native int nativeGetRole(long ptr);

    @Override
    protected void onPopulateFromNative(long ptr) {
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

    private static native void nativeSetId(long ptr, long id);

    private static native void nativeSetCalendarId(long ptr, String calendarId);

    private static native void nativeSetUpdatedAt(long ptr, String updatedAt);

    private static native void nativeSetSummary(long ptr, String summary);

    private static native void nativeSetBackgroundColor(long ptr, String backgroundColor);

    private static native void nativeSetIsSynced(long ptr, int synced);

    private static native void nativeSetAccessRole(long ptr, String accessRole);

    private static native void nativeSetIntroduction(long ptr, String introduction);

    private static native void nativeSetType(long ptr, int type);

    private static native void nativeSetCreatedAt(long ptr, String createdAt);

    private static native void nativeSetRole(long ptr, int role);

    @Override
    protected void fillNative(long ptr) {
        // colorInt and backgroundColorInt stay in Java. Only the backgroundColor string is sent to
        // native.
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
     * The role parameter is an access-role string stored in accessRole. The int role keeps its
     * default of 10.
     */
    public CalendarChannelModel(String calendarId, String summary, int colorInt, boolean isSynced, String role) {
        super();

        this.calendarId = calendarId;
        this.summary = summary;
        this.colorInt = colorInt;
        this.accessRole = role;

        setSynced(isSynced);
    }

    public boolean isOwner() {
        return ACCESS_ROLE_OWNER.equals(this.accessRole);
    }

    public boolean isCalendarIdValid() {
        return CalendarHolder.isAccountExcluded(calendarId);
    }

    private static native long nativeNewFromJsonStr(String jsonStr);

    public CalendarChannelModel(long ptr) {
        super();
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    public CalendarChannelModel(JSONObject jsonObject) {
        super();

        // The native side builds the object from the JSON text, and the Java fields are then
        // copied from it.
        mPtr = nativeNewFromJsonStr(jsonObject.toString());
        populateFromNative(mPtr);
    }

    public Integer getColorInt() {
        // Precedence is the cached value, then backgroundColorInt, then the parsed
        // backgroundColor, then defaultColorInt. For example, "#FF0000" parses to 0xFFFF0000.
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

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        // This differs from CalendarCompletionModel, which returns false.
        return true;
    }
}
