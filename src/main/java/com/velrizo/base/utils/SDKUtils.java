/*
 * Returns the device's API level from Build.VERSION.SDK_INT.
 */
package com.velrizo.base.utils;

import android.os.Build;

/**
 * SDK相关的辅助方法
 */
public class SDKUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
