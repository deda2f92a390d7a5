/*
 * Single shared upload controller that pairs itself with a FileUploader stored in NativeHeap and
 * keeps only the long handle. Control calls (select, pause, resume, cancel) look the FileUploader
 * up by that handle and pass the id on. The on* methods pass events to the UploadHandler given to
 * setUploadHandler, turning the success text into a JSONObject first. The handler must be set
 * before any event arrives, since each callback calls it without a null check.
 */
package com.velrizo.utils;

import com.velrizo.base.annotation.NoProguard;
import com.velrizo.db.NativeHeap;
import com.velrizo.http.FileUploader;
import com.velrizo.base.annotation.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
@NoProguard
public class UploadManager {
    private long mManagerPtr;

    public static final String KEY_FILE = "file";
    public static final String KEY_SIZE = "size";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String KEY_OSS_KEY = "oss_key";

    private UploadHandler mUploadHandler;

    private static UploadManager uploadManager = null;

    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares one
     * FileUploader handle.
     */
    public static UploadManager getInstance() {
        if(null == uploadManager) {
            uploadManager = new UploadManager();
        }

        return uploadManager;
    }

    /**
     * The FileUploader is given this manager when it is built.
     */
    private UploadManager() {
        mManagerPtr = nativeNew(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The handle is released only after the superclass finalizer has run.
        nativeFree(mManagerPtr);
    }

    public void setUploadHandler(UploadHandler uploadHandler) {
        mUploadHandler = uploadHandler;
    }

    public void select(String id) {
        nativeSelect(mManagerPtr, id);
    }

    public void pause(String id) {
        nativePause(mManagerPtr, id);
    }

    public void resume(String id) {
        nativeResume(mManagerPtr, id);
    }

    public void cancel(String id) {
        nativeCancel(mManagerPtr, id);
    }

    @SuppressWarnings("unused")
    public void onSelected(String id) {
        mUploadHandler.onSelected(id);
    }

    @SuppressWarnings("unused")
    public void onProgress(String id, int progress) {
        mUploadHandler.onProgress(id, progress);
    }

    @SuppressWarnings("unused")
    public void onSuccess(String id, String attachMsg) {
        JSONObject temp = null;
        try {
            temp = new JSONObject(attachMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A payload that fails to parse as JSON is reported as failure code -100, so the handler
        // never gets a null object.
        if (null == temp) {
            mUploadHandler.onFailure(id, -100);
        } else {
            mUploadHandler.onSuccess(id, temp);
        }
    }

    @SuppressWarnings("unused")
    public void onFailure(String id, int errorCode) {
        mUploadHandler.onFailure(id, errorCode);
    }

    public static long nativeNew(UploadManager thiz) {
        return NativeHeap.registerObject(new FileUploader(thiz));
    }
    public static void nativeFree(long ptr) {
        NativeHeap.free(ptr);
    }
    /**
     * Each control method casts the handle's object to FileUploader, so the handle must come from
     * nativeNew.
     */
    public static void nativeSelect(long ptr, String arg) {
        ((FileUploader) NativeHeap.object(ptr)).select(arg);
    }
    public static void nativePause(long ptr, String id) {
        ((FileUploader) NativeHeap.object(ptr)).pause(id);
    }
    public static void nativeResume(long ptr, String id) {
        ((FileUploader) NativeHeap.object(ptr)).resume(id);
    }
    public static void nativeCancel(long ptr, String id) {
        ((FileUploader) NativeHeap.object(ptr)).cancel(id);
    }
}
