/*
 * Hands out preference wrappers by file name. Each wrapper is built on first request and cached,
 * so every later request for the same name gets the same object. The named getters cover fixed
 * files, whose names and keys sit in the nested interfaces.
 */
package com.velrizo.base;

import com.velrizo.base.sharedpref.SharedPreferencesWrapper;
import com.velrizo.base.utils.ApplicationUtils;

import java.util.HashMap;

/**
 * 具体的字段放到interface的类中，每次增加新的字段可以直接添加
 */
public class SharedPreferencesManager {

    /**
     * Holds one wrapper per name for the life of the process; entries are never removed.
     */
    private static HashMap<String, SharedPreferencesWrapper> cache = new HashMap<String,SharedPreferencesWrapper>();

    public static SharedPreferencesWrapper getPreferences(String name) {
        SharedPreferencesWrapper preferences = cache.get(name);
        if (preferences == null) {
            preferences = new SharedPreferencesWrapper(name);
            cache.put(name, preferences);
        }
        return preferences;
    }

    public static SharedPreferencesWrapper getDefaultPreferences() {
        return getPreferences(Default.PREFS_NAME);
    }

    public static SharedPreferencesWrapper getUsedLocationsPreferences() {
        return getPreferences(UsedLocations.NAME);
    }

    public static SharedPreferencesWrapper getAlarmAndNotificationPreferences() {
        return getPreferences(AlarmAndNotification.NAME);
    }

    @Deprecated
    public static SharedPreferencesWrapper getPushMessagePreferences() {
        return getPreferences(PushMessage.NAME);
    }

    public static SharedPreferencesWrapper getHttpDataCachePreferences() {
        return getPreferences(HttpDataCache.NAME);
    }

    public static interface UsedLocations {
        String NAME = "usedlocations";
        String CONTENT_KEY = "content";
    }

    public static interface AlarmAndNotification {
        String NAME = "alarmAndNotification";
        String SCHEDULED_ALARMS_KEY = "scheduled_alarms";
        String NEXT_NOTIFICATION_ID_KEY = "next_notification_id";
        int DEFAULT_ID = 1000;
    }

    public static interface Default {
        /**
         * These strings are the stored keys, so renaming one leaves any values saved under the old
         * key unread.
         */
        String KEYBOARD_HEIGHT = "keyboard_height";
        String LAST_REQUEST_APP_UPDATE_TIME = "last_request_app_update_time";
        String MAIN_VOICE_BTN_GUIDED = "main_voice_btn_gduided";//是否显示语音按钮提示
        String DETAIL_RIGHT_SLIDABLE_GUIDED = "detail_right_slidable_gduided";//是否显示详情向右滑动提示
        String EDIT_TIME_CLICKABLE_GUIDED = "edit_time_clickable_gduided";
        String CALENDAR_VIEW_SWITCH_GUIDED = "calendar_view_switch_gduided";
        String ALLOW_AUTO_SHOW_INVITE_PANEL = "allow_auto_show_invite_panel";//是否允许显示立即邀请面板
        String LAST_REQUEST_CHANGE_PHONE_CAPTCHA_TIME = "last_request_change_phone_captcha_time";//上次请求更改手机号验证码的时间
        String LAST_CLIPBOARD_TEXT = "last_clipboard_text";

        /**
         * Computed when Default is first used, so the application context must be available by
         * then. The package name plus _preferences matches the file Android uses for default
         * shared preferences.
         */
        String PREFS_NAME = ApplicationUtils.getAppContext().getPackageName() + "_preferences";
    }

    @Deprecated
    public static interface PushMessage {
        String NAME = "pushMessage";
    }

    public static interface HttpDataCache {
        String NAME = "httpDataCache";
    }

}
