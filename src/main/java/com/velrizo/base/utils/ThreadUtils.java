/*
 * Posts work to the main thread through one Handler bound to the main looper, and runs background
 * work on one shared cached thread pool that makes new threads when none is idle and reuses idle
 * ones.
 */
package com.velrizo.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程辅助类：主线程投递与后台执行。
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 总是投递到主线程队列，稍后执行。 */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** 已经在主线程时立即执行，否则投递到主线程。 */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline before this call returns, ahead of work
        // already posted, unlike postToMainThread.
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public static void cancelOnMainThread(Runnable runnable) {
        // Removes only posts of this same Runnable that are still waiting in the queue; one
        // already running, or run inline by runOnMainThread, is not affected.
        mainHandler.removeCallbacks(runnable);
    }

    /** 在后台线程执行。 */
    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /** 后台线程池；测试等待它清空。 */
    public static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
