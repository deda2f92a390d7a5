/*
 * Turns a broadcast that carries a bind result string into a message for an optional listener.
 * handleReceive reads the result extra and compares it with the four result constants, and any
 * other value does nothing. The merge case also logs the account out, and once logout completes it
 * sends a local broadcast so that other local receivers are told.
 */
package com.velrizo.editevent.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.account.AccountManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.sync.SyncCallback;

public class BindWXResultReceiver
                extends BaseBroadcastReceiver {
    public static final String BIND_RESULT_KEY = "bind_result";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String BINDED_PHONE_ERROR = "BindedPhoneError";
    public static final String MERGE_TO_ORIGIN = "mergeToOrigin";

    @Override
    public void handleReceive(Context context, Intent intent) {
        // The extra is null when absent, and each branch calls equals on the constant, so a null
        // result falls through every check without throwing.
        String result = intent.getStringExtra(BIND_RESULT_KEY);
        if (SUCCESS.equals(result)) {
            if (resultListener != null) {
                resultListener.showMessage("绑定成功！");
            }
        } else if (MERGE_TO_ORIGIN.equals(result)) {
            if (resultListener != null) {
                resultListener.showMessage("绑定成功！");
            }
            // The merge case shows the same success text as SUCCESS, then logs out. The
            // notification is sent only from onCompleted, so it always follows the finished
            // logout.
            AccountManager.logout(context, new SyncCallback() {
                @Override
                public void onCompleted() {
                    Intent intentNotify = new Intent();
                    intentNotify.setAction("MomentChangedNotification");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentNotify);
                }
            });
        } else if (FAIL.equals(result)) {
            if (resultListener != null) {
                resultListener.showMessage("绑定失败");
            }
        } else if (BINDED_PHONE_ERROR.equals(result)) {
            if (resultListener != null) {
                resultListener.showMessage("该微信账号已被绑定,不能再次绑定");
            }
        }
    }

    /**
     * Optional: when it is null, results are still handled, including the logout, but no message
     * is shown.
     */
    private OnBindWXResult    resultListener;

    public void setResultListener(OnBindWXResult resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnBindWXResult {
        void showMessage(String message);
    }
}
