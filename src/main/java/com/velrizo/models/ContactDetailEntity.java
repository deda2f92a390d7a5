/*
 * Holds a typed contact detail value with its own id and its owning contact id. It is mirrored
 * into a NativeHeap record through the CppObject hooks and passed between components as a
 * Parcelable. fillNative and onPopulateFromNative move the same four fields in opposite
 * directions, and the parcel carries them without the native pointer.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrizo.base.CppObject;

public class ContactDetailEntity extends CppObject implements Parcelable {
    /**
     * -1 marks id, type and contactId as not set; the (type, value) constructor fills only type
     * and value.
     */
    private long id = -1;
    private int type = -1;
    private String value;
    private long contactId = -1;


    public ContactDetailEntity() {
    }

    public ContactDetailEntity(int type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Wraps an existing record: mPtr is stored first so this object refers to that record, then
     * all four fields are read back from it.
     */
    public ContactDetailEntity(long ptr) {
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void fillNative(long ptr) {
        nativeSetId(ptr, id);
        nativeSetType(ptr, type);
        nativeSetValue(ptr, value);
        nativeSetContactId(ptr, contactId);
    }

    @Override
    protected void onPopulateFromNative(long ptr) {
        id = nativeGetId(ptr);
        type = nativeGetType(ptr);
        value = nativeGetValue(ptr);
        contactId = nativeGetContactId(ptr);
    }

    /**
     * Answers false where CalendarInstance answers true; the record is released through
     * onFreeNative.
     */
    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    /**
     * Acts on mPtr: it frees the record only when mPtr is positive, then sets it to 0, so a
     * repeated call does nothing.
     */
    @Override
    protected void onFreeNative(long ptr) {
        if (mPtr > 0) {
            nativeFree(mPtr);
            mPtr = 0;
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeLong(contactId);
    }

    /**
     * Reads id, type, value and contactId in the same order as writeToParcel; changing either side
     * alone misaligns every later field.
     */
    public static final Creator<ContactDetailEntity> CREATOR = new Creator<ContactDetailEntity>() {
        @Override
        public ContactDetailEntity createFromParcel(Parcel source) {
            ContactDetailEntity entity = new ContactDetailEntity();
            entity.id = source.readLong();
            entity.type = source.readInt();
            entity.value = source.readString();
            entity.contactId = source.readLong();
            return entity;
        }

        @Override
        public ContactDetailEntity[] newArray(int size) {
            return new ContactDetailEntity[size];
        }
    };

    /**
     * Returns the copy from super.clone typed as ContactDetailEntity, so callers need no cast.
     */
    @Override
    public ContactDetailEntity clone() throws CloneNotSupportedException {
        return (ContactDetailEntity)super.clone();

    }

    private long nativeNew() { return NativeHeap.alloc("ContactDetailEntity"); }
    private void nativeFree(long ptr) { NativeHeap.free(ptr); }
    private long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }
    private int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }
    private void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }
    private String nativeGetValue(long ptr) { return NativeHeap.getString(ptr, "Value"); }
    private void nativeSetValue(long ptr, String value) { NativeHeap.set(ptr, "Value", value); }
    private long nativeGetContactId(long ptr) { return NativeHeap.getLong(ptr, "ContactId"); }
    private void nativeSetContactId(long ptr, long contactId) { NativeHeap.set(ptr, "ContactId", contactId); }
}
