/*
 * String checks for the data layer, passed to TextUtils and to Utils in this package; null counts
 * as empty, and two nulls are equal.
 */
package com.velrizo.base.utils;

import android.text.TextUtils;

/**
 * 数据层使用的字符串判断。
 */
public class LibStringUtils {

    /** 两个字符串相等，或都为 null。 */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isPhoneNumber(String s) {
        return Utils.isValidPhoneNumber(s);
    }
}
