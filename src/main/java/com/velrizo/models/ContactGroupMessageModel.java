/*
 * Extends the message entity with five group fields (id, name, introduction, owner id and member
 * count), which travel to and from the same NativeHeap record. Both the read step and the write
 * step call the parent first and then handle the group fields, so the shared message fields stay
 * under the base class's control.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

public class ContactGroupMessageModel extends MessageEntity {

    private long groupId;
    private String groupName;
    private String groupIntroduction;
    private long groupOwnerId;
    private int groupMemberCount;

    /**
     * Wraps an existing native record; mPtr is set before populateFromNative reads from it.
     */
    public ContactGroupMessageModel(long nativePtr) {
        this.mPtr = nativePtr;
        populateFromNative(nativePtr);
    }

    /**
     * Allocates a NativeHeap record of the ContactGroupMessageModel kind instead of the parent's
     * kind.
     */
    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long nativePtr) {
        nativeFree(nativePtr);
    }

    /**
     * The parent fields are read first, then the five group fields. Each key here must match the
     * key that fillNative writes.
     */
    @Override
    protected void onPopulateFromNative(long nativePtr) {
        super.onPopulateFromNative(nativePtr);
        groupId = nativeGetGroupId(nativePtr);
        groupName = nativeGetGroupName(nativePtr);
        groupIntroduction = nativeGetGroupIntroduction(nativePtr);
        groupOwnerId = nativeGetGroupOwnerId(nativePtr);
        groupMemberCount = nativeGetGroupMemberCount(nativePtr);
    }

    /**
     * Mirrors onPopulateFromNative: parent fields first, then each group field under the same key
     * that the getters read.
     */
    @Override
    protected void fillNative(long nativePtr) {
        super.fillNative(nativePtr);
        nativeSetGroupId(nativePtr, groupId);
        nativeSetGroupName(nativePtr, groupName);
        nativeSetGroupIntroduction(nativePtr, groupIntroduction);
        nativeSetGroupOwnerId(nativePtr, groupOwnerId);
        nativeSetGroupMemberCount(nativePtr, groupMemberCount);
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public void setGroupIntroduction(String groupIntroduction) {
        this.groupIntroduction = groupIntroduction;
    }

    public long getGroupOwnerId() {
        return groupOwnerId;
    }

    public void setGroupOwnerId(long groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    /**
     * The group helpers store values under keys such as GroupId and GroupName. The member count is
     * stored as an int here, while ContactGroupModel stores its member count as a long.
     */
    private static long nativeNew() { return NativeHeap.alloc("ContactGroupMessageModel"); }
    private static long nativeGetGroupId(long ptr) { return NativeHeap.getLong(ptr, "GroupId"); }
    private static void nativeSetGroupId(long ptr, long groupId) { NativeHeap.set(ptr, "GroupId", groupId); }
    private static String nativeGetGroupName(long ptr) { return NativeHeap.getString(ptr, "GroupName"); }
    private static void nativeSetGroupName(long ptr, String groupName) { NativeHeap.set(ptr, "GroupName", groupName); }
    private static String nativeGetGroupIntroduction(long ptr) { return NativeHeap.getString(ptr, "GroupIntroduction"); }
    private static void nativeSetGroupIntroduction(long ptr, String groupIntroduction) { NativeHeap.set(ptr, "GroupIntroduction", groupIntroduction); }
    private static long nativeGetGroupOwnerId(long ptr) { return NativeHeap.getLong(ptr, "GroupOwnerId"); }
    private static void nativeSetGroupOwnerId(long ptr, long groupOwnerId) { NativeHeap.set(ptr, "GroupOwnerId", groupOwnerId); }
    private static int nativeGetGroupMemberCount(long ptr) { return NativeHeap.getInt(ptr, "GroupMemberCount"); }
    private static void nativeSetGroupMemberCount(long ptr, int groupMemberCount) { NativeHeap.set(ptr, "GroupMemberCount", groupMemberCount); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
}
