/*
 * Models a contact group held in a NativeHeap record, with its members kept as a sorted list of
 * ContactGroupMemberModel objects. A group can be built from server JSON through fromJson or
 * updateFromJson, or read from a native record, and both paths re-sort the members. fillNative
 * writes the scalar fields and the members' native pointers back. Membership checks count only
 * members whose role is 10, and they compare against the signed-in user id from AccountManager.
 * memberCount is tracked separately from the list: addMember and removeMember adjust it, and it is
 * never recomputed from the members.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import com.velrizo.account.AccountManager;
import com.velrizo.base.CppObject;
import com.velrizo.base.utils.LibApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactGroupModel extends CppObject {

    public static final int DEFAULT_MEMBERS_SHOWN = 12;
    public static final int MAX_MEMBERS = 50;

    public ContactGroupModel() {
        super();
        members = new ArrayList<>();
    }

    /**
     * members must exist before populateFromNative, which clears it and refills it from native
     * pointers.
     */
    public ContactGroupModel(long nativePtr) {
        this.mPtr = nativePtr;
        members = new ArrayList<>();
        populateFromNative(nativePtr);
    }

    /**
     * Builds an unattached group from stored values. members starts empty whatever memberCount
     * says.
     */
    public ContactGroupModel(long id,
                             long serverId,
                             String name,
                             String introduction,
                             long ownerId,
                             long memberCount,
                             String createdAt,
                             String updatedAt) {
        super();
        members = new ArrayList<>();
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.introduction = introduction;
        this.ownerId = ownerId;
        this.memberCount = memberCount;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the first member whose user id also belongs to some member with role 10; any role-10
     * member satisfies this check itself. If there is no such member, AccountManager builds a
     * member model for the signed-in account instead.
     */
    public ContactGroupMemberModel getCurrentMember() {
        int n = members.size();
        ContactGroupMemberModel memberModel = null;
        for (int i = 0; i < n; i++) {
            memberModel = members.get(i);
            if (hasMember(memberModel.getUserId())) {
                return memberModel;
            }
        }
        return AccountManager.buildGroupMemberModel(LibApplicationUtils.getContext());
    }

    /**
     * Looks up the signed-in user id and applies the same role-10 rule as hasMember.
     */
    public boolean isCurrentUserMember() {
        long currentUserId = AccountManager.getUserId(LibApplicationUtils.getContext());
        return hasMember(currentUserId);
    }

    /**
     * Linear scan. A member with a matching user id but a role other than 10 does not count.
     */
    public boolean hasMember(long userId) {
        for (ContactGroupMemberModel member : members) {
            if (member.getRole() == 10 && member.getUserId() ==
                    userId) {
                return true;
            }
        }
        return false;
    }

    private long id;
    private long serverId;
    private String name;
    private String introduction;
    private long ownerId;
    private long memberCount;
    private String createdAt;
    private String updatedAt;
    private List<ContactGroupMemberModel> members;

    /**
     * Creates an empty group and fills it from JSON. The local id stays 0, so isUnsaved returns
     * true for the result.
     */
    public static ContactGroupModel fromJson(JSONObject object) {
        ContactGroupModel group = new ContactGroupModel();
        group.updateFromJson(object);
        return group;
    }

    /**
     * Maps server keys onto fields: id to serverId, description to introduction, and user_id to
     * ownerId. Missing keys give empty strings or zero. The member list is replaced and re-sorted
     * only when a members array is present; otherwise the current members are kept. Entries for
     * which ContactGroupMemberModel.fromJson returns null are dropped.
     */
    public void updateFromJson(JSONObject object) {
        serverId = object.optLong("id");
        name = object.optString("name");
        introduction = object.optString("description");
        ownerId = object.optLong("user_id");
        memberCount = object.optInt("member_count");
        createdAt = object.optString("created_at");
        updatedAt = object.optString("updated_at");
        JSONArray array = object.optJSONArray("members");
        if (array != null) {
            members.clear();
            int n = array.length();
            for (int i = 0; i < n; i++) {
                ContactGroupMemberModel groupMemberModel = ContactGroupMemberModel
                        .fromJson(array.optJSONObject(i));
                if (groupMemberModel != null) {
                    members.add(groupMemberModel);
                }
            }
            sortMembers();
        }
    }

    /**
     * Uses the members' natural ordering, so ContactGroupMemberModel has to be Comparable for this
     * to compile.
     */
    private void sortMembers() {
        Collections.sort(members);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    /**
     * Returns null for a negative or too-large index instead of throwing.
     */
    public ContactGroupMemberModel getMember(int index) {
        return !isValidIndex(members, index) ? null : members.get(index);
    }

    private boolean isValidIndex(List<?> list, int index) {
        return list != null && index > -1 && index < list.size();
    }

    /**
     * First removes existing entries for the same user that are not marked removed, then appends
     * the new member at the end without re-sorting. The loop runs backwards so that each removal
     * does not shift entries still to be checked. memberCount goes up by one on every call,
     * including when an entry was replaced, and a null argument changes nothing.
     */
    public void addMember(ContactGroupMemberModel newMember) {
        if (newMember != null) {
            for (int i = members.size()-1; i > -1; i--) {
                ContactGroupMemberModel member = members.get(i);
                if (member.getUserId() == newMember.getUserId() && !member.isRemoved()) {
                    members.remove(i);
                }
            }
            members.add(newMember);
            ++memberCount;
        }
    }

    /**
     * A local id of zero or below means the group has no local record yet.
     */
    public boolean isUnsaved() {
        return id <= 0;
    }

    /**
     * Members are copied one by one, so the clone's list and member objects are separate from the
     * original's.
     */
    @Override
    public ContactGroupModel clone() throws CloneNotSupportedException {
        ContactGroupModel clone = (ContactGroupModel) super.clone();
        clone.members = new ArrayList<>();
        for (ContactGroupMemberModel member : members) {
            clone.members.add(member.copy());
        }
        return clone;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     */
    public void setMembers(List<ContactGroupMemberModel> members) {
        this.members = members;
    }

    /**
     * Appends copies to the caller's list. If a copy throws, the stack trace is printed and the
     * remaining members are skipped, which leaves the list partly filled.
     */
    public void copyMembersTo(List<ContactGroupMemberModel> members) {
        try {
            for (ContactGroupMemberModel member: this.members) {
                members.add(member.copy());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the member's status to -2 but leaves it in the list, and lowers memberCount. It does
     * not check that the member belongs to this group.
     */
    public void removeMember(ContactGroupMemberModel groupMemberModel) {
        groupMemberModel.setStatus(-2);
        --memberCount;
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long nativePtr) {
        nativeFree(nativePtr);
    }

    /**
     * Rebuilds members from the native child pointers and then sorts them, so the Java list does
     * not keep the native order.
     */
    @Override
    protected void onPopulateFromNative(long nativePtr) {
        id = nativeGetId(nativePtr);
        serverId = nativeGetServerId(nativePtr);
        name = nativeGetName(nativePtr);
        introduction = nativeGetIntroduction(nativePtr);
        ownerId = nativeGetOwnerId(nativePtr);
        memberCount = nativeGetMemberCount(nativePtr);
        createdAt = nativeGetCreatedAt(nativePtr);
        updatedAt = nativeGetUpdatedAt(nativePtr);
        long[] memberPointers = nativeGetMembers(nativePtr);
        members.clear();
        for (long memberPtr: memberPointers) {
            ContactGroupMemberModel nativeMember = new ContactGroupMemberModel(memberPtr);
            members.add(nativeMember);
        }
        sortMembers();
    }

    /**
     * Writes the scalar fields, then the members' native pointers under the Members key, in the
     * current list order.
     */
    @Override
    protected void fillNative(long nativePtr) {
        nativeSetId(nativePtr, id);
        nativeSetServerId(nativePtr, serverId);
        nativeSetName(nativePtr, name);
        nativeSetIntroduction(nativePtr, introduction);
        nativeSetOwnerId(nativePtr, ownerId);
        nativeSetMemberCount(nativePtr, memberCount);
        nativeSetCreatedAt(nativePtr, createdAt);
        nativeSetUpdatedAt(nativePtr, updatedAt);
        nativeSetMembers(nativePtr, getNativePtrs(members));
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * There is no setter. The count changes only through a constructor, JSON, the native record,
     * addMember and removeMember.
     */
    public long getMemberCount() {
        return memberCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Each helper maps one field to a NativeHeap key, and a field's getter and setter must share
     * that key; memberCount is stored as a long.
     */
    private static long nativeNew() { return NativeHeap.alloc("ContactGroupModel"); }
    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }
    private static void nativeSetServerId(long ptr, long serverId) { NativeHeap.set(ptr, "ServerId", serverId); }
    private static void nativeSetName(long ptr, String name) { NativeHeap.set(ptr, "Name", name); }
    private static void nativeSetIntroduction(long ptr, String introduction) { NativeHeap.set(ptr, "Introduction", introduction); }
    private static void nativeSetOwnerId(long ptr, long ownerId) { NativeHeap.set(ptr, "OwnerId", ownerId); }
    private static void nativeSetMemberCount(long ptr, long memberCount) { NativeHeap.set(ptr, "MemberCount", memberCount); }
    private static void nativeSetCreatedAt(long ptr, String createdAt) { NativeHeap.set(ptr, "CreatedAt", createdAt); }
    private static void nativeSetUpdatedAt(long ptr, String updatedAt) { NativeHeap.set(ptr, "UpdatedAt", updatedAt); }
    private static void nativeSetMembers(long ptr, long[] members) { NativeHeap.setChildren(ptr, "Members", members); }
    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private static long nativeGetServerId(long ptr) { return NativeHeap.getLong(ptr, "ServerId"); }
    private static String nativeGetName(long ptr) { return NativeHeap.getString(ptr, "Name"); }
    private static String nativeGetIntroduction(long ptr) { return NativeHeap.getString(ptr, "Introduction"); }
    private static long nativeGetOwnerId(long ptr) { return NativeHeap.getLong(ptr, "OwnerId"); }
    private static long nativeGetMemberCount(long ptr) { return NativeHeap.getLong(ptr, "MemberCount"); }
    private static String nativeGetCreatedAt(long ptr) { return NativeHeap.getString(ptr, "CreatedAt"); }
    private static String nativeGetUpdatedAt(long ptr) { return NativeHeap.getString(ptr, "UpdatedAt"); }
    private static long[] nativeGetMembers(long ptr) { return NativeHeap.getChildren(ptr, "Members"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
}
