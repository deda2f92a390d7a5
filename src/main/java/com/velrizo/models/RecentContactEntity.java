/*
 * Holds one recent-contact row as public fields that are mirrored into a NativeHeap record. An
 * instance built from a handle copies the record's fields in. ensureNativeHandle allocates a
 * record when the handle is 0 and pushes all fields out, so edits to the public fields reach the
 * native side only when it is called. The instance owns its handle and frees it in releaseNative
 * or on finalization.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

@Deprecated
public class RecentContactEntity {

    /**
     * -1 until it is read from native; pushToNative writes it as it is.
     */
    public long id = -1;

    public long contactId;

    public int contactType;

    public String contactName;

    public String contactAvatar;

    public String createdAt;

    public String updatedAt;

    /**
     * 0 means no native record is held.
     */
    private long nativeHandle = 0;

    /**
     * Starts with no native record; nothing is allocated until ensureNativeHandle runs.
     */
    public RecentContactEntity() {
    }

    /**
     * Takes ownership of the given record and copies its fields in; this object frees it later, so
     * the caller must not.
     */
    public RecentContactEntity(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        pullFromNative(this.nativeHandle);
    }

    /**
     * Runs Object.finalize first, then frees any record still held.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseNative();
    }

    /**
     * Allocates only when the handle is exactly 0, then writes every public field to the record on
     * each call. It returns the handle, which this object still owns.
     */
    public long ensureNativeHandle() {
        if (nativeHandle == 0) {
            nativeHandle = nativeNew();
        }
        pushToNative(nativeHandle);
        return nativeHandle;
    }

    /**
     * Frees only positive handles and zeroes the field, so a second call or the later finalize
     * does nothing.
     */
    public void releaseNative() {
        if (nativeHandle > 0) {
            nativeFree(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * Overwrites all seven fields from the record, using the same slots that pushToNative writes.
     */
    private void pullFromNative(long nativeHandle) {
        id = nativeGetId(nativeHandle);
        contactId = nativeGetContactId(nativeHandle);
        contactType = nativeGetContactType(nativeHandle);
        contactName = nativeGetContactName(nativeHandle);
        contactAvatar = nativeGetContactAvatar(nativeHandle);
        createdAt = nativeGetCreatedAt(nativeHandle);
        updatedAt = nativeGetUpdatedAt(nativeHandle);
    }

    private void pushToNative(long nativeHandle) {
        nativeSetId(nativeHandle, id);
        nativeSetContactId(nativeHandle, contactId);
        nativeSetContactType(nativeHandle, contactType);
        nativeSetContactName(nativeHandle, contactName);
        nativeSetContactAvatar(nativeHandle, contactAvatar);
        nativeSetCreatedAt(nativeHandle, createdAt);
        nativeSetUpdatedAt(nativeHandle, updatedAt);
    }

    /*------------------------------------- Native Methods ------------------------------------*/

    private static long nativeNew() { return NativeHeap.alloc("RecentContactEntity"); }

    private static void nativeFree(long nativeHandle) { NativeHeap.free(nativeHandle); }

    private static long nativeGetId(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "Id"); }

    private static void nativeSetId(long nativeHandle, long id) { NativeHeap.set(nativeHandle, "Id", id); }

    private static long nativeGetContactId(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "ContactId"); }

    private static void nativeSetContactId(long nativeHandle, long contactId) { NativeHeap.set(nativeHandle, "ContactId", contactId); }

    private static int nativeGetContactType(long nativeHandle) { return NativeHeap.getInt(nativeHandle, "ContactType"); }

    private static void nativeSetContactType(long nativeHandle, int contactType) { NativeHeap.set(nativeHandle, "ContactType", contactType); }

    private static String nativeGetContactName(long nativeHandle) { return NativeHeap.getString(nativeHandle, "ContactName"); }

    private static void nativeSetContactName(long nativeHandle, String contactName) { NativeHeap.set(nativeHandle, "ContactName", contactName); }

    private static String nativeGetContactAvatar(long nativeHandle) { return NativeHeap.getString(nativeHandle, "ContactAvatar"); }

    private static void nativeSetContactAvatar(long nativeHandle, String contactAvatar) { NativeHeap.set(nativeHandle, "ContactAvatar", contactAvatar); }

    private static String nativeGetCreatedAt(long nativeHandle) { return NativeHeap.getString(nativeHandle, "CreatedAt"); }

    private static void nativeSetCreatedAt(long nativeHandle, String createdAt) { NativeHeap.set(nativeHandle, "CreatedAt", createdAt); }

    private static String nativeGetUpdatedAt(long nativeHandle) { return NativeHeap.getString(nativeHandle, "UpdatedAt"); }

    private static void nativeSetUpdatedAt(long nativeHandle, String updatedAt) { NativeHeap.set(nativeHandle, "UpdatedAt", updatedAt); }
}
