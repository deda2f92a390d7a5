/*
 * Names the launch extras, whose strings match the keys that EditEventActivity.createIntent
 * writes, plus keys for edit, color and result data.
 */
package com.velrizo.editevent;

public interface EditEventConstants {

    /**
     * 表示从已添加日程中来
     */
    String EXTRA_CALENDAR_EVENT = "calendarEvent";

    /**
     * 表示从已添加日程中来
     */
    String EXTRA_CALENDAR_INSTANCE = "calendarInstance";

    /**
     * 修改日程时候的操作范围
     */
    String EXTRA_EDIT_SPAN = "editSpan";

    /**
     * 语音助理解析的最终日程
     */
    String EXTRA_RECOGNIZE_NLP_RESULT = "recognize_and_nlp_result";

    /**
     * 添加日程时候的默认开始时间
     */
    String EXTRA_ADD_TIME = "add_time";

    /**
     * 添加日程时候的默认结束时间
     */
    String EXTRA_ADD_END_TIME = "add_end_time";

    /**
     * 是否强制显示时间
     */
    String EXTRA_FORCE_SHOW_TIME = "force_show_time";

    /**
     * true:添加;false:修改
     */
    String EXTRA_IS_TO_ADD = "is_to_add";

    String KEY_EDIT_TYPE = "edit_type";
    String KEY_NEW_EVENT = "new_event";
    String KEY_EDIT_TITLE = "edit_title";

    String KEY_START = "start";
    String KEY_END = "end";
    String KEY_IS_ALL_DAY = "is_all_day";
    String KEY_EVENT_TYPE = "event_type";

    /**
     * This key and KEY_RESULT_IS_ALL_DAY share the string of KEY_IS_ALL_DAY, so in one bundle they
     * address the same entry; KEY_RESULT_EVENT_TYPE and KEY_EVENT_TYPE do the same.
     */
    String KEY_COLOR_IS_ALL_DAY = "is_all_day";
    String KEY_COLOR = "color";

    String KEY_RESULT_IS_ALL_DAY = "is_all_day";
    String KEY_RESULT_EVENT_TYPE = "event_type";
}
