/*
 * dp and sp are scaled by density and scaledDensity, and the time conversions go through TimeUnit.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velrizo.ZXApplication;

import java.util.concurrent.TimeUnit;

/**
 * 单位换算：dp/sp 与像素，以及时间单位。
 * 像素换算使用应用的显示参数（应用尚未创建时用系统的），四舍五入到最近的整数像素。
 */
public class UnitUtils {

    private static DisplayMetrics getDisplayMetrics() {
        Context context = ZXApplication.getAppContext();
        // Before the application context exists, the system resources still give the device
        // display metrics.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static int dipToPx(double dip) {
        // Example: density 2.75 and 10 dp give 27.5, which Math.round turns into 28; Math.round
        // returns a long here, hence the int cast.
        return (int) Math.round(dip * getDisplayMetrics().density);
    }

    public static int spToPx(double sp) {
        return (int) Math.round(sp * getDisplayMetrics().scaledDensity);
    }

    public static long secondsToMillis(long seconds) {
        // TimeUnit saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public static long millisToSeconds(long millis) {
        // TimeUnit truncates toward zero, so 1999 ms gives 1 second.
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static long minutesToMillis(long minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    public static int millisToMinutes(long millis) {
        // Truncates as well: 119999 ms gives 1 minute, and the long result is narrowed to int.
        return (int) TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static int millisToHours(long millis) {
        return (int) TimeUnit.MILLISECONDS.toHours(millis);
    }

    public static int millisToDays(long millis) {
        return (int) TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long daysToSeconds(int days) {
        return TimeUnit.DAYS.toSeconds(days);
    }

    public static int daysToMinutes(int days) {
        return (int) TimeUnit.DAYS.toMinutes(days);
    }

    public static long minutesToDays(long minutes) {
        return TimeUnit.MINUTES.toDays(minutes);
    }

    public static long hoursToMinutes(long hours) {
        return TimeUnit.HOURS.toMinutes(hours);
    }
}
