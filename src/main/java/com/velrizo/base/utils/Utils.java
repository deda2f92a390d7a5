/*
 * Validates user input with regular expressions, TextUtils and Android's email pattern. Each check
 * returns false for null or empty input, except the invite code, which may be left blank. It also
 * reports whether the application's WeChat API object exists and sees the app installed.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.velrizo.ZXApplication;

import java.util.regex.Pattern;

/**
 * 输入校验（手机号、密码、验证码、用户名、邮箱）与微信安装检测。
 */
public class Utils {

    /** 二维码中用户 key 的前缀。 */
    private static final String KEY_PREFIX = "com.velrizo.key:";

    /** 11 位手机号，以 1 开头。 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /** 4~6 位数字验证码。 */
    private static final Pattern VERIFICATION_CODE_PATTERN = Pattern.compile("^\\d{4,6}$");

    private static final int MIN_PASSWORD_LENGTH = 6;

    private static final int MAX_USERNAME_LENGTH = 20;

    public static boolean hasKeyPrefix(String text) {
        return text != null && text.startsWith(KEY_PREFIX);
    }

    /** 去掉空格、横线与 +86 前缀后是否为手机号。 */
    public static boolean isValidPhoneNumber(CharSequence phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Spaces and hyphens are removed before the country prefix is cut: "+86 139 1234 5678"
        // becomes "+8613912345678", then "13912345678", which the pattern accepts.
        String digits = phone.toString().replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        }
        return PHONE_PATTERN.matcher(digits).matches();
    }

    public static boolean isEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** 密码至少 6 位。 */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isValidVerificationCode(CharSequence code) {
        return !TextUtils.isEmpty(code) && VERIFICATION_CODE_PATTERN.matcher(code).matches();
    }

    /** 邀请码可以不填；填写时只能是字母和数字。 */
    public static boolean isValidInviteCode(String inviteCode) {
        // Null and empty both pass; otherwise every character must be an ASCII letter or digit.
        return TextUtils.isEmpty(inviteCode) || inviteCode.matches("^[A-Za-z0-9]+$");
    }

    /** 用户名去掉首尾空白后不能为空，且不超过 20 个字符。 */
    public static boolean isValidUsername(String username) {
        if (username == null) {
            return false;
        }
        // The length is taken after trimming, so "  ab  " counts as 2 and a name of only spaces
        // fails.
        String trimmed = username.trim();
        return trimmed.length() > 0 && trimmed.length() <= MAX_USERNAME_LENGTH;
    }

    public static boolean isWeChatInstalled(Context context) {
        // False while the application's API object is null.
        return ZXApplication.wxApi != null && ZXApplication.wxApi.isWXAppInstalled();
    }
}
