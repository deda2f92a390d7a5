/*
 * Resolves server addresses and feature switches afresh on every call, reading a velrizo.-prefixed
 * system property first and the same key in the private configuration preferences second. The
 * address getters fall back to the API address, which has one trailing slash trimmed, and a switch
 * is on only for the text true.
 */
package com.velrizo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 服务器地址与功能开关。每一项都是设置：先读系统属性（velrizo.api.url 等），
 * 再读 SharedPreferences "configuration" 中同名的键（api.url 等）；都没有时地址为空、开关为关。
 * 代码中不写任何固定的主机地址，运行与测试时把 API 地址指向所用的服务器。
 */
public class Configuration {

    public static final String PREFERENCES_NAME = "configuration";

    private static final String PROPERTY_PREFIX = "velrizo.";

    public static final String KEY_API_URL = "api.url";
    public static final String KEY_WEB_HOST = "web.host";
    public static final String KEY_LOG_HOST = "log.host";
    public static final String KEY_WX_URL = "wx.url";
    public static final String KEY_WX_ACCOUNT = "wx.account";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_LOGIN_REQUIRED = "login.required";
    public static final String KEY_LOG_UPLOAD_ENABLED = "log.upload.enabled";
    public static final String KEY_CRASH_REPORT_ENABLED = "crash.report.enabled";
    public static final String KEY_REALTIME_ENABLED = "realtime.enabled";

    private static final Configuration instance = new Configuration();

    public static Configuration getInstance() {
        return instance;
    }

    private String get(String key) {
        // For example, key api.url is read from the system property velrizo.api.url; a property
        // set to an empty string still stops the preference lookup.
        String value = System.getProperty(PROPERTY_PREFIX + key);
        if (value == null) {
            Context context = ZXApplication.getAppContext();
            // Before the application's onCreate has run there is no context, so only system
            // properties count.
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                value = preferences.getString(key, null);
            }
        }
        return value;
    }

    private String get(String key, String fallback) {
        String value = get(key);
        // Empty and missing values both give the fallback.
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private boolean isEnabled(String key) {
        // parseBoolean is true only for true in any letter case, so a missing value, yes or 1 all
        // mean off.
        return Boolean.parseBoolean(get(key));
    }

    /** API 的基础地址（不以 / 结尾），例如测试中为 http://127.0.0.1:端口。 */
    public String getApiUrl() {
        String url = get(KEY_API_URL, "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** 网站主页；未设置时与 API 同一主机。 */
    public String getWebHost() {
        return get(KEY_WEB_HOST, getApiUrl());
    }

    /** 日志服务器；未设置时与 API 同一主机。 */
    public String getLogHost() {
        return get(KEY_LOG_HOST, getApiUrl());
    }

    /** 微信分享页面的基础地址；未设置时与 API 同一主机。 */
    public String getWxUrl() {
        return get(KEY_WX_URL, getApiUrl());
    }

    /** 在微信中打开的网页入口，后接经过编码的页面路径。 */
    public String getWechatWebUrl() {
        return getApiUrl() + "/wechat/web?au=";
    }

    /** 微信公众号名称（复制到剪贴板供用户搜索）。 */
    public String getWxAccount() {
        return get(KEY_WX_ACCOUNT, "");
    }

    /** 渠道/来源标识。 */
    public String getSource() {
        return get(KEY_SOURCE, "");
    }

    public boolean isLoginRequired() {
        return isEnabled(KEY_LOGIN_REQUIRED);
    }

    public boolean isLogUploadEnabled() {
        return isEnabled(KEY_LOG_UPLOAD_ENABLED);
    }

    public boolean isCrashReportEnabled() {
        return isEnabled(KEY_CRASH_REPORT_ENABLED);
    }

    public boolean isRealtimeEnabled() {
        return isEnabled(KEY_REALTIME_ENABLED);
    }
}
