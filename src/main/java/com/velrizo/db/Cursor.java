/*
 * Wraps a row cursor behind a long handle kept in NativeHeap, so callers hold a number rather than
 * the cursor object. toHandle registers an android cursor and returns the handle, the instance
 * methods forward that handle to the private static helpers, and each helper looks the cursor up
 * again on every call. The typed getters return the caller's default, or 0, 0.0 or an empty
 * string, instead of failing. close both closes the cursor and frees the handle, so the handle is
 * not used after it.
 */
package com.velrizo.db;

public class Cursor {
    /**
     * Handle returned by toHandle; the android cursor is looked up from it on each call rather
     * than cached here.
     */
    private long nativeHandle;

    public Cursor(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public boolean moveToNext() {
        return nativeMoveToNext(nativeHandle);
    }

    public String getString(int index) {
        return nativeGetString(nativeHandle, index, "");
    }

    public String getString(int index, String defaultValue) {
        return nativeGetString(nativeHandle, index, defaultValue);
    }

    public long getLong(int index) {
        return nativeGetLong(nativeHandle, index, 0);
    }

    public long getLong(int index, long defaultValue) {
        return nativeGetLong(nativeHandle, index, defaultValue);
    }

    public int getInt(int index) {
        return nativeGetInt(nativeHandle, index, 0);
    }

    public int getInt(int index, int defaultValue) {
        return nativeGetInt(nativeHandle, index, defaultValue);
    }

    public double getDouble(int index) {
        return nativeGetDouble(nativeHandle, index, 0.0);
    }

    public double getDouble(int index, double defaultValue) {
        return nativeGetDouble(nativeHandle, index, defaultValue);
    }

    public void close() {
        nativeClose(nativeHandle);
    }

    // native
    private static String nativeGetString(long nativeHandle, int index, String defaultValue) {
        android.database.Cursor c = cursor(nativeHandle);
        return c == null || index < 0 || index >= c.getColumnCount() || c.isNull(index) ? defaultValue : c.getString(index);
    }
    private static long nativeGetLong(long nativeHandle, int index, long defaultValue) {
        android.database.Cursor c = cursor(nativeHandle);
        return c == null || index < 0 || index >= c.getColumnCount() || c.isNull(index) ? defaultValue : c.getLong(index);
    }
    private static int nativeGetInt(long nativeHandle, int index, int defaultValue) {
        android.database.Cursor c = cursor(nativeHandle);
        return c == null || index < 0 || index >= c.getColumnCount() || c.isNull(index) ? defaultValue : c.getInt(index);
    }
    private static double nativeGetDouble(long nativeHandle, int index, double defaultValue) {
        android.database.Cursor c = cursor(nativeHandle);
        return c == null || index < 0 || index >= c.getColumnCount() || c.isNull(index) ? defaultValue : c.getDouble(index);
    }
    private static boolean nativeMoveToNext(long nativeHandle) {
        android.database.Cursor c = cursor(nativeHandle);
        // With no cursor behind the handle, this reports that there is no next row, so a read loop
        // simply ends.
        return c != null && c.moveToNext();
    }
    private static void nativeClose(long nativeHandle) {
        android.database.Cursor c = cursor(nativeHandle);
        if (c != null) {
            c.close();
        }
        // Freed even when no cursor was found, so the handle is released in either case.
        NativeHeap.free(nativeHandle);
    }

    /** The android cursor behind a handle made by {@link #toHandle}. */
    private static android.database.Cursor cursor(long nativeHandle) {
        Object o = NativeHeap.object(nativeHandle);
        // Anything other than a cursor stored under the handle is treated as missing, which sends
        // the callers down their default paths.
        return o instanceof android.database.Cursor ? (android.database.Cursor) o : null;
    }

    /** Hands an android cursor to Java as a native cursor handle. */
    public static long toHandle(android.database.Cursor cursor) {
        return NativeHeap.registerObject(cursor);
    }
}
