/*
 * Holds compile-time feature switches, environment name constants and platform checks. The
 * build-type queries return fixed values rather than inspecting the build.
 */
package com.velrizo.base.utils;

import android.os.Build;

public class BuildUtils {
    public static final String ENV_DEVELOPMENT = "development";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_PRODUCTION = "production";

    public static final boolean ENABLE_LOG = false;
    public static final boolean ENABLE_STRICT_MODE = false;
    public static final boolean ENABLE_ANALYTICS = true;

    /**
     * Computed once, at class initialization, from the running SDK level. Because these fields are
     * not final, other code can reassign them.
     */
    public static boolean IS_LOLLIPOP = isLollipop();
    public static boolean IS_KITKAT = isKitKat();


    @Deprecated
    public static boolean isDebugBuild() {
        return false;
    }

    @Deprecated
    public static boolean isTestBuild() {
        return false;
    }

    @Deprecated
    public static boolean isReleaseBuild() {
        return true;
    }

    @Deprecated
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Deprecated
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isXiaomi() {
        // Exact, case-sensitive match against Build.BRAND. Calling equals on the literal means a
        // null brand returns false instead of throwing.
        return "Xiaomi".equals(Build.BRAND);
    }
}
