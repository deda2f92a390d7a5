/*
 * Runs one upload per file path, with pause, resume and cancel all keyed by that path. start
 * records the path in mActive and mTasks and submits a FutureTask to ApiClient's executor. pause
 * and cancel remove those entries and interrupt the task, and upload reports a result only if its
 * own task is still the registered one and the path is still active. Every report to UploadManager
 * is posted to the main thread.
 */
package com.velrizo.http;

import android.os.Handler;
import android.os.Looper;

import com.velrizo.Configuration;
import com.velrizo.utils.UploadManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The upload side of UploadManager's natives: a selected local file is sent to the server's
 * upload endpoint on the background executor; the manager hears onSelected, onProgress,
 * onSuccess(json with url, name, oss_key, size) or onFailure(code) on the main thread. The id of
 * an upload is the file path.
 */
public class FileUploader {
    public static final int ERROR_NO_FILE = -1;
    public static final int ERROR_CANCELLED = -2;

    private final UploadManager mManager;
    /**
     * mTasks holds the current task per path, mActive marks paths whose outcome has not been
     * reported yet, and mPaused marks paths that resume may restart.
     */
    private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPaused = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mActive = new ConcurrentHashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public FileUploader(UploadManager manager) {
        mManager = manager;
    }

    public void select(final String path) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mManager.onSelected(path);
            }
        });
        start(path);
    }

    private void start(final String path) {
        mPaused.remove(path);
        mActive.put(path, Boolean.TRUE);
        // The one-element array lets the task hand itself to upload, which compares it with mTasks
        // to tell whether it was replaced or dropped.
        final FutureTask<?>[] self = new FutureTask<?>[1];
        self[0] = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                upload(path, self[0]);
            }
        }, null);
        mTasks.put(path, self[0]);
        ApiClient.getExecutor().submit(self[0]);
    }

    public void pause(String path) {
        Future<?> task = mTasks.remove(path);
        // Only a running upload can be paused; a finished, failed or already paused path is left
        // as it is.
        if (task != null && mActive.remove(path) != null) {
            mPaused.put(path, Boolean.TRUE);
            task.cancel(true);
        }
    }

    public void resume(String path) {
        if (mPaused.remove(path) != null) {
            start(path);
        }
    }

    public void cancel(String path) {
        Future<?> task = mTasks.remove(path);
        mPaused.remove(path);
        if (task != null && mActive.remove(path) != null) {
            task.cancel(true);
            // Cancel reports ERROR_CANCELLED itself, and the checks in upload then drop any late
            // result from the interrupted task.
            fail(path, ERROR_CANCELLED);
        }
    }

    private void upload(final String path, final Future<?> self) {
        File file = new File(path);
        if (!file.isFile()) {
            mActive.remove(path);
            fail(path, ERROR_NO_FILE);
            return;
        }
        // Progress is reported only as 0 at the start and 100 on success, with nothing in between.
        progress(path, 0);
        try {
            String url = Configuration.getInstance().getApiUrl() + "/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8");
            Request.Builder request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), file));
            String token = ApiClient.getAuthToken();
            if (token != null) {
                request.header("Authorization", "Token " + token);
            }
            OkHttpClient client = ApiClient.getClient();
            Response response = client.newCall(request.build()).execute();
            final String body = response.body() == null ? "" : response.body().string();
            final int status = response.code();
            response.close();
            // Removing both entries here claims the result. If pause or cancel already took them,
            // or a newer start replaced the task, the response is discarded.
            if (!mTasks.remove(path, self) || mActive.remove(path) == null) {
                return;
            }
            if (status >= 200 && status < 300) {
                progress(path, 100);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mManager.onSuccess(path, body);
                    }
                });
            } else {
                // Any non-2xx status other than 401 counts as BadRequest, for example 403 or 500.
                fail(path, status == 401 ? HttpRequestError.NotAuthorized : HttpRequestError.BadRequest);
            }
        } catch (Exception e) {
            // An interrupted task from pause or cancel also lands here, and the same ownership
            // check stops it from reporting a ConnectFailed.
            if (mTasks.remove(path, self) && mActive.remove(path) != null) {
                fail(path, HttpRequestError.ConnectFailed);
            }
        }
    }

    private void progress(final String path, final int percent) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mManager.onProgress(path, percent);
            }
        });
    }

    private void fail(final String path, final int code) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mManager.onFailure(path, code);
            }
        });
    }
}
