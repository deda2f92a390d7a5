/*
 * Holds the server's backend-reminder settings, parsed from JSON with the shared GsonHelper Gson
 * and written back by getJson. isValid ties a parsed instance to the user id AccountManager
 * reports, and isOpenable builds on isValid to choose whether the setting may only be turned on or
 * only off.
 */
package com.velrizo.account.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.velrizo.account.AccountManager;
import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.data.GsonHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@NoProguard
public class BackendReminderSettingResponse {
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_VOICE = 1;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}
    
    /**
     * 开关开启
     */
    public static final int STATUS_ENABLED = 0;
    /**
     * 开关关闭
     */
    public static final int STATUS_DISABLED = 1;
    /**
     * 若无法判断返回-1
     */
    public static final int STATUS_NONE = -1;
    
    public static final int INVALID_BACKEND_REMINDER_ID = 0;

    private int id = INVALID_BACKEND_REMINDER_ID;
    private int user_id;
    
    /**
     * 参考 {@link Status}
     */
    private int text;
    /**
     * 参考 {@link Status}
     */
    private int voice;

    /**
     * Gson builds this class through its no-argument constructor, so these fields keep
     * STATUS_NONE, and id keeps 0, when the JSON leaves them out.
     */
    private int disable_send_text_message = STATUS_NONE;
    private int disable_send_voice_message = STATUS_NONE;
    
    private int free_text;
    
    private int free_voice;

    /**
     * Returns null for null or empty input and for malformed JSON; the syntax error is printed,
     * not thrown.
     */
    public static BackendReminderSettingResponse parse(String json) {
        BackendReminderSettingResponse response = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                response = GsonHelper.getGson().fromJson(json,
                        BackendReminderSettingResponse.class);
            } catch (JsonSyntaxException e) {
                response = null;
                e.printStackTrace();
            }
        }
        return response;
    }

    public String getJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * True only for a non-null response with a nonzero id whose user_id equals
     * AccountManager.getUserId(context); a response saved for another account fails.
     */
    public static boolean isValid(Context context, BackendReminderSettingResponse response) {
        return response != null && response.id != INVALID_BACKEND_REMINDER_ID
                && response.user_id == AccountManager.getUserId(context);
    }
    
    /**
     * @return true 表示只能打开或者不进行任何操作，false表示只能关闭设置
     */
    public static boolean isOpenable(Context context, BackendReminderSettingResponse settingResponse) {
        // An invalid or null response gives true, and the || stops before the getters run, so null
        // is never dereferenced. For a valid one: text=1 gives false; text=0 with free_text=1
        // gives true; text=0 with free_text=0 gives false.
        return !isValid(context, settingResponse)
                || (settingResponse.getText() < 1 && settingResponse.getFreeText() == 1);
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return user_id;
    }

    /**
     * 参考 {@link Status}
     */
    public int getText() {
        return text;
    }

    /**
     * 参考 {@link Status}
     */
    public int getVoice() {
        return voice;
    }

    public int getDisableSendTextMessage() {
        return disable_send_text_message;
    }

    public int getDisableSendVoiceMessage() {
        return disable_send_voice_message;
    }

    public int getFreeText() {
        return free_text;
    }

    public int getFreeVoice() {
        return free_voice;
    }
    
}
