/*
 * Holds app-wide constants: intent and bundle key names, URI prefixes, screen mode codes, -1
 * sentinels that mean no value, and numeric defaults. Fields of an interface are implicitly
 * public, static and final, and these literals are compile-time constants copied into every
 * caller, so changing one requires rebuilding each class that uses it.
 */
package com.velrizo;

public interface ZXConstants {
    public static final double DEGREES_IN_CIRCLE = 360d;
    public static final int DEFAULT_SPAN = 16;
    public static final int MILLIS_PER_SECOND = 1000;

    public static final long SECONDS_PER_MINUTE = 60;
    /**
     * AddContactsActivity.start uses this both as the extra name and as the key inside the Bundle
     * that wraps the event model.
     */
    String KEY_CALENDAR_EVENT_MODEL = "calendarEventModel";
    @Deprecated
    String KEY_SHOW_MODE_STRING = "intent_extra_key_show_mode_string";
    @Deprecated
    String KEY_ENTER_DIRECTION = "intent_extra_key_enter_direction";
    int MODE_DETAIL = 2;
    /**
     * Equals MODE_DETAIL (2), so a comparison against either constant matches both.
     */
    int MODE_EDIT = MODE_DETAIL;
    int MODE_CREATE = 3;
    int NONE_INT = -1;
    float NONE_FLOAT = -1f;
    String KEY_START_ME_SOURCE = "intent_key_from_start_me";
    String KEY_CALENDAR_INSTANCE = "calendarInstance";
    String KEY_PREVIOUS_ACTIVITY_CLASS = "intent_key_previous_activity_class";
    String KEY_JSON_DATA = "intent_extra_key_json_data";
    String KEY_DATA_TOKEN = "intent_key_data_token";
    String FILE_URI_PREFIX = "file://";
    String APP_URI_PREFIX = "exampleapp://";
    int DEFAULT_DENSITY_DPI = 160;
    String KEY_EVENT_ID = "intent_key_event_id";
    String KEY_EVENT_UID = "intent_key_event_uid";
    String KEY_EVENT_ORIGINAL_TIME = "intent_key_event_original_time";
    String KEY_NOTIFICATION_JUMP_TYPE = "intent_key_notification_jump_type";
    String KEY_NOTIFICATION_NO_JUMP_TYPE = "intent_key_notification_no_jump_type";
    String KEY_SENDER_ID = "intent_key_sender_id";
    String KEY_CANCEL_NOTIFICATION_ID = "intent_key_need_cancel_notification_id";
    String KEY_CANCEL_MESSAGE_ID = "intent_key_cancel_message_id";
    float DISPLAY_RATIO = 2.13f;
    float WIDE_ASPECT_RATIO = 1.6875f;
    long NONE_LONG = -1;
    String KEY_RECENT_LOCATION = "recent_location";
}
