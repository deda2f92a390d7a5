/*
 * Holds at most one static screen-waking wake lock. Acquiring releases any previous lock first,
 * and the lock has no timeout, so it is held until releaseWakeLock.
 */
package com.velrizo.base.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * 点亮屏幕的唤醒锁工具类。
 */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context){
        if (wakeLock != null) wakeLock.release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Turns the screen on at full brightness and keeps it on briefly after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "xs");
        wakeLock.acquire();
    }

    public static void releaseWakeLock(){
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }
}
