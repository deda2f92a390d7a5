package com.velrizo.models;

/**
 * Java mirror of a native recent-contact record, linked through nativeHandle.
 */
@Deprecated
public class RecentContactEntity {

    public long id = -1;

    public long contactId;

    public int contactType;

    public String contactName;

    public String contactAvatar;

    public String createdAt;

    public String updatedAt;

    /**
     * 0 means no native object is attached.
     */
    private long nativeHandle = 0;

    public RecentContactEntity() {
    }

    /**
     * Takes over an existing native object and copies its fields at once.
     */
    public RecentContactEntity(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        pullFromNative(this.nativeHandle);
    }

    /**
     * Frees the native object when this instance is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseNative();
    }

    /**
     * Creates the native object only when the handle is 0. Every call then pushes all fields, so
     * the native side matches the Java state.
     */
    public long ensureNativeHandle() {
        if (nativeHandle == 0) {
            nativeHandle = nativeNew();
        }
        pushToNative(nativeHandle);
        return nativeHandle;
    }

    /**
     * Resets the handle to 0, so repeated calls or the later finalize free the object only once.
     */
    public void releaseNative() {
        if (nativeHandle > 0) {
            nativeFree(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * Overwrites every field, id included, with the native values.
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

    private static native long nativeNew();

    private static native void nativeFree(long nativeHandle);

    private static native long nativeGetId(long nativeHandle);

    private static native void nativeSetId(long nativeHandle, long id);

    private static native long nativeGetContactId(long nativeHandle);

    private static native void nativeSetContactId(long nativeHandle, long contactId);

    private static native int nativeGetContactType(long nativeHandle);

    private static native void nativeSetContactType(long nativeHandle, int contactType);

    private static native String nativeGetContactName(long nativeHandle);

    private static native void nativeSetContactName(long nativeHandle, String contactName);

    private static native String nativeGetContactAvatar(long nativeHandle);

    private static native void nativeSetContactAvatar(long nativeHandle, String contactAvatar);

    private static native String nativeGetCreatedAt(long nativeHandle);

    private static native void nativeSetCreatedAt(long nativeHandle, String createdAt);

    private static native String nativeGetUpdatedAt(long nativeHandle);

    private static native void nativeSetUpdatedAt(long nativeHandle, String updatedAt);
}
