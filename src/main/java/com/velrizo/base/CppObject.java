/*
 * Java wrapper around a native object reached through a long pointer. getNative creates the native
 * object on first use and copies the Java fields into it on every call. refresh copies data back
 * the other way, and freeNative destroys the object once. A clone gets its own native object on
 * first use, and subclasses choose whether finalization frees it.
 */
package com.velrizo.base;

import java.util.Collection;
import java.util.Iterator;

/**
 * C++对象
 */
public abstract class CppObject implements Cloneable {
    private static final long INVALID_PTR = 0l;
    /** C++指针 */
    protected transient long mPtr;

    public static final boolean DEBUG_PTR = false;
    private static final String TAG = "CppObject";

    /**
     * 获得对象指针
     */
    public final long getNative() {
        // Any value of zero or below counts as no object, so a fresh or freed instance allocates
        // here.
        if (mPtr <= 0) {
            mPtr = onNativeNew();
        }

        fillNative(mPtr);

        return mPtr;
    }

    /**
     * 重新载入对象指针内容
     */
    public void refresh() {
        populateFromNative(mPtr);
    }

    /**
     * 释放对象指针
     */
    public final void freeNative() {
        if (mPtr > 0) {
            onFreeNative(mPtr);
            // Zeroed so that a second freeNative call does nothing.
            mPtr = 0;
        }
    }

    /**
     * 将内容填充进对象指针
     */
    protected abstract void fillNative(long ptr);

    /**
     * 从对象指针载入内容
     */
    protected final void populateFromNative(long ptr) { onPopulateFromNative(ptr); }

    /**
     * 创建对象指针
     */
    protected abstract long onNativeNew();

    /**
     * 释放对象指针
     */
    protected abstract void onFreeNative(long ptr);

    protected abstract void onPopulateFromNative(long ptr);

    /** 是否在垃圾回收的时候自动释放 */
    protected abstract boolean isAutoFreeWhenFinalize();

    @Override
    public CppObject clone() throws CloneNotSupportedException {
        CppObject cppObject = (CppObject) super.clone();
        // Without this reset, both copies would hold one pointer, and the second free would target
        // an object already destroyed.
        cppObject.mPtr = INVALID_PTR;
        return cppObject;
    }

    /** 垃圾回收的时候释放指针内存 */
    @Override
    protected final void finalize() throws Throwable {
        if (isAutoFreeWhenFinalize()) {
            freeNative();
        }
        super.finalize();
    }

    public static long safelyGetNativePtr(CppObject cppObject) {
        return cppObject == null ? 0 : cppObject.getNative();
    }

    public static long[] getNativePtrs(Collection<? extends CppObject> cppObjects) {
        long[] cppPtrs;
        if (cppObjects == null || cppObjects.isEmpty()) {
            cppPtrs = new long[0];
        } else {
            cppPtrs = new long[cppObjects.size()];
            Iterator<? extends CppObject> iterator = cppObjects.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                // Fills the array in iteration order; each element may allocate its native object
                // here.
                cppPtrs[i++] = iterator.next().getNative();
            }
        }
        return cppPtrs;
    }

    public static boolean isPtrValid(long ptr) {
        return ptr > 0;
    }
}
