/*
 * Reads app resources (colors, strings, drawables, integers, dimensions and resource URIs) through
 * the application context from ApplicationUtils, so callers don't need to pass a Context. Every
 * method fetches Resources again on each call.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;

/**
 * 资源访问辅助类
 */
public final class ResUtils {
    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return getResources().getDrawable(resId);
    }

    public static int getDrawableIdByName(String resName) {
        Resources resources = getResources();
        // getIdentifier returns 0 when no drawable has this name in the app package; isValidResId
        // treats that 0 as not found.
        return resources.getIdentifier(resName, "drawable", getContext().getPackageName());
    }

    public static Context getContext() {
        return ApplicationUtils.getAppContext();
    }

    public static int getInteger(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }

    public static int[] getIntArray(@ArrayRes int resId) {
        return getResources().getIntArray(resId);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static Resources getResources() {
        return ApplicationUtils.getAppContext().getResources();
    }

    public static Uri getResourceUri(int resourceId) {
        String resourcePackageName = ApplicationUtils.getAppContext().getPackageName();
        String resourceUri = "android.resource://" + resourcePackageName + "/" + resourceId;
        return Uri.parse(resourceUri);
    }

    /** 如果resId可用则返回true */
    public static boolean isValidResId(int resId) {
        // Identifiers from getIdentifier are 0 when missing, so any id above 0 counts as usable.
        return resId > 0;
    }

    public static float getDimension(@DimenRes int resId) {
        return getResources().getDimension(resId);
    }
}
