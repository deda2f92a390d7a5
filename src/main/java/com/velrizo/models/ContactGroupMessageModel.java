package com.velrizo.models;

/**
 * Message entity that adds group fields, mirrored to and from its own native object.
 */
public class ContactGroupMessageModel extends MessageEntity {

    private long groupId;
    private String groupName;
    private String groupIntroduction;
    private long groupOwnerId;
    private int groupMemberCount;

    /**
     * Wraps an existing native object and reads both the base message fields and the group fields
     * from it.
     */
    public ContactGroupMessageModel(long nativePtr) {
        this.mPtr = nativePtr;
        populateFromNative(nativePtr);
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
     * The base message fields are read first, and the group fields after them.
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
     * Mirrors onPopulateFromNative: the base fields are written first, then the group fields.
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

    private static native long nativeNew();
    private static native long nativeGetGroupId(long ptr);
    private static native void nativeSetGroupId(long ptr, long groupId);
    private static native String nativeGetGroupName(long ptr);
    private static native void nativeSetGroupName(long ptr, String groupName);
    private static native String nativeGetGroupIntroduction(long ptr);
    private static native void nativeSetGroupIntroduction(long ptr, String groupIntroduction);
    private static native long nativeGetGroupOwnerId(long ptr);
    private static native void nativeSetGroupOwnerId(long ptr, long groupOwnerId);
    private static native int nativeGetGroupMemberCount(long ptr);
    private static native void nativeSetGroupMemberCount(long ptr, int groupMemberCount);
    private static native void nativeFree(long ptr);
}
