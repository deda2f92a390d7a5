/*
 * Extends ContactEntity with a member's standing in one shared calendar: a calendar id, a role
 * level and a member status. A member can be copied from an existing contact, parsed from JSON, or
 * read from a native record through NativeHeap. The native hooks call the ContactEntity versions
 * first and then handle the three added fields, and compareTo and compareMembers order members by
 * role.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import com.velrizo.base.utils.LibStringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONObject;

public class CalendarChannelMemberModel extends ContactEntity implements Comparable {

    /**
     * Role levels are compared numerically by compareMembers, so 10 sorts before 5, and 5 sorts
     * before 2.
     */
    public static final int ROLE_LEVEL_TWO = 2;
    public static final int ROLE_LEVEL_FIVE = 5;
    public static final int ROLE_LEVEL_TEN = 10;
    public static final int STATUS_NONE_VALUE = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MemberRole {
    }

    private String calendarId;
    private int memberRole;
    private int memberStatus;

    @Override
    public int compareTo(Object another) {
        return compareMembers((CalendarChannelMemberModel) another);
    }

    /**
     * Copies the contact's fields one by one. details becomes a new list holding a clone of each
     * source entry. If a clone throws, the stack trace is printed and details keeps only the
     * entries cloned so far.
     */
    public CalendarChannelMemberModel(ContactEntity contact) {
        super();
        this.id = contact.id;
        this.serverId = contact.serverId;
        this.deleted = contact.deleted;
        this.dirty = contact.dirty;
        this.status = contact.status;
        this.type = contact.type;
        this.isLocal = contact.isLocal;
        this.avatar = contact.avatar;
        this.name = contact.name;
        this.sortKey = contact.sortKey;
        this.updatedAt = contact.updatedAt;
        if (contact.details != null) {
            try {
                this.details = new ArrayList<>();
                for (ContactDetailEntity entity : contact.details) {
                    this.details.add(entity.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the pointer first, so populateFromNative fills both the inherited fields and the
     * calendar fields from that record.
     */
    public CalendarChannelMemberModel(long pModel) {
        super();
        mPtr = pModel;
        populateFromNative(mPtr);
    }

    // 角色高者在前，角色相同时按 serverId 升序
    public int compareMembers(CalendarChannelMemberModel another) {
        int c = -(memberRole - another.memberRole);
        if (c == 0) {
            c = Long.compare(serverId, another.serverId);
        }
        return c;
    }

    public CalendarChannelMemberModel(JSONObject jObj) {
        super();
        updateFromJson(jObj);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    /**
     * Top-level keys set server id, calendar id, role and status, giving 0 or an empty string when
     * a key is absent. Name, avatar, update time and details change only when a nested member
     * object is present. details is replaced only when that object's username is not empty;
     * otherwise earlier values remain.
     */
    @Override
    public void updateFromJson(JSONObject jObj) {
        serverId = jObj.optLong("user_id");
        calendarId = jObj.optString("calendar_id");
        memberRole = jObj.optInt("role");
        memberStatus = jObj.optInt("status");

        JSONObject jMember = jObj.optJSONObject("member");
        if (jMember != null) {
            super.name = jMember.optString("name");
            super.avatar = jMember.optString("avatar");
            updatedAt = jMember.optString("updated_at");
            String username = jMember.optString("username");
            if (LibStringUtils.isNotEmpty(username)) {
                setDetails(new ContactDetailEntity[]{new ContactDetailEntity(1, username)});
            }
        }
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long pModel) {
        nativeFree(pModel);
    }

    /**
     * Inherited contact fields are read first through the ContactEntity hook, then the three
     * calendar fields; fillNative follows the same order when writing.
     */
    @Override
    protected void onPopulateFromNative(long pModel) {
        super.onPopulateFromNative(pModel);
        calendarId = nativeGetCalendarId(pModel);
        memberRole = nativeGetMemberRole(pModel);
        memberStatus = nativeGetMemberStatus(pModel);
    }

    @Override
    protected void fillNative(long pModel) {
        super.fillNative(pModel);
        nativeSetCalendarId(pModel, calendarId);
        nativeSetMemberRole(pModel, memberRole);
        nativeSetMemberStatus(pModel, memberStatus);
    }

    /**
     * Allocates under this class's own name; onNativeNew and onFreeNative pair it with nativeFree
     * below.
     */
    private static long nativeNew() { return NativeHeap.alloc("CalendarChannelMemberModel"); }

    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    private static String nativeGetCalendarId(long pModel) { return NativeHeap.getString(pModel, "CalendarId"); }

    private static void nativeSetCalendarId(long pModel, String calendarId) { NativeHeap.set(pModel, "CalendarId", calendarId); }

    private static int nativeGetMemberRole(long pModel) { return NativeHeap.getInt(pModel, "MemberRole"); }

    private static void nativeSetMemberRole(long pModel, int memberRole) { NativeHeap.set(pModel, "MemberRole", memberRole); }

    private static int nativeGetMemberStatus(long pModel) { return NativeHeap.getInt(pModel, "MemberStatus"); }

    private static void nativeSetMemberStatus(long pModel, int status) { NativeHeap.set(pModel, "MemberStatus", status); }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    @MemberRole
    public int getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(@MemberRole int memberRole) {
        this.memberRole = memberRole;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }
}
