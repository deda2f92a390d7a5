/*
 * Handles the backend reminder settings response. A non-empty raw body is cached through
 * AccountManager, and then the parent callback processes the same string.
 */
package com.velrizo.account.callback;

import android.content.Context;
import android.text.TextUtils;

import com.velrizo.account.AccountManager;
import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.http.HttpObjectCallback;

public abstract class BackendReminderCallback extends HttpObjectCallback<BackendReminderSettingResponse> {

    private Context context;

    public BackendReminderCallback(Context context) {
        super(BackendReminderSettingResponse.class);
        this.context = context;
    }

    @Override
    public void onSuccess(String str) {
        // Null or empty bodies skip the cache but still reach super.onSuccess.
        if(!TextUtils.isEmpty(str)){
            AccountManager.setBackendReminderCache(context, str);
        }
        super.onSuccess(str);
    }
}
